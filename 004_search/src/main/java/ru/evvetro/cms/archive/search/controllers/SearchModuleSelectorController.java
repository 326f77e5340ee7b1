/*
 * Runs the dialog for picking an archive search module. It fills the dialog with device names from
 * the playback provider registry. When a device is selected, it loads that device's module
 * factories and shows their names. On OK, it builds a module from the chosen factory and wraps it
 * in SASMWrapper. The devices and searchModuleFactories fields connect the dialog's indexes to
 * real objects, so the device list must be loaded before notify and notify must run before the
 * module index is used.
 */
package ru.evvetro.cms.archive.search.controllers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.archive.search.Activator;
import ru.evvetro.cms.archive.search.dialogs.DeviceSelectionListener;
import ru.evvetro.cms.archive.search.dialogs.MDSearchModuleSelector;
import ru.evvetro.cms.archive.search.dialogs.SearchModulesConsumer;
import ru.evvetro.cms.archive.search.modules.SASMWrapper;
import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.exceptions.service.devicesregistry.CanNotGetDeviceException;
import ru.evvetro.cms.core.interfaces.playback.ArchiveSearchModule;
import ru.evvetro.cms.core.interfaces.playback.ArchiveSearchModuleFactory;
import ru.evvetro.cms.core.interfaces.playback.PlaybackProvider;

public class SearchModuleSelectorController implements DeviceSelectionListener {
	
	private static Logger logger = LoggerFactory.getLogger(SearchModuleSelectorController.class);

	/**
	 * A copy of the registry's entries, kept in the same order as the names given to the dialog,
	 * so the id passed to notify indexes this list.
	 */
	private List<DeviceRegistryEntry> devices;
	/**
	 * Factories of the most recently selected device. The dialog's module index refers to
	 * positions in this array.
	 */
	private ArchiveSearchModuleFactory[] searchModuleFactories;

	public ArchiveSearchModule openSelectModuleDialog(Shell parent) {
		List<String> devicesNames = Collections.emptyList();
		try {
			devicesNames = getDevicesNames();
		} catch (CanNotGetDeviceException e) {
			logger.error("An error occurred while fetching playback providers");
			// A registry failure gives null, just as a cancelled dialog does.
			return null;
		}
		MDSearchModuleSelector dialog = new MDSearchModuleSelector(parent);
		dialog.setDeviceNames(devicesNames);
		dialog.setDeviceSelectionListener(this);
		if(dialog.open() == Dialog.OK){
			// The index is resolved against the factories loaded by the last notify call.
			return new SASMWrapper(searchModuleFactories[dialog.getModuleIndex()].createModule());
		}
		return null;
	}

	private List<String> getDevicesNames() throws CanNotGetDeviceException{
		devices = new ArrayList<DeviceRegistryEntry>(Activator.getPlaybackProviderRegistry().getAll());
		List<String> devicesNames = new ArrayList<String>(devices.size());
		for (DeviceRegistryEntry deviceEntry : devices) {
			devicesNames.add(deviceEntry.toString());
		}
		return devicesNames;
	}

	@Override
	public void notify(int id, SearchModulesConsumer consumer) {
		// An id of -1 means no device is selected, so the module list shown is left as it is.
		if (id == -1) {
			return;
		}
		// The names are cleared first, so if the device yields no factories or cannot be fetched,
		// the dialog shows no modules.
		consumer.removeSearchModulesNames();		
		try {
			// id indexes the devices list built by getDevicesNames. A CanNotGetDeviceException is
			// logged, and the names stay cleared.
			PlaybackProvider device = (PlaybackProvider) Activator.getPlaybackProviderRegistry().getDevice(devices.get(id));
			searchModuleFactories = device.getSearchModuleFactories();
			if (searchModuleFactories != null) {
				consumer.setSearchModulesNames(getSearchModulesNames());				
			}
		} catch (CanNotGetDeviceException e) {
			logger.error("notify failed", e);
		}
	}

	private String [] getSearchModulesNames() {
		// Names are kept in factory order, so a selected name's index maps straight back to its
		// factory.
		String [] searchModulesNames = new String [searchModuleFactories.length];
		for (int i = 0; i < searchModuleFactories.length; i++) {
			searchModulesNames[i] =  searchModuleFactories[i].getName();
		}
		return searchModulesNames;
	}
}
