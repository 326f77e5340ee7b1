/*
 * Describes one object placed on a device map as a DEVICE_MAP_OBJECT row. It ties a map id, a
 * device id and an optional channel to a position x, y, the values rx and ry and an angle. The
 * identity fields are final and only the geometry has setters, so an object can be moved or turned
 * in place, but changing its device or map needs a new instance. An id of -1 marks an object not
 * yet stored, which isPersisted checks.
 */
package ru.evvetro.cms.core.data.persistence;

public class DeviceMapObject extends Entity {
	public static final String TABLE_NAME = "DEVICE_MAP_OBJECT";
	
	public class Columns{
		public static final String ID = "ID";
		public static final String NAME = "NAME";
		public static final String DEVICE_MAP_ID = "DEVICE_MAP_ID";
		public static final String DEVICE_ID = "DEVICE_ID";
		public static final String CHANNEL_ID = "CHANNEL_ID";
		public static final String TYPE = "TYPE";
		public static final String X = "X";
		public static final String Y = "Y";
		public static final String RX = "RX";
		public static final String RY = "RY";
		public static final String ANGLE = "ANGLE";
	}
	
	public class SizeOfFields{
		public static final int NAME = 4000;
	}
	
	public static enum Type {
		CAMERA(0), REGISTRATOR(1);
		
		private int intValue;
		
		private Type(int intValue) {
			this.intValue = intValue;
		}
		
		public int getIntValue() {
			return intValue;
		}
		
		/**
		 * Turns a stored integer back into a constant; any value other than 0 or 1, for example 7,
		 * falls back to CAMERA instead of throwing.
		 */
		public static Type valueOf(int intValue) {
			switch (intValue) {
				case 0: return CAMERA;
				case 1: return REGISTRATOR;
				default: return CAMERA;
			}
		}
	}

	private final String name;
	private final int deviceMapId;
	private final int deviceId;
	/**
	 * Boxed so the channel can be null; the geometry fields below are boxed as well and can hold
	 * null.
	 */
	private final Integer channelId;
	private final Type type;
	private Double x;
	private Double y;
	private Double rx;
	private Double ry;
	private Integer angle;
	
	public DeviceMapObject(int id, String name, int deviceMapId, int deviceId, Integer channelId, Type type, Double x, Double y, Double rx, Double ry, Integer angle) {
		super(id);
		this.name = name;
		this.deviceMapId = deviceMapId;
		this.deviceId = deviceId;
		this.channelId = channelId;
		this.type = type;
		this.x = x;
		this.y = y;
		this.rx = rx;
		this.ry = ry;
		this.angle = angle;
	}
	
	/**
	 * Builds an unstored object by chaining to the full constructor with id -1.
	 */
	public DeviceMapObject(String name, int deviceMapId, int deviceId, Integer channelId, Type type, Double x, Double y, Double rx, Double ry, Integer angle) {
		this(-1, name, deviceMapId, deviceId, channelId, type, x, y, rx, ry, angle);
	}
	
	/**
	 * Returns true for every id except the -1 that the shorter constructor sets.
	 */
	public boolean isPersisted() {
		if (id == -1) {
			return false;
		}
		return true;
	}

	public String getName() {
		return name;
	}

	public int getDeviceMapId() {
		return deviceMapId;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public Integer getChannelId() {
		return channelId;
	}

	public Type getType() {
		return type;
	}
	
	public Double getX() {
		return x;
	}

	public Double getY() {
		return y;
	}

	public Double getRX() {
		return rx;
	}

	public Double getRY() {
		return ry;
	}
	
	public Integer getAngle() {
		return angle;
	}
	
	public void setX(Double x) {
		this.x = x;
	}

	public void setY(Double y) {
		this.y = y;
	}

	public void setRX(Double newRX) {
		this.rx = newRX;
	}

	public void setRY(Double newRY) {
		this.ry = newRY;
	}
	
	/**
	 * Takes a primitive int that is autoboxed, so unlike the other setters this one cannot set the
	 * angle back to null.
	 */
	public void setAngle(int newAngle) {
		this.angle = newAngle;	
	}

}
