/*
 * A JUnit test against a live device. It opens a stream through Fwaudio, hands the stream and its
 * boundary to JesStreamToLogger, reads 100 frames, then closes the input. setup runs once per
 * class and fills the static client and context that the test shares, with login credentials and
 * connection timeouts.
 */
package ru.evvetro.cms.protocols.jes.tests;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthenticationException;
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

import ru.evvetro.cms.protocols.jes.requests.Fwaudio;
import ru.evvetro.cms.protocols.jes.tests.helper.JesStreamToLogger;

public class AudioScript {
	
		private static HttpHost host;
	
		private static HttpClient client;
		
		private static HttpContext context;
		
		/**
		 * Supplies the host and the login used in setup.
		 */
		private static Devices devices;
		
		@Test
		public void audioScriptTest() throws AuthenticationException, ClientProtocolException, IOException {
			Fwaudio stream = new Fwaudio(host, 0, 0);		
			// Fails with AuthenticationException on 401 and ClientProtocolException on other
			// statuses besides 200 and 204.
			InputStream ios = stream.requestStream(client, context);
			
			JesStreamToLogger jesStreamClient = 
					new JesStreamToLogger(ios, stream.getBoundary(), 0, false);
			
			// A fixed count of frames; each blocking read is bounded by the 16-second socket
			// timeout set in setup.
			for (int i=0; i<100; i++){
				jesStreamClient
					.readFrame();
			}
						
			ios.close();
			// Lets the client drop pooled connections that have expired after the stream is
			// closed.
			client.getConnectionManager().closeExpiredConnections();
		}
		
		@BeforeClass
		public static void setup() {
			devices = new Devices();
			host = devices.getHost();
			client = new DefaultHttpClient();
			CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
		 	// AuthScope.ANY offers these credentials to any host, port and realm that asks.
		 	credentialsProvider.setCredentials(
		 		new AuthScope(AuthScope.ANY), 
		 		new UsernamePasswordCredentials(devices.getLogin(), devices.getPassword())
		 		);
			context = new BasicHttpContext();
		    // The credentials live in the context, not the client, so every request must be given
		    // this context to authenticate.
		    context.setAttribute(ClientContext.CREDS_PROVIDER, credentialsProvider);
		    
		    // Connecting gives up after 5000 ms.
		    client.getParams()
		    .setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
		    
		    // A read that waits longer than 16000 ms for data fails.
		    client.getParams()
		    .setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 16000);
		}
}
