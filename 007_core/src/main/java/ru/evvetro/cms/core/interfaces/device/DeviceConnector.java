/*
 * Contract for connection settings that round-trip through a string via fromString and
 * toStringRepresentation and are edited in an SWT Composite.
 */
package ru.evvetro.cms.core.interfaces.device;

import org.eclipse.swt.widgets.Composite;

public interface DeviceConnector {
	public void fromString(String serialized);
	public String toStringRepresentation();
	public Composite createGUI(Composite parent);
	public void setParametersFromGUI(Composite gui);
	public void setModel(String model);
}
