/*
 * HTTP client for a JES device: checks reachability and credentials, sends PTZ commands, lists VSM
 * names and opens, reads and closes frame streams. Command requests share one HttpClient and
 * context built in the constructor, while each stream gets a fresh client and context so its
 * long-lived connection is kept apart from commands. Both carry the login and password for any
 * host and realm, and each call turns HttpClient and I/O failures into the platform's own
 * exceptions. A stream is used as openStream, then readFrame repeatedly, then closeStream.
 */
package ru.evvetro.cms.drivers.common.jescamera.protocolImpl;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Properties;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import ru.evvetro.cms.core.api.pool.MemoryPool;
import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.exceptions.ChannelClosedException;
import ru.evvetro.cms.core.exceptions.ChannelReadException;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.exceptions.DeviceIOException;
import ru.evvetro.cms.core.exceptions.ProtocolException;
import ru.evvetro.cms.core.exceptions.connection.AuthException;
import ru.evvetro.cms.core.exceptions.connection.ConnectionError;
import ru.evvetro.cms.core.exceptions.connection.NoResponseException;
import ru.evvetro.cms.protocols.jes.requests.Fwptzctr;
import ru.evvetro.cms.protocols.jes.requests.Fwstream;
import ru.evvetro.cms.protocols.jes.requests.Fwsvrinf;

public class JESProtocolImpl {
	/**
	 * Timeouts in milliseconds: 5 s to connect and 16 s of waiting for data on a read.
	 */
	private static final int CONNECTION_TIMEOUT = 5000;
	private static final int SOCKET_TIMEOUT = 16000;
	/**
	 * Followed by fwmodId as two hex digits to form the stream's app key, e.g. fwmodId 10 gives
	 * 0x4200000A.
	 */
	private static final String APPKEY_PREFIX = "0x420000";
	private static final int PAUSETIME = 0;

	protected final HttpHost host;
	
	private final HttpClient cmdClient;
	private final HttpContext context;
	private final String login;
	private final String password;

	/**
	 * Builds the command client and context only; no request is sent until connect or another
	 * call.
	 */
	public JESProtocolImpl(String host, int port, String login, String password) {
		this.host = new HttpHost(host, port);
		this.login = login;
		this.password = password;
		cmdClient = getHttpClient();
		context = getContext();
	}
	
	/**
	 * Same as the three-argument form with param 1.
	 */
	public synchronized void ptzRequest(final int id, final int commandId) throws DeviceException {
		ptzRequest(id, commandId, 1);
	}
	/**
	 * Synchronized like connect, so these calls on cmdClient run one at a time; every failure,
	 * including authentication, surfaces as DeviceException.
	 */
	public synchronized void ptzRequest(final int id, final int commandId, final int param) throws DeviceException {
		final Fwptzctr ptzCtr = new Fwptzctr(host, id, 0, commandId, param, false);
		try {
			ptzCtr.request(cmdClient, context);
		} catch (AuthenticationException e) {
			throw new DeviceException(e);
		} catch (ClientProtocolException e) {
			throw new DeviceException(e);
		} catch (IOException e) {
			throw new DeviceException(e);
		}
	}
	
	/**
	 * Catch order matters: the timeout and connection-refused exceptions are IOException
	 * subclasses and must be caught before the general IOException, which maps the rest to
	 * DeviceIOException.
	 */
	public synchronized void connect() throws ConnectionError, AuthException, NoResponseException, DeviceIOException, ProtocolException {
		final Fwsvrinf svrinf = new Fwsvrinf(host);
		try {
			svrinf.request(cmdClient, context);
		} catch (ConnectTimeoutException e) {
			throw new NoResponseException(e);
		} catch (AuthenticationException e) {
			throw new AuthException(e);
		} catch (ClientProtocolException e) {
			throw new ProtocolException(e);
		} catch (HttpHostConnectException e) {
			// connection refused
			throw new NoResponseException(e);
		} catch (IOException e) {
			throw new DeviceIOException(e);
		} finally {
			// Released on success and failure alike, so cmdClient's connection is free for the
			// next command.
			svrinf.getRequest().releaseConnection();
		}
	}
	
