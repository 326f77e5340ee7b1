/*
 * Holds one DEVICE_MAP row: a fixed name plus a raster byte array that can be attached later, with
 * column names and the NAME length limit kept as constants.
 */
package ru.evvetro.cms.core.data.persistence;

public class DeviceMap extends Entity {
	public static final String TABLE_NAME = "DEVICE_MAP";
	
	public class Columns{
		public static final String ID = "ID";
		public static final String NAME = "NAME";
		public static final String RASTER = "RASTER";
	}
	
	public class SizeOfFields{
		public static final int NAME = 4000;
	}
	
	private final String name;
	private byte[] raster;

	public DeviceMap(int id, String name) {
		super(id);
		this.name = name;
	}

	/**
	 * Passes id -1, which marks a map not yet stored; raster stays null in the other constructors.
	 */
	public DeviceMap(String name, byte[] raster) {
		this(-1, name);
		this.raster = raster;
	}

	public DeviceMap(String name) {
		this(-1, name);
	}

	public String getName() {
		return name;
	}

	public byte[] getRaster() {
		return raster;
	}

	public void setRaster(byte[] raster) {
		this.raster = raster;
	}
}
