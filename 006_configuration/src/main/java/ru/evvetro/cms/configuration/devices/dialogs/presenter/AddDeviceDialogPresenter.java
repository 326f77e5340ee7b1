/*
 * Drives the add device dialog as a cascade. Choosing a vendor lists its models, choosing a model
 * narrows the drivers to those that support it, and choosing a driver narrows the models and
 * installs that driver's connector editor. Each list starts with the unknown entry, which stands
 * for no restriction.
 */
package ru.evvetro.cms.configuration.devices.dialogs.presenter;

import ru.evvetro.cms.core.data.drivers.Driver;
import ru.evvetro.cms.core.data.drivers.Model;

public class AddDeviceDialogPresenter extends AbstractDeviceDialogPresenter {

	@Override
	public void selectedVendor(String vendor) {
		selectedVendor = vendor;
		models.clear();
		// Choosing a vendor clears the driver and model and points the view at the unknown model,
		// so selection restarts from the top.
		models.add(unknownModel);
		models.addAll(driversRegistry.getModels(selectedVendor));
		abstractDeviceDialog.setModels(models);
		selectedDriver = null;
		selectedModel = null;
		abstractDeviceDialog.selectModel(unknownModel);
	}

	@Override
	public void selectedModel(Model model) {
		// Reselecting the current model returns early without rebuilding the driver list.
		if (model.equals(selectedModel)) {
			return;
		}
		selectedModel = model;
		fillDriversByModel(model);
		if (model.equals(unknownModel)) {
			// Index 0 is the unknown driver added by fillDriversByModel and index 1 is the first
			// real driver. For a model supported by drivers A and B, the list is [unknown, A, B]
			// and A is selected.
			abstractDeviceDialog.selectDriver(drivers.get(0));
		} else if (drivers.size() > 0) {
			if (selectedModel == null) {
				abstractDeviceDialog.selectDriver(selectedDriver);
			} else {
				abstractDeviceDialog.selectDriver(drivers.get(1));
			}
		}

		if (connectorGUI != null) {
			connectorGUI.setModel(model.getName());
			abstractDeviceDialog.hideErrorMessage();
		}

	}

	@Override
	public void selectedDriver(Driver driver) {
		if (driver.equals(selectedDriver)) {
			return;
		}
		selectedDriver = driver;
		fillModelsByDriver(driver);
		abstractDeviceDialog.selectModel(selectedModel);
		showConnectorGUI(driver);

	}

	@Override
	public void fillDialog() {
		vendors.clear();
		vendors.addAll(driversRegistry.getVendors());
		if (vendors.size() > 0) {
			abstractDeviceDialog.setVendors(vendors);
			// выбираем первое значение
			selectedVendor = vendors.get(0);
			abstractDeviceDialog.selectVendor(selectedVendor);
		}
	}

	/**
	 * With the unknown model, every driver of the vendor is listed; otherwise only drivers that
	 * report the model as supported are listed.
	 */
	private void fillDriversByModel(Model model) {
		drivers.clear();
		drivers.add(unknownDriver);

		if (!model.equals(unknownModel)) {
			for (Driver driver : driversRegistry.getDrivers(selectedVendor)) {
				if (driver.hasModel(model)) {
					drivers.add(driver);
				}
			}
		} else {
			drivers.addAll(driversRegistry.getDrivers(selectedVendor));
		}

		abstractDeviceDialog.setDrivers(drivers);
	}

	private void fillModelsByDriver(Driver driver) {
		models.clear();
		models.add(unknownModel);
		if (driver.equals(unknownDriver)) {
			for (Model model : driversRegistry.getModels(selectedVendor)) {
				if (!models.contains(model)) {
					models.add(model);
				}
			}
		} else {
			for (Model model : driver.getSupportedModels()) {
				if (!models.contains(model)) {
					models.add(model);
				}
			}
		}
		abstractDeviceDialog.setModels(models);
	}

	private void showConnectorGUI(Driver driver) {
		abstractDeviceDialog.clearConnector();
		connectorGUI = null;
		// Without a real driver there is nothing to configure, so both buttons are disabled and
		// connectorGUI stays null. For a real driver, selectedModel must already be set, since its
		// name is passed to createGUI.
		if (driver.equals(unknownDriver)) {
			abstractDeviceDialog.setEnabledButtonOk(false);
			abstractDeviceDialog.setEnabledButtonCheckConnection(false);
		} else {
			connectorGUI = driver.getDeviceFactory().createGUI(null,
					selectedModel.getName());
			abstractDeviceDialog.setConnectorGUI(connectorGUI, null);
			abstractDeviceDialog.hideErrorMessage();
			abstractDeviceDialog.setEnabledButtonOk(true);
			abstractDeviceDialog.setEnabledButtonCheckConnection(true);
		}
	}
}
