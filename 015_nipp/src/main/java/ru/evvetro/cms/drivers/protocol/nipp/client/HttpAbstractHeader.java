/*
 * Wraps an HttpClient Header and answers questions about its first parsed element: the element's
 * name and value, and its parameters by position or by name. Every lookup goes through
 * firstElement, which yields null when there is no header or no element, so each accessor then
 * returns null, or 0 for the parameter count. For "Content-Type: text/html; charset=UTF-8" the
 * element name is "text/html" and the one parameter is charset=UTF-8.
 */
package ru.evvetro.cms.drivers.protocol.nipp.client;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.NameValuePair;

import ru.focusmedia.util.tuple.Pair;

public class HttpAbstractHeader {
	
	private Header header;

	
	public String getName() {
		return header.getName();
	}

	public String getValueStr() {
		return header.getValue();
	}
		
	public String toString() {
		return new StringBuilder(String.valueOf(header.getName()))
			.append(": ").append(header.getValue())
			.toString();
	}
	

	public String getElementName() {
		HeaderElement elem = firstElement();
		if (elem == null) return null;
		return elem.getName();
	}
	
	public String getElementValue() {
		HeaderElement elem = firstElement();
		if (elem == null) return null;
		return elem.getValue();
	}
	

	public int nParameters() {
		HeaderElement elem = firstElement();
		return elem == null ? 0 : elem.getParameterCount();
	}


	public Pair<String, String> getParameter(int idx) {
		HeaderElement elem = firstElement();
		if (elem == null) return null;
		// Positions at or past the parameter count give null instead of an exception; for the
		// example above, idx 0 yields (charset, UTF-8) and idx 1 yields null.
		if (idx >= elem.getParameterCount()) return null;
		
		NameValuePair param = elem.getParameter(idx);
		if (param == null) return null;
		
		return Pair.makeTuple(param.getName(), param.getValue());
	}


	public String getParameterName(int idx) {
		Pair<String, String> p = getParameter(idx);
		return p == null ? null : Pair.first(p);
	}

	public String getParameterValue(int idx) {
		Pair<String, String> p = getParameter(idx);
		return p == null ? null : Pair.second(p);
	}


	public String getParameterValue(String name) {
		HeaderElement elem = firstElement();
		if (elem == null) return null;
		NameValuePair param = elem.getParameterByName(name);
		if (param == null) return null;
		return param.getValue();
	}


	protected HeaderElement firstElement() {
		if (header == null) return null;
		if (header.getElements().length == 0) return null;
		return header.getElements()[0];
	}


	protected HttpAbstractHeader(Header header) {
		assert header != null;
		this.header = header;
	}
}
