/*
 * Binds one slot of a preset to a device channel as a PRESETS_ITEMS row. The short constructor
 * gives both id and presetId the value -1, so the item belongs to no stored preset until
 * setPresetId assigns one.
 */
package ru.evvetro.cms.core.data.persistence;

public class PresetItem extends Entity {
	public static final String TABLE_NAME = "PRESETS_ITEMS";
	
	public class Columns{
		public static final String ID = "ID";
		public static final String PRESET_ID = "PRESET_ID";
		public static final String SLOT_ID = "SLOT_ID";
		public static final String DEVICE_ID = "DEVICE_ID";
		public static final String CHANNEL_ID = "CHANNEL_ID";
	}

	private int presetId;
	private int slotId;
	private int deviceId;
	private int channelId;
	
	public PresetItem(int id, int presetId, int slotId, int deviceId, int channelId) {
		super(id);
		this.presetId = presetId;
		this.slotId = slotId;
		this.deviceId = deviceId;
		this.channelId = channelId;
	}
	
	public PresetItem(int slotId, int deviceId, int channelId) {
		super(-1);
		this.presetId = -1;
		this.slotId = slotId;
		this.deviceId = deviceId;
		this.channelId = channelId;
	}

	public int getPresetId() {
		return presetId;
	}

	public void setPresetId(int presetId) {
		this.presetId = presetId;
	}
	
	public int getSlotId() {
		return slotId;
	}

	public void setSlotId(int slotId) {
		this.slotId = slotId;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}
	
	/**
	 * Copies only id, deviceId and channelId; presetId and slotId keep this item's current values,
	 * so an item copied from another preset stays in its own slot.
	 */
	public void set(PresetItem presetItem) {
		this.id = presetItem.id;
		this.deviceId = presetItem.deviceId;
		this.channelId = presetItem.channelId;
	}
}
