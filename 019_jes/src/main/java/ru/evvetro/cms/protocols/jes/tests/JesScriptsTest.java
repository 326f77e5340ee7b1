/*
 * Live JUnit tests for single request scripts on the device from Devices. Each test builds one
 * script and either prints its properties response to System.out or opens its stream and closes it
 * at once. setup adds credentials to a shared context but sets no timeouts, so the client's
 * defaults apply.
 */
package ru.evvetro.cms.protocols.jes.tests;

import java.io.IOException;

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
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.evvetro.cms.protocols.jes.requests.Fwmodinf;
import ru.evvetro.cms.protocols.jes.requests.Fwptzctr;
import ru.evvetro.cms.protocols.jes.requests.Fwstream;
import ru.evvetro.cms.protocols.jes.requests.Fwsvrinf;
import ru.evvetro.cms.protocols.jes.requests.Fwsysget;

public class JesScriptsTest {
	
	private static HttpHost host;
	
	private static HttpClient client;
	
	private static HttpContext context;
	
	@Test
	public void fwsysget() throws AuthenticationException, ClientProtocolException, IOException {
		
		
		Fwsysget fwsysget = new Fwsysget(host, 0);
		
		// The values are URL-decoded and cut at their first ';' by requestProperties before list
		// prints them.
		fwsysget.requestProperties(client, context).list(System.out);
		
	}

	@Test
	public void fwsvrinf() throws AuthenticationException, ClientProtocolException, IOException {
		Fwsvrinf fwsvrinf = new Fwsvrinf(host);
		fwsvrinf.requestProperties(client, context).list(System.out);
	}

	@Test
	public void fwmodinf() throws AuthenticationException, ClientProtocolException, IOException {
			Fwmodinf fwmodinf = new Fwmodinf(host, 0);
			fwmodinf.requestProperties(client, context).list(System.out);
			
	}
	
	@Test
	public void fwstream() throws AuthenticationException, ClientProtocolException, IOException {
		Fwstream fwstream = new Fwstream(host, 0, 0, 0, "0x123456");
		// The stream is closed unread; the test passes as long as the status is 200 or 204.
		fwstream.requestStream(client, context).close();
	}
	
	@Test
	public void fwptzctr() throws AuthenticationException, ClientProtocolException, IOException {
		// Two Fwptzctr requests are sent ten seconds apart and differ only in the third numeric
		// argument.
		Fwptzctr start = new Fwptzctr(host, 0, 0, 0x103, 1, false);
		start.sendReq(client, context);
		try {
			Thread.sleep(10000);
		} catch (InterruptedException e) {
		}
		Fwptzctr end = new Fwptzctr(host, 0, 0, 0x203, 1, false);
		end.sendReq(client, context);
	}
	
	/**
	 * Passes only if the request fails with ClientProtocolException, which HttpScript throws for
	 * any status other than 200, 204 or 401.
	 */
	@Test(expected = ClientProtocolException.class)
	public void fwstreamWrongFwmodId() throws AuthenticationException, ClientProtocolException, IOException {
		// The same call as the fwstream test except that the second argument is 64.
		Fwstream fwstream = new Fwstream(host, 64, 0, 0, "0x123456");
		fwstream.requestStream(client, context).close();
	}
	
	@BeforeClass
	public static void setup() {
		Devices devices = new Devices();
		host = devices.getHost();
		client = new DefaultHttpClient();
		CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
	 	credentialsProvider.setCredentials(
	 		new AuthScope(AuthScope.ANY), 
	 		new UsernamePasswordCredentials(devices.getLogin(), devices.getPassword())
	 		);
		context = new BasicHttpContext();
	    // The credentials live in the context, so every script call receives context.
	    context.setAttribute(ClientContext.CREDS_PROVIDER, credentialsProvider);
	}
	
	
}
