/*
 * Operations a device dialog view calls on its presenter as the user selects items and presses
 * buttons.
 */
package ru.evvetro.cms.configuration.devices.dialogs.presenter;

import ru.evvetro.cms.configuration.devices.dialogs.view.AbstractDeviceDialog;
import ru.evvetro.cms.core.data.drivers.Driver;
import ru.evvetro.cms.core.data.drivers.Model;

public interface IDeviceDialogPresenter {

	void setAbstractDeviceDialog(AbstractDeviceDialog abstractDeviceDialog);

	void selectedVendor(String vendor);

	void selectedModel(Model model);

	void selectedDriver(Driver driver);

	void fillDialog();

	void checkConnection();

	/**
	 * Returns true only when the input is accepted.
	 */
	boolean okPressed(String device);

}
