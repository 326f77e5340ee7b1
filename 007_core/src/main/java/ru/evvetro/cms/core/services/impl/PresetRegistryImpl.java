/*
 * Keeps presets in a JDBC-backed repository and notifies registered preset listeners after each
 * successful add, remove or rename. Each of these methods writes to the repository first and only
 * then calls the listeners, in the order they subscribed. A persistence exception skips
 * notification and is rewrapped in a service exception carrying a fixed message key. The class
 * also listens to the device registry: before a device is deleted it reports how many preset items
 * refer to that device, and after the deletion it reloads the repository.
 */
package ru.evvetro.cms.core.services.impl;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.data.persistence.Preset;
import ru.evvetro.cms.core.data.persistence.PresetItem;
import ru.evvetro.cms.core.data.services.Repercussion;
import ru.evvetro.cms.core.exceptions.persistence.InsertPersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.RemovePersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.SelectPersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.UpdatePersistenceException;
import ru.evvetro.cms.core.exceptions.service.preset.CanNotAddPresetException;
import ru.evvetro.cms.core.exceptions.service.preset.CanNotGetPresetException;
import ru.evvetro.cms.core.exceptions.service.preset.CanNotRemovePresetException;
import ru.evvetro.cms.core.exceptions.service.preset.CanNotUpdatePresetException;
import ru.evvetro.cms.core.persistence.InternalDBConnectionProxy;
import ru.evvetro.cms.core.persistence.repositories.PresetRepository;
import ru.evvetro.cms.core.persistence.repositories.jdbc.JdbcPresetRepository;
import ru.evvetro.cms.core.services.PresetRegistry;
import ru.evvetro.cms.core.services.devicesregistry.DevicesRegistryInternalListener;

/**
 * The preset registry implementation
 */
public class PresetRegistryImpl implements PresetRegistry, DevicesRegistryInternalListener {
	private static final String EXCEPTION_MESSAGE_ADD = "YOU_CAN_NOT_ADD_A_PRESET";
	private static final String EXCEPTION_MESSAGE_REMOVE = "NOT_DELETE_A_PRESET";
	private static final String EXCEPTION_MESSAGE_UPDATE = "YOU_CAN_NOT_UPDATE_A_PRESET";
	private static final String EXCEPTION_MESSAGE_GET = "IMPOSSIBLE_TO_GET_A_PRESET";

	/**
	 * Plain list, so the same listener can be added twice and is then notified twice; removal
	 * takes out one occurrence at a time.
	 */
	private final List<PresetListener> presetListeners = new ArrayList<PresetListener>();
	private PresetRepository presetRepository = null;

	public PresetRegistryImpl() throws ClassNotFoundException, SQLException {
		// Errors while obtaining the shared connection propagate from the constructor, so no
		// instance exists without a repository.
		presetRepository = new JdbcPresetRepository(InternalDBConnectionProxy.getConnection());
	}

	/**
	 * Adds the preset and informs the listeners about it
	 */
	@Override
	public void add(final Preset preset) throws CanNotAddPresetException {
		try {
			presetRepository.insert(preset);

			for (PresetListener presetListener : presetListeners){
				presetListener.addedPreset(preset);
			}
		} catch (InsertPersistenceException e) {
			throw new CanNotAddPresetException(EXCEPTION_MESSAGE_ADD, e);
		}
	}

	/**
	 * Removes the preset and informs the subscribed object about it
	 */
	@Override
	public void remove(final Preset preset) throws CanNotRemovePresetException {
		try {
			presetRepository.remove(preset);

			for (PresetListener presetListener : presetListeners) {
				presetListener.deletePreset(preset);
			}
		} catch (RemovePersistenceException e) {
			throw new CanNotRemovePresetException(EXCEPTION_MESSAGE_REMOVE, e);
		}
	}

	/**
	 * Returns the renamed preset and informs the subscribed
	 * objects about it
	 */
	@Override
	public Preset renamePreset(final Preset preset, final String name) throws CanNotUpdatePresetException {
		// The name is set on the caller's object before the update, so it keeps the new name even
		// when the update fails.
		preset.setName(name);
		try {
			final Preset p = presetRepository.update(preset);

			for (PresetListener presetListener : presetListeners) {
				// Listeners receive the object returned by the repository, not the argument.
				presetListener.changedPreset(p);
			}

			return p;
		} catch (UpdatePersistenceException e) {
			throw new CanNotUpdatePresetException(EXCEPTION_MESSAGE_UPDATE, e);
		}
	}


	/**
	 * Returns all presets
	 */
	@Override
	public Collection<Preset> getAll() throws CanNotGetPresetException {
		try {
			return presetRepository.getAll();
		} catch (SelectPersistenceException e) {
			throw new CanNotGetPresetException(EXCEPTION_MESSAGE_GET, e);
		}
	}

	/**
	 * A point of subscription to receive messages about changes in this class.
	 */
	public void addPresetListener(final PresetListener presetListener) {
		presetListeners.add(presetListener);
	}

	/**
	 * Cancel subscription to messages on the amendment to this class.
	 */
	public void removePresetListener(final PresetListener presetListener) {
		presetListeners.remove(presetListener);
	}
	

	/**
	 * Returns a message only when at least one preset item refers to the device being deleted. It
	 * returns null in three cases: no preset refers to the device, the select fails, or a preset
	 * with an uninitialized item collection is reached, even if earlier presets matched.
	 */
	@Override
	public Repercussion askDelete(DeviceRegistryEntry deviceRegistryEntry) {
		try {
			String message = new String();
			for (Preset preset : presetRepository.getAll()) {
				Collection<PresetItem> presetItems = preset.getPresetItems();
				if (presetItems == null) {
					/*
					 *  Collection isn't intialized in case no one view preset before.
					 *  Collection is lazy initialized.
					 *  See ru.evvetro.cms.core.data.persistence.Preset.getPresetItems()
					 */
					return null;
				}
				int countPresetItem = 0;
				for (PresetItem item: presetItems) {
					if(deviceRegistryEntry.getId() == item.getDeviceId()) {
						countPresetItem++;
					}
				}
				if (countPresetItem > 0) {
					// For example, two matching items in preset "A" add "2 item(s) will be deleted
					// from preset A". Messages for several presets are concatenated with no
					// separator.
					message += countPresetItem + " item(s) will be deleted from preset " + preset.getName();
				}
			}
			if(!message.isEmpty()) {
				return new Repercussion(message);
			}
		} catch (SelectPersistenceException e) {
			return null;
		}
		return null;
	}

	/**
	 * Adding or updating a device has no effect on presets, so both hooks are empty.
	 */
	@Override
	public void notifyAdd(DeviceRegistryEntry deviceRegistryEntry) {}

	@Override
	public void notifyUpdate(DeviceRegistryEntry deviceEntry) {}

	@Override
	public void notifyDelete(DeviceRegistryEntry deviceRegistryEntry) {
		// Runs after the device is gone, so later reads reflect whatever the repository now holds.
		presetRepository.reloadRepository();
	}
}
