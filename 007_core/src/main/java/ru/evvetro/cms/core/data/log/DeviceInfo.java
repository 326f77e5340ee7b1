/*
 * Log snapshot of a device: its fixed connection state, the states of its hard disks and the
 * ChannelInfo entries for its channels.
 */
package ru.evvetro.cms.core.data.log;

public class DeviceInfo {
	private final LogDeviceState state;
	private HDDState[] hddStates;
	private ChannelInfo[] loggedChannels;
	
	public DeviceInfo(LogDeviceState state) {
		this.state = state;
	}

	public LogDeviceState getState() {
		return state;
	}
	
	public void setHDDStates(HDDState[] hddStates) {
		this.hddStates = hddStates;
	}

	public HDDState[] getHDDStates() {
		return hddStates;
	}

	public void setChannelsInfo(ChannelInfo[] loggedChannelsStates) {
		// Cloning means that replacing slots in the caller's array has no effect here, but the
		// ChannelInfo objects stay shared.
		loggedChannels = loggedChannelsStates.clone();
	}
	
	public ChannelInfo[] getChannelsInfo() {
		return loggedChannels;
	}
}
