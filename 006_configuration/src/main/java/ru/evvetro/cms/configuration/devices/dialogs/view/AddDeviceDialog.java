/*
 * Device dialog for adding a device, which starts with both OK and test-connection buttons
 * disabled.
 */
package ru.evvetro.cms.configuration.devices.dialogs.view;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import ru.evvetro.cms.configuration.devices.dialogs.presenter.IDeviceDialogPresenter;

public class AddDeviceDialog extends AbstractDeviceDialog {

	public AddDeviceDialog(Shell parentShell, IDeviceDialogPresenter presenter) {
		super(parentShell, presenter);
	}
	
	@Override
	protected void configurationDialogArea(Composite parent) {
		// Deferred with asyncExec because the buttons are built only after this hook runs.
		parent.getDisplay().asyncExec(new Runnable() {			
			@Override
			public void run() {
				if (btnOk != null) {
					btnOk.setEnabled(false);
				}
				if (btnTestConnection != null) {
					btnTestConnection.setEnabled(false);
				}
			}
		});
	}

}
