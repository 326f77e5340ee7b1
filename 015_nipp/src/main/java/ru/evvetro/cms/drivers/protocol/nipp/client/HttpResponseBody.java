/*
 * Gives access to a response entity's headers and content. The content is a stream that can be
 * read once, so only one of skip, asBinary, asByteArray, asString or asInputStream should be used
 * for each body.
 */
package ru.evvetro.cms.drivers.protocol.nipp.client;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

import ru.focusmedia.comms.binary.Binary;

/**
 * HTTP response body.
 */
public final class HttpResponseBody {
	private final HttpEntity entity;
	

	public String getContentEncoding() {
		Header header = entity.getContentEncoding();
		return header == null ? null : header.getValue();
	}
	
	public long getContentLength() {
		return entity.getContentLength();
	}
	
	public HttpContentType getContentType() {
		return new HttpContentType(entity.getContentType());
	}
	

	public void skip() throws IOException {
		// Reads and discards the rest of the content, leaving the connection ready for the next
		// request.
		EntityUtils.consume(entity);
	}
	
	public Binary asBinary() throws IOException {
		return new Binary(asByteArray());
	}

	public byte[] asByteArray() throws IOException {
		return EntityUtils.toByteArray(entity);
	}
	
	public String asString(String defaultCharset) throws IOException {
		// A null or empty charset leaves the choice to EntityUtils; otherwise the given charset is
		// used only when the entity's Content-Type declares none.
		if (defaultCharset == null || defaultCharset.isEmpty()) {
			return EntityUtils.toString(entity);
		}
		return EntityUtils.toString(entity, defaultCharset);
	}

	public String asString() throws IOException {
		return asString(null);
	}
	
	public InputStream asInputStream() throws IOException {
		return entity.getContent();
	}
	

	protected HttpResponseBody(HttpEntity entity) {
		assert entity != null;
		this.entity = entity;
	}
}
