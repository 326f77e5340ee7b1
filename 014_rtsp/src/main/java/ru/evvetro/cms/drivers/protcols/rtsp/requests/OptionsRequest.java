/*
 * Builds an RTSP OPTIONS request carrying only the base CSeq and User-Agent headers.
 */
package ru.evvetro.cms.drivers.protcols.rtsp.requests;

public class OptionsRequest extends RTSPRequest {

	public OptionsRequest(String uri,  int cSeq) {
		super("OPTIONS",uri,cSeq);
	}

}
