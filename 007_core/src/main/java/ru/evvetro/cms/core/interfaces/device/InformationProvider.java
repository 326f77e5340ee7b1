/*
 * Shows information in an SWT Composite and exports the same information to a file.
 */
package ru.evvetro.cms.core.interfaces.device;

import java.io.File;

import org.eclipse.swt.widgets.Composite;

public interface InformationProvider {
	Composite informationUI(Composite parent);
	
	void exportToFile(File file);
}
