/*
 * Builds an RTSP TEARDOWN request with only the base CSeq and User-Agent headers.
 */
package ru.evvetro.cms.drivers.protcols.rtsp.requests;

public class TearDownRequest extends RTSPRequest {

	public TearDownRequest(String uri,int cSeq) {
		super("TEARDOWN", uri, cSeq);
	}

}
