/*
 * Fills a device dialog from one found device. fillDialog offers the vendors of the device's
 * candidate drivers, and shows either the reported model or an editable model list when the model
 * is unknown. It then selects the first driver, with a connector built from the search result.
 * Later driver choices rebuild the connector GUI from the chosen driver and model and give it the
 * same search result.
 */
package ru.evvetro.cms.search.dialog;

import ru.evvetro.cms.configuration.devices.dialogs.presenter.AbstractDeviceDialogPresenter;
import ru.evvetro.cms.core.connector.Connector;
import ru.evvetro.cms.core.data.drivers.Driver;
import ru.evvetro.cms.core.data.drivers.Model;
import ru.evvetro.cms.search.view.FoundDevice;

public class SearchDeviceDialogPresenter extends AbstractDeviceDialogPresenter {
	

	private FoundDevice foundDevice = null;
	
	
	/**
	 * Skips creating the connector GUI on the first driver selection; fillDialog sets it up itself.
	 */
	private boolean isFirst = true;
	
	public SearchDeviceDialogPresenter(FoundDevice foundDevice) {
		this.foundDevice = foundDevice;
	} // SearchDeviceDialogPresenter()
	
	public void selectedVendor(String vendor) {
		selectedVendor = vendor;
	}
	
	public void selectedModel(Model model) {
		selectedModel = model;
	}
	
	/**
	 * On every selection the old connector is cleared and the vendor follows the driver. A newly
	 * made GUI gets a null connector and the selected model's name, then takes its settings from
	 * the search result.
	 */
	public void selectedDriver(Driver driver) {
		selectedDriver = driver;

		abstractDeviceDialog.clearConnector();
		
		abstractDeviceDialog.selectVendor(driver.getVendor());
		
		if (!isFirst) {
			connectorGUI = driver.getDeviceFactory().createGUI(null, selectedModel.getName());
			abstractDeviceDialog.setConnectorGUI(connectorGUI, null);
			connectorGUI.setSearchResult(foundDevice.getSearchResult());
			abstractDeviceDialog.setEnabledButtonOk(true);
			abstractDeviceDialog.setEnabledButtonCheckConnection(true);						
		} else {
            isFirst = false;
		}

		
		// When the device did not report its model, the list becomes the unknown model followed by
		// this driver's supported models, with the unknown entry preselected.
		if (foundDevice.getSearchResult().getModel().equals(unknownModel.getName())){
			models.clear();
			models.add(unknownModel);
			for (Model model: driver.getSupportedModels()){
				models.add(model);
			}
			abstractDeviceDialog.setModels(models);
			abstractDeviceDialog.selectModel(unknownModel);
		}
		
	} // selectedDriver(.)
	
	public void fillDialog() {
		vendors.clear();
		
		// Collects each vendor once; for example, drivers of vendors X, X and Y give the list X,
		// Y.
		for (Driver driver : foundDevice.getDrivers())
			if (vendors.indexOf(driver.getVendor()) == -1)
				vendors.add(driver.getVendor());

		abstractDeviceDialog.setVendors(vendors);
		

		models.clear();
		String model = foundDevice.getSearchResult().getModel();
		
		// An unknown model leaves the list empty and only enables the combo; the list is filled
		// when a driver is selected.
		if (model.equals(unknownModel.getName())){
			if (abstractDeviceDialog instanceof SearchDeviceDialog) {
				((SearchDeviceDialog)abstractDeviceDialog).setModelsEnabled(true);
			}
		} else {
			ModelForDialog modelForDialog = new ModelForDialog(foundDevice.getSearchResult().getModel());
			models.add(modelForDialog);
			abstractDeviceDialog.setModels(models);
			abstractDeviceDialog.selectModel(modelForDialog);
		}

		drivers.clear();
		drivers.addAll(foundDevice.getDrivers());
		abstractDeviceDialog.setDrivers(drivers);
		// With no candidate drivers, nothing is selected and no connector GUI is made.
		if (drivers.size() > 0) {
			Driver driver = drivers.get(0);
			abstractDeviceDialog.selectDriver(drivers.get(0));
			
			if (abstractDeviceDialog instanceof SearchDeviceDialog) {
				Connector connector = driver.getDeviceFactory().searchResultToConnector(foundDevice.getSearchResult());
				connectorGUI = driver.getDeviceFactory().createGUI(connector, null);
				((SearchDeviceDialog)abstractDeviceDialog).configurationConnectorGUI(connectorGUI, connector);
			}
		}
	} // fillDialog(.)
	
    /**
     * Wraps a bare model name as a Model, so the reported name can be shown and selected in the
     * list.
     */
    public class ModelForDialog extends Model {
    	
    	public ModelForDialog(String name) {
    		setName(name);
    	} // ModelForDialog(String name)
    	
    } // ModelForDialog class
	
}
