/*
 * Contract for one state of a device: every device operation has a method here, and all but
 * getDeviceStatus take the task to run, either a plain Runnable or a ConnectionTask,
 * DeviceRequestTask or PlaybackTask. Methods declaring DeviceException can fail or reject their
 * task with it. The marker subinterfaces (Connected, Disconnected, ErrorState and their
 * descendants) group states without adding operations, apart from ErrorState's exception
 * accessors.
 */
package ru.evvetro.cms.core.data.states;

import ru.evvetro.cms.core.api.interfaces.ConnectionTask;
import ru.evvetro.cms.core.api.interfaces.DeviceRequestTask;
import ru.evvetro.cms.core.api.interfaces.PlaybackTask;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.exceptions.base.RecordAbsentException;

/**
 * Device state: the device's operations run through it (State pattern, see AbstractDeviceState).
 */
public interface DeviceState {
	void connect(ConnectionTask task) throws DeviceException;
	void disconnect(Runnable task);
	void getLiveChannels(DeviceRequestTask task) throws DeviceException;
	void getChannelById(Runnable task);
	void startChannels(DeviceRequestTask task) throws DeviceException;
	void stopAllChannels(Runnable task);
	void turnOffAudio(Runnable task);
	void hasDayRecords(DeviceRequestTask task) throws DeviceException;
	void search(DeviceRequestTask task) throws DeviceException;
	void addChannelToPlayer(DeviceRequestTask task) throws DeviceException;
	void addChannelsToPlayer(DeviceRequestTask task) throws DeviceException;
	void removeChannelFromPlayer(DeviceRequestTask task) throws DeviceException;
	void removeAllChannelsFromPlayer(DeviceRequestTask task) throws DeviceException;
	/**
	 * RecordAbsentException is a checked Exception unrelated to DeviceException, so callers of
	 * playForward and playBackward must handle both.
	 */
	void playForward(PlaybackTask task) throws RecordAbsentException, DeviceException;
	void playBackward(PlaybackTask task) throws RecordAbsentException, DeviceException;
	void stop(DeviceRequestTask task) throws DeviceException;
	void setSpeed(Runnable task);
	void getAvaibleForwardSpeeds(Runnable task);
	void getAvaibleBackwardSpeeds(Runnable task);
	void informationUI(Runnable task);
	void exportToFile(Runnable task);
	void configurationUI(Runnable task);
	void apply(DeviceRequestTask task) throws DeviceException;
	void exportToXML(Runnable task);
	void importFromXML(Runnable task);
	void getChannels(DeviceRequestTask task) throws DeviceException;
	void getSupportedSearchEvents(Runnable task);
	void getSelectedToPlaybackChannels(Runnable task);
	void stopChannel(DeviceRequestTask task) throws DeviceException;
	void processLiveChannels(DeviceRequestTask task) throws DeviceException;
	void getControl(DeviceRequestTask deviceRequestTask) throws DeviceException;
	void getDeviceStatus() throws DeviceException;
}
