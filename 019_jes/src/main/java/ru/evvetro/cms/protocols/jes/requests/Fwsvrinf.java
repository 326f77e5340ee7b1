/*
 * Requests fwsvrinf.asp with no query: getParameters returns null, not an empty parameter set.
 */
package ru.evvetro.cms.protocols.jes.requests;

import org.apache.http.HttpHost;

import ru.evvetro.cms.protocols.jes.requests.base.GetRequestParameters;
import ru.evvetro.cms.protocols.jes.requests.base.JesScript;

public class Fwsvrinf extends JesScript {

	public Fwsvrinf(HttpHost host) {
		super(host);
	}

	@Override
	protected GetRequestParameters getParameters() {
		return null;
	}

	@Override
	protected String getPath() {
		return "/asp-get/fwsvrinf.asp";
	}

}
