package ru.evvetro.cms.protocols.jes.requests.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLDecoder;
import java.util.Map;
import java.util.Properties;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.protocol.HttpContext;

public abstract class JesScript extends HttpScript{

	/**
	 * Charset used both for encoding query values and for decoding responses. It is also the
	 * fallback when the response names no content encoding.
	 */
	protected static final String defaultEncoding = "CP1251";

	protected static final String FWMODID = "FwModId";

	protected static final String FWCGIVER = "FwCgiVer";
	
	protected final String FwCgiVer = "0x0001";
	
	public JesScript(HttpHost host) {
		super(host);
	}

	/**
	 * Reads the response as properties. Each value is URL-decoded from
	 * {@link JesScript#defaultEncoding} and cut at its first ';'.
	 * @param client
	 * @param context
	 * @return
	 * @throws AuthenticationException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public Properties requestProperties(final HttpClient client, final HttpContext context)
			throws AuthenticationException, ClientProtocolException,
			IOException {
		
		Properties r;
		r = new Properties();

		r.load(requestReader(client, context));

		// setValue on an entry writes back into the Properties, so values are replaced in place
		// while iterating.
		for (Map.Entry<Object, Object> entry : r.entrySet()) {
			// URL decoding runs after Properties.load has handled its own escapes. For example,
			// "Cam%201;x" becomes "Cam 1;x" and then "Cam 1".
			entry.setValue(processValue(URLDecoder.decode(entry.getValue().toString(), defaultEncoding)));
		}

		return r;
	}
	
	/**
	 * Returns the raw content stream of the response.
	 * @param client
	 * @param context
	 * @return
	 * @throws AuthenticationException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	protected InputStream requestStream(final HttpClient client, final HttpContext context) 
			throws AuthenticationException, ClientProtocolException, IOException{
		// The caller owns the returned stream and must close it to release the connection.
		return request(client, context)
				.getEntity()
				.getContent();
	}
	
	protected Reader requestReader(final HttpClient client, final HttpContext context) 
			throws AuthenticationException, ClientProtocolException, IOException{
		HttpEntity entity = request(client, context)
				.getEntity();
		String encoding = defaultEncoding;
		if (entity.getContentEncoding()!=null)
			encoding = entity.getContentEncoding().getValue();
		return new InputStreamReader(entity
				.getContent(), encoding);
	}


	

	
	private String processValue(String value) {
		//  ASCII: 59 = 	;
		int idx = value.indexOf(59);
		// A value without ';' is returned whole. "a;b;c" keeps only "a".
		if (idx==-1)
			return value;
		return value.substring(0, idx);
	}







}
