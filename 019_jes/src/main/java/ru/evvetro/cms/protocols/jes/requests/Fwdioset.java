/*
 * Supplies the admin fwdioset CGI path and a parameter set built from caller-given Properties.
 */
package ru.evvetro.cms.protocols.jes.requests;

import java.util.Properties;

import org.apache.http.HttpHost;

import ru.evvetro.cms.protocols.jes.requests.base.GetRequestParameters;
import ru.evvetro.cms.protocols.jes.requests.base.JesScript;

public class Fwdioset extends JesScript {
	
	/**
	 * Built once in the constructor; every getParameters call returns this same object.
	 */
	private final GetRequestParameters parameters;

	public Fwdioset(HttpHost host, Properties properties) {
		super(host);
		this.parameters = new GetRequestParameters(properties);
	}

	@Override
	protected GetRequestParameters getParameters() {
		return this.parameters;
	}

	@Override
	protected String getPath() {
		return "/cgi-bin/admin/fwdioset.cgi";
	}

}
