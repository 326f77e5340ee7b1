/*
 * Builds a URL query string one parameter at a time. Each put URL-encodes the name and value in
 * the JesScript encoding and appends the pair, so toString gives either an empty string or a
 * string that starts with '?'.
 */
package ru.evvetro.cms.protocols.jes.requests.base;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Properties;

public class GetRequestParameters {
	private final StringBuilder builder = new StringBuilder(50);
	
	public GetRequestParameters(Properties params) {
		// Properties is hash-based, so the order of parameters in the query is unspecified.
		for (Map.Entry<Object, Object> entry : params.entrySet()) {
			put(entry.getKey().toString(), entry.getValue());
		}
	}
	
	/**
	 * With no put calls, toString returns "" and the path is sent bare.
	 */
	public GetRequestParameters() {
		
	}

	// Appends "param=value", starting the query with '?' and joining the rest with '&'
	public void put(String param, Object value) {
		if (builder.length()==0)
			builder.append('?');
		else 
			builder.append('&');
			
		// For example, put("a b", 5) on an empty builder gives "?a+b=5", and a later put("c", 1)
		// makes it "?a+b=5&c=1".
		builder.append(encode(param))
		.append('=')
		.append(encode(String.valueOf(value)));
	}
	
	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, JesScript.defaultEncoding);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	@Override
	public String toString() {
		return builder.toString();
	}
}
