/*
 * Builds an RTSP DESCRIBE request that asks the server for an SDP description.
 */
package ru.evvetro.cms.drivers.protcols.rtsp.requests;

public class DescribeRequest extends RTSPRequest {

	public DescribeRequest(String uri,int cSeq) {
		super("DESCRIBE",uri,cSeq);
		addHeader("Accept", "application/sdp");
	}

}
