/*
 * Tests the stream helpers JesStreamToLogger and JesStreamToFile, both against the live device and
 * against a recorded file. streamReceive prints 100 frames. streamWithSound reads 60 frames with
 * the helper's last flag set to true. The ignored saveStreamToFile writes 3000 frames from the
 * audio host to a local file. loadStreamFromFile replays that file with a literal boundary. setup
 * builds the shared client, the credentials context and the timeouts once per class.
 */
package ru.evvetro.cms.protocols.jes.tests;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.junit.BeforeClass;
import org.junit.Ignore;
import org.junit.Test;

import ru.evvetro.cms.protocols.jes.requests.Fwstream;
import ru.evvetro.cms.protocols.jes.tests.helper.JesStreamToFile;
import ru.evvetro.cms.protocols.jes.tests.helper.JesStreamToLogger;

public class JesStreamTest {

	private static HttpHost host;
	
	private static HttpClient client;
	
	private static HttpContext context;
	
	private static Devices devices;
	
	@Test
	public void streamReceive() throws Exception {
		Fwstream stream = new Fwstream(host, 0, 0, 0, "0x122135");		
		InputStream ios = stream.requestStream(client, context);
		
		JesStreamToLogger jesStreamClient = 
				new JesStreamToLogger(ios, stream.getBoundary(), 0, false);
		
		for (int i=0; i<100; i++){
			// Prints whatever readFrame returns for each of the 100 frames.
			System.out.println(jesStreamClient
				.readFrame());
		}
					
		ios.close();
		client.getConnectionManager().closeExpiredConnections();
	}
	

	@Test
	public void streamWithSound() throws Exception {
		Fwstream stream = new Fwstream(host, 0, 0, 0, "0x122135");		
		InputStream ios = stream.requestStream(client, context);
		
		JesStreamToLogger jesStreamClient = 
				new JesStreamToLogger(ios, stream.getBoundary(), 0, true);
		
		for (int i=0; i<60; i++){
			jesStreamClient
				.readFrame();
		}
					
		ios.close();
		client.getConnectionManager().closeExpiredConnections();
	}

	
	/**
	 * JUnit skips this test; it needs the audio host and a writable local path.
	 */
	@Ignore
	@Test
	public void saveStreamToFile() throws Exception {
		Fwstream stream = new Fwstream(devices.getHostWithAudio(), 0, 0, 0, "0x122135");		
		InputStream ios = stream.requestStream(client, context);
		
		// The test creates this file stream and closes it itself after the loop, after handing it
		// to the helper.
		FileOutputStream ous = new FileOutputStream("e:/stream.jes");
		JesStreamToFile jesStreamClient = 
				new JesStreamToFile(ios, stream.getBoundary(), 0, ous);
		
		for (int i=0; i<3000; i++){
			jesStreamClient.readFrame();
		}
				

		// The file is closed before the network stream.
		ous.close();		
		ios.close();		
		

			
		client.getConnectionManager().closeExpiredConnections();
	}
	
	@Test
	public void loadStreamFromFile() throws Exception {		
		// Reads the file that saveStreamToFile writes; since that test is ignored, the file must
		// already exist or FileNotFoundException is thrown.
		FileInputStream ios = new FileInputStream("e:/stream.jes");
		
		
		JesStreamToLogger jesStreamClient = 
				new JesStreamToLogger(ios, "myboundary", 0, true);
		
		// Reads 3000 frames, the same count that saveStreamToFile writes.
		for (int i=0; i<3000; i++){
			jesStreamClient.readFrame();
		}
					
		ios.close();
			
		client.getConnectionManager().closeExpiredConnections();
	}
	
		
	@BeforeClass
	public static void setup() {
		devices = new Devices();
		host = devices.getHost();
		// The client and the context are built once and shared by every test in the class.
		client = new DefaultHttpClient();
		CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
	 	credentialsProvider.setCredentials(
	 		new AuthScope(AuthScope.ANY), 
	 		new UsernamePasswordCredentials(devices.getLogin(), devices.getPassword())
	 		);
		context = new BasicHttpContext();
	    context.setAttribute(ClientContext.CREDS_PROVIDER, credentialsProvider);
	    
	    // Connecting gives up after 5000 ms, and a read waiting over 16000 ms fails.
	    client.getParams()
	    .setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
	    
	    client.getParams()
	    .setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 16000);
	}
}
