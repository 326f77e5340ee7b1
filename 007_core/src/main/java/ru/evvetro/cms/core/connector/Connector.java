package ru.evvetro.cms.core.connector;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Properties;

import ru.evvetro.cms.core.exceptions.connector.DeserializeConnectorException;
import ru.evvetro.cms.core.exceptions.connector.SerializeConnectorException;

/**
 * Connection parameters of a device. The device registry saves serialize()'s string
 * (DEVICE_REGISTRY_ENTRY.CONNECTOR), the driver's DeviceFactory.createConnector rebuilds it with deserialize.
 * Connectors are equal when their serialized forms are (DriversRegistry keys its devices by them).
 */
public abstract class Connector {

	public abstract String serialize() throws SerializeConnectorException;

	public abstract void deserialize(String source) throws DeserializeConnectorException;

	/** The properties as text, without the date comment line, so that equal connectors serialize equally. */
	protected static String store(Properties properties) throws SerializeConnectorException {
		StringWriter writer = new StringWriter();
		try {
			properties.store(writer, null);
		} catch (IOException e) {
			throw new SerializeConnectorException(e);
		}
		String text = writer.toString();
		// With a null comment, store writes only the date line before the properties; everything
		// after its first newline is kept.
		return text.substring(text.indexOf('\n') + 1);
	}

	private String key() {
		try {
			// The class name is part of the key, so connectors of different classes with equal
			// text are never equal.
			return getClass().getName() + ':' + serialize();
		} catch (SerializeConnectorException e) {
			// A connector that cannot serialize has no key: it equals only itself and hashes to 0.
			return null;
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof Connector)) {
			return false;
		}
		String key = key();
		return key != null && key.equals(((Connector) obj).key());
	}

	@Override
	public int hashCode() {
		String key = key();
		return key == null ? 0 : key.hashCode();
	}
}
