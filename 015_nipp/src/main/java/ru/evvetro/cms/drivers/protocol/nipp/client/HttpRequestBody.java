/*
 * Wraps an HttpEntity built from a Binary, bytes, a string or a stream so that
 * HttpClientConnection.httpPost can send it; since the class is final, getEntity is reachable only
 * inside this package.
 */
package ru.evvetro.cms.drivers.protocol.nipp.client;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;

import ru.focusmedia.comms.binary.Binary;

/**
 * HTTP request body.
 */
public final class HttpRequestBody {
	
	public static HttpRequestBody fromBinary(Binary binary) {
		return fromEntity(new ByteArrayEntity(binary.toByteArray()));
	}
	
	public static HttpRequestBody fromByteArray(byte[] bytes) {
		return fromEntity(new ByteArrayEntity(bytes));
	}
	
	public static HttpRequestBody fromString(String text) throws UnsupportedEncodingException {
		return fromEntity(new StringEntity(text));
	}
	
	public static HttpRequestBody fromString(String text, String charset) throws UnsupportedEncodingException {
		return fromEntity(new StringEntity(text, charset));
	}

	public static HttpRequestBody fromInputStream(InputStream in) {
		// A length of -1 marks the stream length as unknown, so the request is sent with chunked
		// transfer encoding; a stream entity can be sent only once.
		return fromEntity(new InputStreamEntity(in, -1));
	}
	
	public static HttpRequestBody fromInputStream(InputStream in, long length) {
		return fromEntity(new InputStreamEntity(in, length));
	}



	private final HttpEntity entity;
	

	protected HttpEntity getEntity() {
		return entity;
	}


	protected static HttpRequestBody fromEntity(HttpEntity entity) {
		return new HttpRequestBody(entity);
	}


	protected HttpRequestBody(HttpEntity entity) {
		// A null entity is rejected only when assertions are enabled.
		assert entity != null;
		this.entity = entity;
	}
}
