/*
 * Sends a GET to a fixed admin CGI path on the given host, with every entry of the caller's
 * Properties as a query parameter. Running the request and parsing the response come from
 * JesScript and HttpScript.
 */
package ru.evvetro.cms.protocols.jes.requests;

import java.util.Properties;

import org.apache.http.HttpHost;

import ru.evvetro.cms.protocols.jes.requests.base.GetRequestParameters;
import ru.evvetro.cms.protocols.jes.requests.base.JesScript;

public class Fwvmdset extends JesScript {

	private final GetRequestParameters GetRequestParameters;
	
	public Fwvmdset(HttpHost host, Properties params) {
		super(host);
		// The query string is built here, once, so later changes to params do not reach the
		// request.
		GetRequestParameters = new GetRequestParameters(params);
	}

	@Override
	protected GetRequestParameters getParameters() {
		return GetRequestParameters;
	}


	@Override
	protected String getPath() {
		 return "/cgi-bin/admin/fwvmdset.cgi";
	}

}
