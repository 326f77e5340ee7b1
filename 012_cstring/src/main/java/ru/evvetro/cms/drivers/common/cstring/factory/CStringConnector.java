/*
 * Holds a DVR's connection settings and turns them to and from Properties text. serialize needs a
 * host. deserialize needs a host and both ports, takes login and password as empty when absent,
 * and leaves channels and time zone null when absent.
 */
package ru.evvetro.cms.drivers.common.cstring.factory;

import java.io.StringReader;
import java.util.Properties;
import java.util.TimeZone;

import ru.evvetro.cms.core.connector.Connector;
import ru.evvetro.cms.core.exceptions.connector.DeserializeConnectorException;
import ru.evvetro.cms.core.exceptions.connector.SerializeConnectorException;

/**
 * Connection parameters of a C-String DVR: host, command and stream ports, login, password, the number of
 * channels (null until chosen) and the DVR's time zone (null: the local one); serialized as Properties text.
 */
public class CStringConnector extends Connector {

    private String host;
    private int commandPort;
    private int streamPort;
    /**
     * Empty by default, since Properties.setProperty throws NullPointerException on a null value.
     */
    private String login = "";
    private String password = "";
    /**
     * Left out of the text when null, so null survives a round trip.
     */
    private Integer channels;
    /**
     * Set only by deserialize and written as its ID.
     */
    private TimeZone timeZone;

    public CStringConnector() {
    }

    public CStringConnector(String host, int commandPort, int streamPort, String login, String password, Integer channels) {
        this.host = host;
        this.commandPort = commandPort;
        this.streamPort = streamPort;
        this.login = login;
        this.password = password;
        this.channels = channels;
    }

    @Override
    public String serialize() throws SerializeConnectorException {
        // Checked first, since setProperty would throw NullPointerException on a null host.
        if (host == null) {
            throw new SerializeConnectorException("Host is not set");
        }
        Properties properties = new Properties();
        properties.setProperty("host", host);
        properties.setProperty("commandPort", String.valueOf(commandPort));
        properties.setProperty("streamPort", String.valueOf(streamPort));
        properties.setProperty("login", login);
        properties.setProperty("password", password);
        if (channels != null) {
            properties.setProperty("channels", channels.toString());
        }
        if (timeZone != null) {
            properties.setProperty("timeZone", timeZone.getID());
        }
        // Text made by the inherited store from these properties.
        return store(properties);
    }

    @Override
    public void deserialize(String source) throws DeserializeConnectorException {
        Properties properties = new Properties();
        try {
            // A load or number error is wrapped together with the source text. A missing port
            // gives parseInt(null), which throws NumberFormatException.
            properties.load(new StringReader(source));
            commandPort = Integer.parseInt(properties.getProperty("commandPort"));
            streamPort = Integer.parseInt(properties.getProperty("streamPort"));
            String value = properties.getProperty("channels");
            // An absent key leaves null; "channels=8", for example, gives 8.
            channels = value == null ? null : Integer.valueOf(value);
        } catch (Exception e) {
            throw new DeserializeConnectorException("Invalid C-String connector: " + source, e);
        }
        // Read after the ports, so a text with bad ports fails with a cause and one without a host
        // fails with none.
        host = properties.getProperty("host");
        if (host == null) {
            throw new DeserializeConnectorException("Invalid C-String connector: " + source);
        }
        login = properties.getProperty("login", "");
        password = properties.getProperty("password", "");
        String zone = properties.getProperty("timeZone");
        // TimeZone.getTimeZone gives GMT for an ID it doesn't know instead of failing.
        timeZone = zone == null ? null : TimeZone.getTimeZone(zone);
    }

    public String getHost() {
        return host;
    }

    public int getCommandPort() {
        return commandPort;
    }

    public int getStreamPort() {
        return streamPort;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public Integer getChannels() {
        return channels;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }
}
