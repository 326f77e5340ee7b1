/*
 * Base class for the RTSP requests. Each one is an HttpCore request stamped with the RTSP/1.0
 * version from DefaultRTSPConnection, a CSeq header holding the given sequence number and a fixed
 * User-Agent header.
 */
package ru.evvetro.cms.drivers.protcols.rtsp.requests;

import org.apache.http.message.BasicHttpRequest;

import ru.evvetro.cms.drivers.protcols.rtsp.DefaultRTSPConnection;

public class RTSPRequest extends BasicHttpRequest {

	public RTSPRequest(String method, String uri, int cSeq) {
		super(method, uri, DefaultRTSPConnection.protcolVersion);
		addHeader("CSeq", String.valueOf(cSeq));
		addUserAgent("UMS-RTSP-AtiveX Ver1.6.2.3");
	}

	public void addUserAgent(String userAgent) {
		addHeader("User-Agent", userAgent);
	}

}
