/*
 * Device connector that keeps its connection settings in a Properties object, recording the model
 * name and converting the settings to and from properties-format text; its GUI methods build
 * nothing.
 */
package ru.evvetro.cms.drivers.common.jescamera.connector;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;

import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.core.interfaces.device.DeviceConnector;

public class JESDeviceConnector implements DeviceConnector {
	
	private Properties parameters = new Properties(); 
	
	public JESDeviceConnector() {
	}

	@Override
	public void setModel(String modelName) {
		parameters.setProperty("MODEL_NAME", modelName);
	}

	@Override
	public void setParametersFromGUI(Composite parent) {
	}

	@Override
	public Composite createGUI(Composite composite) {
		return null;
	}

	@Override
	public void fromString(String source) {
		try {
			// Loading adds to or overwrites existing entries, so keys absent from source are kept.
			parameters.load(new StringReader(source));
		} catch (IOException e) {
			new RuntimeException("Couldn't load to string");
		}
	}

	@Override
	public String toStringRepresentation() {
		StringWriter writer = new StringWriter();
		try {
			// With a null comment no comment line of its own is written before the entries.
			parameters.store(writer, null);
		} catch (Exception e) {
			new RuntimeException("Couldn't store to string");
		}
		return writer.getBuffer().toString();
	}

}
