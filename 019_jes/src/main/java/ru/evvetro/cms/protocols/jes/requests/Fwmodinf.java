/*
 * Describes a request to a fixed ASP script on the given host, sending one module id as the
 * FwModId parameter.
 */
package ru.evvetro.cms.protocols.jes.requests;

import org.apache.http.HttpHost;

import ru.evvetro.cms.protocols.jes.requests.base.GetRequestParameters;
import ru.evvetro.cms.protocols.jes.requests.base.JesScript;

public class Fwmodinf extends JesScript {
	private final Integer fwmodid;

	public Fwmodinf(HttpHost host, int fwmodid) {
		super(host);
		this.fwmodid = fwmodid;
	}

	@Override
	protected GetRequestParameters getParameters() {
		GetRequestParameters p = new GetRequestParameters();
		// The constructor takes a primitive int, so this boxed value is never null.
		p.put("FwModId", fwmodid);
		return p;
	}

	@Override
	protected String getPath() {
		return "/asp-get/fwmodinf.asp";
	}
}
