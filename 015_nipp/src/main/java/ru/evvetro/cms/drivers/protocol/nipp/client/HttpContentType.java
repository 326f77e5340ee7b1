/*
 * Reads a Content-Type header: the media type, its type and subtype halves, the charset and
 * boundary parameters, and case-insensitive checks for text, image and multipart.
 */
package ru.evvetro.cms.drivers.protocol.nipp.client;

import org.apache.http.Header;

import ru.focusmedia.util.tuple.Pair;

public final class HttpContentType extends HttpAbstractHeader {

	public String getMediaType() {
		return getElementName();
	}
	

	public String getType() {
		return Pair.first(parseMediaType());
	}

	public String getSubType() {
		return Pair.second(parseMediaType());
	}


	public String getCharset() {
		return getParameterValue("charset");
	}

	public String getBoundary() {
		return getParameterValue("boundary");
	}


	public boolean isText() {
		return isMediaType("text");
	}
	
	public boolean isImage() {
		return isMediaType("image");
	}

	public boolean isMultipart() {
		return isMediaType("multipart");
	}

	public boolean isMediaType(String type) {
		String mediaType = getElementName();
		if (mediaType == null) return false;
		// Only the header value is lower-cased, so the argument must be lowercase to match; e.g.
		// "Image/PNG" becomes "image/png", which starts with "image".
		return mediaType.toLowerCase().startsWith(type);
	}

	
	protected Pair<String, String> parseMediaType() {
		String type = null;
		String subType = null;

		String mediaType = getElementName();

		if (mediaType != null) {
			int delimPos = mediaType.indexOf('/');
			// Without a slash the whole name is the type and subType stays null: "text/html" gives
			// (text, html), "text" gives (text, null), and no element gives (null, null).
			if (delimPos == -1) {
				type = mediaType;
			}
			else {
				type = mediaType.substring(0, delimPos);
				subType = mediaType.substring(delimPos + 1);
			}
		}

		return Pair.makeTuple(type, subType);
	}
	
	
	protected HttpContentType(Header header) {
		super(header);
	}

}
