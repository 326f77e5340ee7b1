/*
 * Sends one PTZ control command for a module and port. The constructor fixes every parameter.
 * getParameters renders the code and parameter as eight-digit hex and the receive flag as YES or
 * NO. sendReq treats any status but 204 as failure, closing the body before throwing.
 */
package ru.evvetro.cms.protocols.jes.requests;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.protocol.HttpContext;

import ru.evvetro.cms.protocols.jes.requests.base.GetRequestParameters;
import ru.evvetro.cms.protocols.jes.requests.base.JesScript;

public class Fwptzctr extends JesScript {
	private static final String PORTID = "PortId";
	private static final String PTZCODE = "PtzCode";
	private static final String PTZPARM = "PtzParm";
	private static final String RCVDATA = "RcvData";
	private final int fwmodid;
	private final int portId;
	private final int ptzCode;
	private final int ptzParm;
	private final String receive;

	public Fwptzctr(HttpHost host, int fwmodid, int portid, int ptzCode,
			int ptzParm, boolean receive) {
		super(host);
		this.fwmodid = fwmodid;
		this.portId = portid;
		this.ptzCode = ptzCode;
		this.ptzParm = ptzParm;
		this.receive = receive ? "YES" : "NO";
	}

	public void sendReq(HttpClient client, HttpContext context) throws AuthenticationException, ClientProtocolException,
			IOException {
		HttpResponse response = super.request(client, context);
		// Only 204 passes; another 2xx status still throws.
		if (response.getStatusLine().getStatusCode() != 204) {
			response.getEntity().getContent().close();
			throw new ClientProtocolException("Response content isn't empty");
		}
	}

	@Override
	protected GetRequestParameters getParameters() {
		GetRequestParameters p = new GetRequestParameters();
		p.put("FwModId", fwmodid);
		p.put(PORTID, portId);
		// 0x plus eight uppercase hex digits: 10 gives 0x0000000A, -1 gives 0xFFFFFFFF.
		p.put(PTZCODE, String.format("0x%08X", ptzCode));
		p.put(PTZPARM, String.format("0x%08X", ptzParm));
		p.put(RCVDATA, receive);
		p.put("FwCgiVer", "0x0001");
		return p;
	}

	@Override
	protected String getPath() {
		return "/cgi-bin/fwptzctr.cgi";
	}

}
