/*
 * Static helpers for the driver's configuration code: parse key=value text into a map, append
 * text-valued child elements to a DOM element, and read an exact number of bytes from a stream,
 * failing if the stream ends early.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

import ru.evvetro.cms.drivers.common.jescamera.configuration.config.StringKeyValueConfiguration;

public class Util {
	

	/**
	 * Each line is split on '=' and only the first two pieces are kept, with quotes, semicolons,
	 * spaces and tabs removed from both, so `NAME = "cam 1";` becomes NAME -> cam1; lines without
	 * a value are skipped, text after a second '=' is dropped and a repeated key keeps its last
	 * value.
	 */
	public static Map<String, String> parseKeyValueContentToMap(String content) throws IOException {
		BufferedReader br = new BufferedReader(new StringReader(content));
		Map<String, String> result = new HashMap<String, String>();
		String line = null;
		while((line = br.readLine())!=null) {
			String[] array = line.split("=");
			if(array.length > 1) {
				String key = array[0].replace("\"", "").replace(";", "").replace(" ", "").replace("\t", "");
				String value = array[1].replace("\"", "").replace(";", "").replace(" ", "").replace("\t", "");
				result.put(key, value);
			}
		}
		
		// Callers get null rather than an empty map when no line yielded a pair.
		if(result.isEmpty()) {
			return null;
		}
		return result;
	}
	

	/**
	 * Returns the parent, not the new child, so further children can be added to the same parent.
	 */
	public static Element addChildElement(Element parentNode,
			StringKeyValueConfiguration configuration, final String key) {
		
		Element childElement = parentNode.getOwnerDocument().createElement(key);
		childElement.appendChild(parentNode.getOwnerDocument().createTextNode(configuration.getProperty(key)));
		parentNode.appendChild(childElement);
		return parentNode;
	}

	public static Element addChildElement(Element parentNode, final String nodeName, final String nodeValue) {
		
		Element childElement = parentNode.getOwnerDocument().createElement(nodeName);
		childElement.appendChild(parentNode.getOwnerDocument().createTextNode(nodeValue));
		parentNode.appendChild(childElement);
		return parentNode;
	}
	
 /**
  * Loops because a single read may return fewer bytes than asked, e.g. length 100 arriving as 60
  * then 40 fills offset to offset+99, while end of stream before that throws.
  */
 public static void fulFillBuffer(InputStream inputStream, byte[] buffer, int offset, int length) throws IOException {
	  int count = 0;
	  do {
		  int bytesRead = inputStream.read(buffer, offset + count, length - count);
		  if (bytesRead == -1) {
			  throw new IOException("Socket was unexpectedly closed.");
		  }
		  count += bytesRead;
	  } while (count < length);
	 }
 
 public static void fulFillBuffer(InputStream inputStream, byte[] buffer, int length) throws IOException {
	 fulFillBuffer(inputStream, buffer, 0, length);
 }

	 public static void fulFillBuffer(InputStream inputStream, byte[] buffer) throws IOException {
		 fulFillBuffer(inputStream, buffer, buffer.length);
	 }
}
