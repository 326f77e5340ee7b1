package ru.evvetro.cms.drivers.protocol.nipp;

import ru.evvetro.cms.drivers.protocol.nipp.data.MonthlyProfile;
import ru.evvetro.cms.drivers.protocol.nipp.data.ProfileDigest;

/**
 * Contains information about the recording status for a fixed period of time.
 */
public final class MonthlyProfileData {
	
	private final ProfileDigest profileDigest;
	private final MonthlyProfile[] camerasMonthlyProfiles;
	
	
	public MonthlyProfileData(final ProfileDigest profileDigest, final MonthlyProfile[] channelsMonthlyProfiles) {
	
		assert profileDigest != null;
		assert channelsMonthlyProfiles != null;
		
		this.profileDigest = profileDigest;
		this.camerasMonthlyProfiles = channelsMonthlyProfiles;
	}
	
	
	public final ProfileDigest getProfileDigest() {
		
		return profileDigest;
	}
	
	
	/**
	 * Returns the held array itself, and any slot in it may be null.
	 */
	public final MonthlyProfile[] getCamerasMonthlyProfiles() {
		
		return camerasMonthlyProfiles;
	}
	
	
	/**
	 * The covered period comes from the digest, not from the per-port profiles.
	 */
	public long getStartTime() {
		
		return profileDigest.getStartTime();
	}
	
	
	public long getEndTime() {
		
		return profileDigest.getEndTime();
	}
	
	
	/**
	 * '''Note.''' The profile for a specified port can be <tt>null</tt>!
	 */
	public boolean doesRecordingExist(final int portId, final int day, final int hour, final int min) {
		
		assert camerasMonthlyProfiles != null;
		
		// Port ids are 0-based (see Camera.getPortId) and index the profile array directly.
		// Out-of-range ids throw rather than return false.
		if ((portId < 0) || (portId >= camerasMonthlyProfiles.length)) {
			throw new IllegalArgumentException("invalid channel");
		}
		MonthlyProfile channelProfile = camerasMonthlyProfiles[portId];
		// A null slot means the port has no recording, so the answer is false without delegating.
		if (channelProfile == null) {
			return false;
		}
		return channelProfile.doesRecordingExist(day, hour, min);
	}
	
	
	/**
	 * Counts array slots, including ports whose profile is null.
	 */
	public int getNumberOfCameras() {
		
		return camerasMonthlyProfiles.length;
	}
	
	
	/**
	 * Retrieves monthly profile for a specified port contained in a Profile Message.
	 *
	 * @param portId identifier of port for which the profile is needed
	 * @return a {@link MonthlyProfile} instance for a specified port or <tt>null</tt>
	 * if there is no recording for that port.
	 * @throws IllegalArgumentException if an invalid channel specified
	 */
	public final MonthlyProfile getMonthlyProfile(final int portId) {
		
		assert camerasMonthlyProfiles != null;
		
		if ((portId < 0) || (portId >= camerasMonthlyProfiles.length)) {
			throw new IllegalArgumentException("invalid channel");
		}
		return camerasMonthlyProfiles[portId];
	}
}
