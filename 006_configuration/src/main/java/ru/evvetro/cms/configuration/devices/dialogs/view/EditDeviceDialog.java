/*
 * Device dialog for editing a device, where vendor, model and driver are locked and only the name
 * and connector settings can change.
 */
package ru.evvetro.cms.configuration.devices.dialogs.view;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import ru.evvetro.cms.configuration.devices.dialogs.presenter.IDeviceDialogPresenter;
import ru.evvetro.cms.core.connector.Connector;
import ru.evvetro.cms.core.interfaces.device.ConnectorGUI;

public class EditDeviceDialog extends AbstractDeviceDialog {

	public EditDeviceDialog(Shell parentShell, IDeviceDialogPresenter presenter) {
		super(parentShell, presenter);
	}

	@Override
	protected void configurationDialogArea(Composite parent) {
		cvVendors.getCombo().setEnabled(false);
		cvModels.getCombo().setEnabled(false);
		cvDrivers.getCombo().setEnabled(false);
	}
	
	/**
	 * Deferred with asyncExec so the connector area exists before the GUI is placed in it; the
	 * extra resizeDialog repeats the pack that setConnectorGUI already does.
	 */
	public void configurationConnectorGUI(final ConnectorGUI connectoreGUI,	final Connector connector) {
		getParentShell().getDisplay().asyncExec(new Runnable() {			
			@Override
			public void run() {
				setConnectorGUI(connectoreGUI, connector);
				resizeDialog();
			}
		});
	}

}
