/*
 * Supplies the fwsysget.cgi path and a query of module id and CGI version 0x0001; getPath is
 * public here, while the other requests keep it protected.
 */
package ru.evvetro.cms.protocols.jes.requests;

import org.apache.http.HttpHost;

import ru.evvetro.cms.protocols.jes.requests.base.GetRequestParameters;
import ru.evvetro.cms.protocols.jes.requests.base.JesScript;

public class Fwsysget extends JesScript {
	private final Integer fwmodid;
	
	public Fwsysget(HttpHost host, int fwmodid) {
		super(host);
		this.fwmodid = fwmodid;
	}

	@Override
	protected GetRequestParameters getParameters() {
		GetRequestParameters p = new GetRequestParameters();
		p.put("FwModId", fwmodid);
		p.put("FwCgiVer", "0x0001");
		return p;
	}

	@Override
	public String getPath() {
		return "/cgi-bin/fwsysget.cgi";
	}

}
