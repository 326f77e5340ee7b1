/*
 * Builds an RTSP GET_PARAMETER request that can carry a byte body. Helper methods add the Session
 * and Content-Type headers. The request has no User-Agent header, because this constructor removes
 * the one the base constructor adds.
 */
package ru.evvetro.cms.drivers.protcols.rtsp.requests;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.entity.ByteArrayEntity;

public class GetParameterRequest extends RTSPRequest implements HttpEntityEnclosingRequest {

	private ByteArrayEntity entity;

	public GetParameterRequest(String uri,int cSeq) {
		super("GET_PARAMETER", uri, cSeq);
		removeHeaders("User-Agent");
	}

	public void addContentType(String type) {
		addHeader("Content-Type", type);
	}

	public void addSession(String sessionId) {
		addHeader("Session", sessionId);
	}

	/**
	 * Sets Content-Length from the array size and wraps the bytes as the entity that getEntity
	 * returns. A null array throws NullPointerException.
	 */
	public void setContent(byte[] content) {
		addHeader("Content-Length", String.valueOf(content.length));
		entity = new ByteArrayEntity(content);
	}

	@Override
	public boolean expectContinue() {
		Header expect = getFirstHeader("Expect");
		if (expect != null && "100-continue".equalsIgnoreCase(expect.getValue())) {
			return true;
		}
		return false;
	}

	@Override
	public void setEntity(HttpEntity entity) {
		throw new IllegalAccessError();
	}

	@Override
	public HttpEntity getEntity() {
		return entity;
	}

}
