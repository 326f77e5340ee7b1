/*
 * An in-memory PresetRegistry singleton that builds one sample preset for each liveview slot
 * layout when it is constructed. add, remove and the listener methods do nothing, renamePreset
 * returns null, and getAll returns a copy of the built presets.
 */
package ru.evvetro.cms.liveview.title;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.evvetro.cms.core.data.SlotLayout;
import ru.evvetro.cms.core.data.persistence.Preset;
import ru.evvetro.cms.core.data.persistence.PresetItem;
import ru.evvetro.cms.core.exceptions.service.preset.CanNotAddPresetException;
import ru.evvetro.cms.core.exceptions.service.preset.CanNotGetPresetException;
import ru.evvetro.cms.core.exceptions.service.preset.CanNotRemovePresetException;
import ru.evvetro.cms.core.exceptions.service.preset.CanNotUpdatePresetException;
import ru.evvetro.cms.core.exceptions.service.slotlayout.CanNotGetSlotLayoutException;
import ru.evvetro.cms.core.services.PresetRegistry;
import ru.evvetro.cms.core.services.SlotLayoutRegistry;
import ru.evvetro.cms.liveview.Activator;

@Deprecated
public class MockPresetsRegistry implements PresetRegistry {
	
	/**
	 * Created on the first getInstance call, whose constructor reads the layout registry from
	 * Activator, so that registry must be available by then.
	 */
	private static MockPresetsRegistry instance;
	
	Collection<Preset> presets = new ArrayList<Preset>();
	
	public static MockPresetsRegistry getInstance() {
		if (instance == null) 
			instance = new MockPresetsRegistry();
		return instance;
	}
	
	private MockPresetsRegistry() {
		SlotLayoutRegistry layoutRegistry = Activator.getSlotLayoutRegistry();
		
		try {
			List<SlotLayout> allForLiveview = layoutRegistry.getAllForLiveview();
			
			// Preset IDs start at 1 and increase per layout, while item IDs restart at 1 inside
			// each preset.
			int presetId = 1;
			
			for(SlotLayout layout : allForLiveview) {
				int itemId = 1;
				int deviceId = 1;
				int channelId = 0;
				
				Collection<PresetItem> presetItems = new ArrayList<PresetItem>();
				
				int n = layout.getSlotsCount();
				// fill every second slot
				for (int i = 0; i < n; i++) {
					// Example: a 5-slot layout gets items 1, 2 and 3 in slots 0, 2 and 4, all with
					// device 1 and channel 0.
					if (i % 2 == 0)
						presetItems.add(new PresetItem(itemId++, presetId,  i, deviceId, channelId));
				}
				
				Preset preset = new Preset(presetId, "Preset #" + presetId, layout.getID(), presetItems);
				
				presets.add(preset);
				
				presetId++;
			}
		} catch (CanNotGetSlotLayoutException e) {			
			e.printStackTrace();
		}
	}

	@Override
	public void add(Preset preset) throws CanNotAddPresetException { }

	@Override
	public void remove(Preset preset) throws CanNotRemovePresetException { }
	
	@Override
	public Preset renamePreset(Preset preset, String name)
			throws CanNotUpdatePresetException {
		return null;
	}

	@Override
	public Collection<Preset> getAll() throws CanNotGetPresetException {
		// Returns a new list so callers can't change the registry's own collection.
		return new ArrayList<Preset>(presets);
	}

	@Override
	public void addPresetListener(PresetListener presetListener) {}

	@Override
	public void removePresetListener(PresetListener presetListener) {}
}