	/**
	 * Maps errors differently from connect: timeouts and authentication failures become
	 * DeviceIOException, and a refused connection becomes ProtocolException.
	 */
	public FrameStreamClient openStream(int fwmodId, int portId, MemoryPool videoPool, MemoryPool audioPool) throws DeviceIOException, ProtocolException {
		try {
			final Fwstream stream = new Fwstream(host, fwmodId, portId, PAUSETIME, String.format("%s%02X", APPKEY_PREFIX, fwmodId));
			final InputStream ios = stream.requestStream(getHttpClient(), getContext());
			FrameStreamClient streamClient;
			synchronized (this) {
				streamClient = new FrameStreamClient(portId, ios, stream.getBoundary(), videoPool, audioPool);
				streamClient.setHttpRequest(stream.getRequest());
			}
			return streamClient;
		} catch (ConnectTimeoutException e) {
			throw new DeviceIOException(e);
		} catch (AuthenticationException e) {
			throw new DeviceIOException(e);
		} catch (ClientProtocolException e) {
			throw new ProtocolException(e);
		} catch (HttpHostConnectException e){
			throw new ProtocolException(e);
		} catch (IOException e) {
			throw new DeviceIOException(e);
		}
	}
	
	/**
	 * Returns an array of size max indexed by slot; slots whose VSMMODEL is missing or the quoted
	 * 0x0000 stay null, others hold VSMNAME with its first and last characters cut, so a quoted
	 * Cam1 becomes Cam1. Any failure other than ClientProtocolException, including a runtime one,
	 * becomes DeviceIOException.
	 */
	public String[] getVsms(final int max) throws DeviceIOException, ProtocolException {
		try {
			String[] vsms = new String[max];
			final Fwsvrinf svrinf = new Fwsvrinf(host);
			final Properties p = svrinf.requestProperties(cmdClient, context);
			for (int i = 0; i < max; i++) {
				final String model = p.getProperty("VSMMODEL" + i);
				if(model == null || "\"0x0000\"".equals(model)) continue;
				vsms[i] = p.getProperty("VSMNAME" + i);
				vsms[i] = vsms[i].substring(1, vsms[i].length()-1);
			}
			svrinf.getRequest().releaseConnection();
			return vsms;
		} catch (ClientProtocolException e) {
			throw new ProtocolException(e);
		} catch (Exception e) {
			throw new DeviceIOException(e);
		}
	}

	/**
	 * Socket, timeout, protocol and other I/O errors release the stream's connection before
	 * rethrowing; end of stream becomes ChannelClosedException without a release, and an
	 * unrecognised IOException becomes an unchecked RuntimeException.
	 */
	public Frame readFrame(FrameStreamClient client) throws ChannelReadException, ProtocolException {
		try {
			if(client == null) throw new ChannelClosedException("Client is null");
			return client.readFrame();
		} catch (SocketException e) {
			client.getHttpRequest().releaseConnection();
			throw new ChannelReadException(e);
		} catch (SocketTimeoutException e) {
			client.getHttpRequest().releaseConnection();
			throw new ChannelReadException(e);
		} catch(ClientProtocolException e){
			client.getHttpRequest().releaseConnection();
			throw new ProtocolException(e);
		} catch (EOFException e) {
			throw new ChannelClosedException(e);
		} catch (IOException e) {
			client.getHttpRequest().releaseConnection();
			throw new RuntimeException("Unknown exception", e);
		}
	}
	
	/**
	 * Requires a client from openStream, which sets its HTTP request; the connection is released
	 * before the pools are freed.
	 */
	public void closeStream(FrameStreamClient client) {
		client.getHttpRequest().releaseConnection();
		client.releaseResources();
	}
	
	/**
	 * A new client with both timeouts on each call; it is called for cmdClient and for each opened
	 * stream.
	 */
	protected synchronized HttpClient getHttpClient() {
		final HttpClient client = new DefaultHttpClient();
		client.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
		client.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, SOCKET_TIMEOUT);
		return client;
	}
	
	/**
	 * Credentials apply to any host, port and realm; each call builds a separate context and
	 * provider.
	 */
	protected HttpContext getContext() {
		final HttpContext context = new BasicHttpContext();
		CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
		credentialsProvider.setCredentials(new AuthScope(AuthScope.ANY), new UsernamePasswordCredentials(login, password));
		context.setAttribute(ClientContext.CREDS_PROVIDER, credentialsProvider);
		return context;
	}
}
