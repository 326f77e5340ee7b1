/*
 * Supplies JesScript with the fwcamget.asp path and a query of module id, port id and CGI version
 * 0x0001. Requesting is inherited unchanged.
 */
package ru.evvetro.cms.protocols.jes.requests;

import org.apache.http.HttpHost;

import ru.evvetro.cms.protocols.jes.requests.base.GetRequestParameters;
import ru.evvetro.cms.protocols.jes.requests.base.JesScript;

public class Fwcamget extends JesScript {
	private static final String PORTID = "PortId";
	private final int fwmodid;
	private final int portId;

	public Fwcamget(HttpHost host, int fwmodid, int portId) {
		super(host);
		this.fwmodid = fwmodid;
		this.portId = portId;
	}

	@Override
	protected GetRequestParameters getParameters() {
		GetRequestParameters p = new GetRequestParameters();
		p.put("FwModId", fwmodid);
		p.put(PORTID, portId);
		p.put("FwCgiVer", "0x0001");
		return p;
	}

	@Override
	protected String getPath() {
		return "/asp-get/fwcamget.asp";
	}

}
