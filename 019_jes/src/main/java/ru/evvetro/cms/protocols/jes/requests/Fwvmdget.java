/*
 * Supplies the fwvmdget.asp path and a query holding only the module id, without a CGI version.
 */
package ru.evvetro.cms.protocols.jes.requests;

import org.apache.http.HttpHost;

import ru.evvetro.cms.protocols.jes.requests.base.GetRequestParameters;
import ru.evvetro.cms.protocols.jes.requests.base.JesScript;

public class Fwvmdget extends JesScript {
	private final int fwmodid;

	public Fwvmdget(HttpHost host, int fwmodid) {
		super(host);
		this.fwmodid = fwmodid;
	}

	@Override
	protected GetRequestParameters getParameters() {
		GetRequestParameters p = new GetRequestParameters();
		p.put("FwModId", this.fwmodid);
		return p;
	}

	@Override
	protected String getPath() {
		return "/asp-get/fwvmdget.asp";
	}

}
