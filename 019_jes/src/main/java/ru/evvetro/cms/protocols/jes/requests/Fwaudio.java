/*
 * Requests fwaudio.cgi for a module and port and returns the response body as an open stream.
 * requestStream accepts only exactly one Content-Type header whose first element is text/html. It
 * closes the body before throwing otherwise. Before returning it reads up to two 512-byte chunks,
 * so the caller gets the stream past those bytes.
 */
package ru.evvetro.cms.protocols.jes.requests;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.protocol.HttpContext;

import ru.evvetro.cms.protocols.jes.requests.base.GetRequestParameters;
import ru.evvetro.cms.protocols.jes.requests.base.JesScript;

public class Fwaudio extends JesScript {
	private static final String PORTID = "PortId";
	/**
	 * Fixed, whereas Fwstream takes its boundary from the response header.
	 */
	private static final String boundary = "audioboundary";
	private Integer fwmodId;
	private Integer portId;

	public String getBoundary() {
		return boundary;
	}

	public Fwaudio(HttpHost host, int fwmodId, int portId) {
		super(host);
		this.fwmodId = fwmodId;
		this.portId = portId;
	}

	@Override
	public InputStream requestStream(HttpClient client, HttpContext context)
			throws AuthenticationException, ClientProtocolException, IOException {
		HttpResponse response = request(client, context);
		Header[] header = response.getHeaders("Content-Type");
		if (header.length != 1) {
			// Closing the content lets HttpClient release the connection before the error
			// propagates.
			response.getEntity().getContent().close();
			throw new ClientProtocolException("Content type header not found");
		}
		// Only the first element's name is compared; parameters such as charset are ignored.
		HeaderElement element = header[0].getElements()[0];
		if (!"text/html".equals(element.getName())) {
			response.getEntity().getContent().close();
			throw new ClientProtocolException(
					"Content type isn't equal to \"text/html\"");
		}
		InputStream ios = response.getEntity().getContent();
		readGetRequestParameters(ios);
		return ios;
	}

	private void readGetRequestParameters(InputStream ios) throws IOException {
		byte[] buffer = new byte[512];
		System.out.println(ios.read(buffer));
		System.out.println(ios.read(buffer));
		System.out.println();
	}

	@Override
	protected GetRequestParameters getParameters() {
		GetRequestParameters p = new GetRequestParameters();
		p.put("FwModId", fwmodId);
		p.put(PORTID, portId);
		p.put("FwCgiVer", "0x0001");
		return p;
	}

	@Override
	protected String getPath() {
		return "/cgi-bin/fwaudio.cgi";
	}
}
