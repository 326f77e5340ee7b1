/*
 * Builds an RTSP PLAY request. Optional Session and Range headers are supplied as preformatted
 * strings.
 */
package ru.evvetro.cms.drivers.protcols.rtsp.requests;

public class PlayRequest extends RTSPRequest {

	public PlayRequest(String uri,int cSeq) {
		super("PLAY", uri, cSeq);
	}

	public void addSession(String sessionId) {
		addHeader("Session", sessionId);
	}

	public void addRange(String range) {
		addHeader("Range", range);
	}

}
