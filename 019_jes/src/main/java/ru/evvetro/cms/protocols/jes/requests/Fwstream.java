/*
 * Opens a multipart stream from fwstream.cgi and records its boundary. requestStream requires
 * exactly one Content-Type header whose first element is multipart/x-mixed-replace and carries a
 * boundary parameter. On any failed check it closes the body and throws. On success it stores the
 * boundary for getBoundary and returns the open body stream.
 */
package ru.evvetro.cms.protocols.jes.requests;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.protocol.HttpContext;

import ru.evvetro.cms.protocols.jes.requests.base.GetRequestParameters;
import ru.evvetro.cms.protocols.jes.requests.base.JesScript;

public class Fwstream extends JesScript {
	private static final String PORTID = "PortId";
	private static final String PAUSETIME = "PauseTime";
	private static final String APPKEY = "AppKey";
	private static final String MUTE = "AppKey";
	private Integer fwmodId;
	private Integer portId;
	private Integer pause;
	private String appKey;
	/**
	 * Null until requestStream succeeds; each successful call overwrites it.
	 */
	private String boundary;

	public String getBoundary() {
		return boundary;
	}

	public Fwstream(HttpHost host, int fwmodId, int portId, int pause, String appKey) {
		super(host);
		this.fwmodId = fwmodId;
		this.portId = portId;
		this.pause = pause;
		this.appKey = appKey;
	}

	@Override
	public InputStream requestStream(HttpClient client, HttpContext context) throws AuthenticationException, ClientProtocolException, IOException {
		HttpResponse response = request(client, context);
		Header[] header = response.getHeaders("Content-Type");
		if (header.length != 1) {
			response.getEntity().getContent().close();
			throw new ClientProtocolException("Content type header not found");
		}
		HeaderElement element = header[0].getElements()[0];
		if (!"multipart/x-mixed-replace".equals(element.getName())) {
			response.getEntity().getContent().close();
			throw new ClientProtocolException("Content type isn't equal to \"multipart/x-mixed-replace\"");
		}
		// A header of multipart/x-mixed-replace; boundary=xyz yields the value xyz.
		NameValuePair boundaryPair = element.getParameterByName("boundary");
		if (boundaryPair == null) {
			response.getEntity().getContent().close();
			throw new ClientProtocolException("Boundary parameter not found");
		}
		boundary = boundaryPair.getValue();
		// Returned open; the caller owns the stream and must close it.
		return response.getEntity().getContent();
	}

	@Override
	protected GetRequestParameters getParameters() {
		GetRequestParameters p = new GetRequestParameters();
		p.put("FwModId", fwmodId);
		p.put(PORTID, portId);
		p.put(PAUSETIME, pause);
		p.put(APPKEY, appKey);
		p.put(APPKEY, "0");
		p.put("FwCgiVer", "0x0001");
		return p;
	}

	@Override
	protected String getPath() {
		return "/cgi-bin/fwstream.cgi";
	}

}
