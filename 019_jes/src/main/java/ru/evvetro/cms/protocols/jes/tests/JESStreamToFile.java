/*
 * A live test that requests an Fwstream from a device and reads five frames through an inner
 * JesStreamClient subclass. For each frame, that subclass writes the header data, the extra bytes
 * and the body to a fixed local file. setup builds the shared client and context with credentials
 * and timeouts, but the test passes its own HttpHost to the request.
 */
package ru.evvetro.cms.protocols.jes.tests;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.evvetro.cms.protocols.jes.JesHeader;
import ru.evvetro.cms.protocols.jes.JesStreamClient;
import ru.evvetro.cms.protocols.jes.requests.Fwstream;

public class JESStreamToFile {

	private static HttpHost host;
	
	private static HttpClient client;
	
	private static HttpContext context;
	
	@Test
	public void streamReceive() throws Exception {
		Fwstream stream = new Fwstream(new HttpHost("192.168.1.44", 80), 0, 0, 0, "0x122135");
		
		InputStream ios = stream.requestStream(client, context);
		// The boundary comes from the request script, so the parser splits the response the same
		// way the request described it; port id is 0.
		JesStreamToFile jesStreamClient = new JesStreamToFile(ios, stream.getBoundary(), 0);
		
		// Five calls, so the file holds at most five frames.
		jesStreamClient.readFrame();
		jesStreamClient.readFrame();
		jesStreamClient.readFrame();
		jesStreamClient.readFrame();
		jesStreamClient.readFrame();
	}
	
	@BeforeClass
	public static void setup() {
		host = new HttpHost("192.168.1.44", 80);
		client = new DefaultHttpClient();
		CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
	 	credentialsProvider.setCredentials(
	 		new AuthScope(AuthScope.ANY), 
	 		new UsernamePasswordCredentials("root", "root")
	 		);
		context = new BasicHttpContext();
	    context.setAttribute(ClientContext.CREDS_PROVIDER, credentialsProvider);
	    
	    client.getParams()
	    .setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
	    
	    client.getParams()
	    .setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 16000);
	}
	
	/**
	 * An inner, non-static class, so it can only be made from a JESStreamToFile instance.
	 */
	private class JesStreamToFile extends JesStreamClient<Object>{

		private OutputStream ous;
		
		public JesStreamToFile(InputStream ios, String boundary, int portId) {
			super(ios, boundary, portId);
			try {
				// On failure only the stack trace is printed and ous stays unset.
				ous = new FileOutputStream("e:\\cam_144.h264");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Receives the frame's header and the body length, and writes header data, extra bytes and
		 * body in that order, so the file keeps the frames in stream order with their headers.
		 */
		@Override
		protected Object readBody(DataInputStream ios, int length, JesHeader h) throws ClientProtocolException, IOException {
			ous.write(h.getHeaderData());
			ous.write(h.getExtra());
			
			byte[] buf = new byte[length];
			// readFully blocks until exactly length bytes have arrived and throws EOFException if
			// the stream ends first.
			ios.readFully(buf);
			ous.write(buf);
			// Flushing after every frame keeps what has been written on disk if the test stops
			// partway.
			ous.flush();				
			// The frame is written to the file, so there is no value to return.
			return null;
		}
		
	}
	
}
