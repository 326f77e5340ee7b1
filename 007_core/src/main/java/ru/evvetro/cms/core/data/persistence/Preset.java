/*
 * Models a PRESETS row: a name and a slotLayoutId string together with the PresetItem rows that
 * belong to it. The items collection is held by reference, not copied.
 */
package ru.evvetro.cms.core.data.persistence;

import java.util.Collection;

public class Preset extends Entity{
	public static final String TABLE_NAME = "PRESETS";
	
	public class Columns{
		public static final String ID = "ID";
		public static final String NAME = "NAME";
		public static final String SLOT_LAYOUT_ID = "SLOT_LAYOUT_ID";
	}
	
	public class SizeOfFields{
		public static final int NAME = 255;
		public static final int SLOT_LAYOUT_ID = 255;
	}
	
	private String name;
	private String slotLayoutId;
	private Collection<PresetItem> presetItems;
	
	public Preset(Integer id, String name, String slotLayoutId, Collection<PresetItem> presetItems) {
		super(id);
		this.name = name;
		this.slotLayoutId = slotLayoutId;
		this.presetItems = presetItems;
	}

	public Preset(String name, String slotLayoutId, Collection<PresetItem> presetItems) {
		super(-1);
		this.name = name;
		this.slotLayoutId = slotLayoutId;
		this.presetItems = presetItems;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSlotLayoutId() {
		return slotLayoutId;
	}

	public void setSlotLayoutId(String slotLayoutId) {
		this.slotLayoutId = slotLayoutId;
	}
	
	public Collection<PresetItem> getPresetItems() {
		return presetItems;
	}

	public void setPresetItems(Collection<PresetItem> presetItems) {
		this.presetItems = presetItems;
	}
	
	/**
	 * Copies id as well, so this instance takes on the other preset's identity; afterwards both
	 * presets share one item collection.
	 */
	public void set(Preset preset) {
		this.id = preset.id;
		this.name = preset.name;
		this.slotLayoutId = preset.slotLayoutId;
		this.presetItems = preset.presetItems;
	}
}
