/*
 * Device dialog variant for a found device: it locks the vendor and model combos and installs the
 * connector GUI on the UI thread.
 */
package ru.evvetro.cms.search.dialog;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import ru.evvetro.cms.configuration.devices.dialogs.presenter.IDeviceDialogPresenter;
import ru.evvetro.cms.configuration.devices.dialogs.view.AbstractDeviceDialog;
import ru.evvetro.cms.core.connector.Connector;
import ru.evvetro.cms.core.interfaces.device.ConnectorGUI;

public class SearchDeviceDialog extends AbstractDeviceDialog {

	public SearchDeviceDialog(Shell parentShell, IDeviceDialogPresenter presenter) {
		super(parentShell, presenter);
	} // SearchDeviceDialog(.)
	
	protected void configurationDialogArea(Composite parent) {
		cvVendors.getCombo().setEnabled(false);
		cvModels.getCombo().setEnabled(false);
	}
	
	/**
	 * Queues the work with asyncExec, so setting the connector GUI, resizing the dialog and
	 * enabling the test button all happen on the display's UI thread after this call returns.
	 */
	public void configurationConnectorGUI(final ConnectorGUI connectoreGUI, final Connector connector) {
		getParentShell().getDisplay().asyncExec(new Runnable() {
			
			@Override
			public void run() {
				setConnectorGUI(connectoreGUI, connector);
				resizeDialog();
				btnTestConnection.setEnabled(true);
			}
		});
		
	}
	
	public void setModelsEnabled(boolean enabled) {
		cvModels.getCombo().setEnabled(enabled);
	}
	
}
