/*
 * Fills the edit device dialog from a stored registry entry and keeps it fixed. Each of the
 * vendor, driver and model lists holds only the stored value, and the selection callbacks do
 * nothing. The stored serialized connector is rebuilt into a connector and loaded into the
 * driver's connector editor.
 */
package ru.evvetro.cms.configuration.devices.dialogs.presenter;

import ru.evvetro.cms.configuration.devices.dialogs.view.EditDeviceDialog;
import ru.evvetro.cms.core.connector.Connector;
import ru.evvetro.cms.core.data.drivers.Driver;
import ru.evvetro.cms.core.data.drivers.Model;
import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;

public class EditDeviceDialogPresenter extends AbstractDeviceDialogPresenter {

	private DeviceRegistryEntry deviceRegistryEntry = null;

	public EditDeviceDialogPresenter(DeviceRegistryEntry deviceRegistryEntry) {
		this.deviceRegistryEntry = deviceRegistryEntry;
	}

	@Override
	public void selectedVendor(String vendor) {
		// не используется.
	}

	@Override
	public void selectedModel(Model model) {
		// не используется.
	}

	@Override
	public void selectedDriver(Driver driver) {
		// не используется.
	}

	@Override
	public void fillDialog() {
		abstractDeviceDialog.setDeviceName(deviceRegistryEntry.getName());
		final Driver driver = driversRegistry.getDriver(deviceRegistryEntry
				.getDriver());

		selectedVendor = driver.getVendor();
		vendors.add(selectedVendor);
		abstractDeviceDialog.setVendors(vendors);
		abstractDeviceDialog.selectVendor(selectedVendor);

		selectedDriver = driver;
		drivers.add(selectedDriver);
		abstractDeviceDialog.setDrivers(drivers);
		abstractDeviceDialog.selectDriver(selectedDriver);

		// The stored model is matched by exact name among the driver's supported models. A name
		// the driver does not list falls back to the unknown model.
		Model model = getModel(driver, deviceRegistryEntry
				.getModel());
		if (model == null) {
			model = unknownModel;
		}

		selectedModel = model;
		models.add(selectedModel);
		abstractDeviceDialog.setModels(models);
		abstractDeviceDialog.selectModel(selectedModel);

		// Only the edit view accepts a preloaded connector, so the editor is created from the
		// stored connector rather than from a model name.
		if (abstractDeviceDialog instanceof EditDeviceDialog) {
			Connector connector = driver.getDeviceFactory().createConnector(
					deviceRegistryEntry.getConnector());
			connectorGUI = driver.getDeviceFactory().createGUI(
					connector, null);
			((EditDeviceDialog) abstractDeviceDialog).configurationConnectorGUI(
					connectorGUI, connector);
		}
	}

	private Model getModel(Driver driver, String modelName) {
		for (Model supportedModel : driver.getSupportedModels()) {
			if (modelName.equals(supportedModel.getName())) {
				return supportedModel;
			}
		}
		return null;
	}

	@Override
	protected boolean checkDeviceName(String name) {
		// Keeping the exact original name, including its case, skips the duplicate check, which
		// would otherwise find this very entry.
		if (deviceRegistryEntry.getName().equals(name)) {
			return true;
		}
		return super.checkDeviceName(name);
	}
}
