package ru.evvetro.cms.core.interfaces.device;

import java.util.TimeZone;

import ru.evvetro.cms.core.exceptions.DeviceException;

public interface Device extends StateProvider {
	
	/**
	 * This method must always be able to determine if the Device was disconnected
	 * and reconnect it in this case.
	 */
	void connect() throws DeviceException;

	/**
	 * @return true if the ping command has succeeded.
	 */
	boolean ping();
	
	/**
	 * Checks if the device is pinging. 
	 * @return false if there was no ping command yet after the last connect to the Device.
	 */
	public boolean isPinging();

	void disconnect();

	/** Time zone of the device's clock; by default the device keeps local time. */
	default void setTimeZone(TimeZone timeZone) {
	}

	/**
	 * Default reports the JVM default zone, consistent with the no-op setTimeZone.
	 */
	default TimeZone getDvrTimeZone() {
		return TimeZone.getDefault();
	}

	/**
	 * Default is identity, e.g. 1000 in gives 1000 out; override together with fromDVRTime to keep
	 * them inverse.
	 */
	default long toDVRTime(long utcTime) {
		return utcTime;
	}

	default long fromDVRTime(long dvrTime) {
		return dvrTime;
	}

	/** Called by a live channel that failed to read its stream. */
	default void liveChannelReadError(Exception e) {
	}
}
