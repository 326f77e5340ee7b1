/*
 * Contract for an SWT form that edits a Connector: it builds its widgets under a parent Composite,
 * can be filled from a Connector, model or search result, and validate reports bad input by
 * throwing ValidationFailedException.
 */
package ru.evvetro.cms.core.interfaces.device;

import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.core.connector.Connector;
import ru.evvetro.cms.core.data.DeviceSearchResult;
import ru.evvetro.cms.core.exceptions.base.ValidationFailedException;

public interface ConnectorGUI {
	Composite createComposite(Composite parent);
	void validate() throws ValidationFailedException;
	Connector getConnector(String model);
	void setConnector(Connector connector);
	
	void setModel(String model);
	void setSearchResult(DeviceSearchResult searchResult);
}
