/*
 * Holds an MDR-i016's host, port, login and password, and converts them to and from
 * java.util.Properties text. serialize fills a Properties object and hands it to the inherited
 * store method. deserialize loads the text back and needs both a parseable port and a host, while
 * login and password fall back to empty strings when their keys are absent.
 */
package ru.evvetro.cms.drivers.mdri016.connector;

import java.io.StringReader;
import java.util.Properties;

import ru.evvetro.cms.core.connector.Connector;
import ru.evvetro.cms.core.exceptions.connector.DeserializeConnectorException;
import ru.evvetro.cms.core.exceptions.connector.SerializeConnectorException;

/**
 * Connection parameters of an MDR-i016: host, RTSP port, login, password; serialized as Properties text.
 */
public class MDRi016Connector extends Connector {

	private String host;
	/**
	 * Stays 0 until it is set by the constructor or by deserialize.
	 */
	private int port;
	/**
	 * Empty by default, because Properties.setProperty throws NullPointerException on a null
	 * value.
	 */
	private String login = "";
	private String password = "";

	public MDRi016Connector() {
	}

	public MDRi016Connector(String host, int port, String login, String password) {
		this.host = host;
		this.port = port;
		this.login = login;
		this.password = password;
	}

	@Override
	public String serialize() throws SerializeConnectorException {
		// Without this check, setProperty would throw NullPointerException for the host.
		if (host == null) {
			throw new SerializeConnectorException("Host is not set");
		}
		Properties properties = new Properties();
		properties.setProperty("host", host);
		properties.setProperty("port", String.valueOf(port));
		properties.setProperty("login", login);
		properties.setProperty("password", password);
		return store(properties);
	}

	@Override
	public void deserialize(String source) throws DeserializeConnectorException {
		Properties properties = new Properties();
		try {
			properties.load(new StringReader(source));
			// A missing port key makes parseInt(null) throw NumberFormatException, which is
			// wrapped like any load failure; port is assigned before the host check below.
			port = Integer.parseInt(properties.getProperty("port"));
		} catch (Exception e) {
			throw new DeserializeConnectorException("Invalid MDR-i016 connector: " + source, e);
		}
		host = properties.getProperty("host");
		if (host == null) {
			throw new DeserializeConnectorException("Invalid MDR-i016 connector: " + source);
		}
		login = properties.getProperty("login", "");
		password = properties.getProperty("password", "");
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
