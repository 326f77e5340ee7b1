/*
 * Holds the host, port, login and password of a camera and turns them into Properties text and
 * back. serialize refuses a connector without a host. deserialize refuses text without a host or
 * without a port that parses as an integer, and gives the login and password an empty value when
 * they are absent.
 */
package ru.evvetro.cms.drivers.common.jescamera;

import java.io.StringReader;
import java.util.Properties;

import ru.evvetro.cms.core.connector.Connector;
import ru.evvetro.cms.core.exceptions.connector.DeserializeConnectorException;
import ru.evvetro.cms.core.exceptions.connector.SerializeConnectorException;

/**
 * Connection parameters of a JES camera: host, HTTP port, login, password; serialized as Properties text.
 */
public class JESConnector extends Connector {

	/**
	 * These keys are the property names used in both directions, so serialize and deserialize must
	 * agree on them.
	 */
	private static final String HOST = "host";
	private static final String PORT = "port";
	private static final String LOGIN = "login";
	private static final String PASSWORD = "password";

	/**
	 * Null until a constructor or deserialize sets it; serialize treats null as "not set".
	 */
	private String host;
	private int port;
	/**
	 * Login and password default to "", so an empty connector still has text values for them.
	 */
	private String login = "";
	private String password = "";

	/**
	 * Empty constructor, to be filled by deserialize.
	 */
	public JESConnector() {
	}

	public JESConnector(String host, int port, String login, String password) {
		this.host = host;
		this.port = port;
		this.login = login;
		this.password = password;
	}

	@Override
	public String serialize() throws SerializeConnectorException {
		// The port is written even when unset (as 0), but a missing host stops serialization.
		if (host == null)
			throw new SerializeConnectorException("Host is not set");
		Properties properties = new Properties();
		properties.setProperty(HOST, host);
		properties.setProperty(PORT, String.valueOf(port));
		properties.setProperty(LOGIN, login);
		properties.setProperty(PASSWORD, password);
		return store(properties);
	}

	@Override
	public void deserialize(String source) throws DeserializeConnectorException {
		Properties properties = new Properties();
		try {
			properties.load(new StringReader(source));
			host = properties.getProperty(HOST);
			port = Integer.parseInt(properties.getProperty(PORT));
		} catch (Exception e) {
			throw new DeserializeConnectorException("Invalid JES connector: " + source, e);
		}
		// A missing host does not throw inside the try, so it is checked separately after parsing.
		if (host == null)
			throw new DeserializeConnectorException("Invalid JES connector: " + source);
		// Absent login or password fall back to "" rather than null, matching the field defaults.
		login = properties.getProperty(LOGIN, "");
		password = properties.getProperty(PASSWORD, "");
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getLogin() {
		return login;
	}

	public String getPassword() {
		return password;
	}
}
