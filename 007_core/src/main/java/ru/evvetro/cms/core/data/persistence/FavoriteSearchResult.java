/*
 * Keeps one saved search hit as a FAVORITE_SEARCH_RESULT row: device and channel ids, a span from
 * time to endTime as longs, three flags for DI, DO and MOTION, and an optional picture. Every
 * field except the picture is final, so an image can be attached after construction while the rest
 * stays fixed.
 */
package ru.evvetro.cms.core.data.persistence;

public class FavoriteSearchResult extends Entity {
	public static final String TABLE_NAME = "FAVORITE_SEARCH_RESULT";
	
	public class Columns{
		public static final String ID = "ID";
		public static final String DEVICE_ID = "DEVICE_ID";
		public static final String CHANNEL_ID = "CHANNEL_ID";
		public static final String TIME = "TIME";
		public static final String END_TIME = "END_TIME";
		public static final String DI = "DI";
		public static final String DO = "DO";
		public static final String MOTION = "MOTION";
		public static final String PICTURE = "PICTURE";
	}
	
	private final int deviceId;
	private final int channelId;
	private final long time;
	private final long endTime;
	private final boolean Di;
	private final boolean Do;
	private final boolean Motion;
	private byte[] picture;

	public FavoriteSearchResult(int id, int deviceId, int channelId, long time, long endTime, 
			boolean Di, boolean Do, boolean Motion, byte[] picture) {
		super(id);
		this.deviceId = deviceId;
		this.channelId = channelId;
		this.time = time;
		this.endTime = endTime;
		this.Di = Di;
		this.Do = Do;
		this.Motion = Motion;
		this.picture = picture;
	}
	
	/**
	 * Leaves picture null; setPicture can attach it later.
	 */
	public FavoriteSearchResult(int id, int deviceId, int channelId, long time, long endTime, 
			boolean Di, boolean Do, boolean Motion) {
		this(id, deviceId, channelId, time, endTime, Di, Do, Motion, null);
	}
	
	/**
	 * New result not yet stored, given id -1.
	 */
	public FavoriteSearchResult(int deviceId, int channelId, long time, long endTime, 
			boolean Di, boolean Do, boolean Motion, byte[] picture) {
		this(-1, deviceId, channelId, time, endTime, Di, Do, Motion, picture);
	}

	public int getDeviceId() {
		return deviceId;
	}

	public int getChannelId() {
		return channelId;
	}

	public long getTime() {
		return time;
	}

	public long getEndTime() {
		return endTime;
	}

	public boolean isDi() {
		return Di;
	}

	public boolean isDo() {
		return Do;
	}

	public boolean isMotion() {
		return Motion;
	}

	public byte[] getPicture() {
		return picture;
	}

	/**
	 * Keeps the caller's array reference, so later writes to that array show through getPicture.
	 */
	public void setPicture(byte[] picture) {
		this.picture = picture;
	}
}
