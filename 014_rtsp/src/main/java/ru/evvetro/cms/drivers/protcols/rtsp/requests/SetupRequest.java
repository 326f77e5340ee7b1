/*
 * Builds an RTSP SETUP request; the Transport and Session header values are passed in already
 * formatted.
 */
package ru.evvetro.cms.drivers.protcols.rtsp.requests;

public class SetupRequest extends RTSPRequest {

	public SetupRequest(String uri, int cSeq) {
		super("SETUP", uri, cSeq);
	}

	public void addTransport(String transport) {
		addHeader("Transport", transport);
	}
	
	public void addSession(String sessionId) {
		addHeader("Session", sessionId);

	}
}
