/*
 * Device that exposes playback channels, the current channel selection, archive search factories
 * and a per-day record check, and plays forward or backward between two long positions at
 * selectable speeds.
 */
package ru.evvetro.cms.core.interfaces.playback;

import java.util.Calendar;
import java.util.List;

import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.exceptions.base.RecordAbsentException;
import ru.evvetro.cms.core.interfaces.device.Device;

public interface PlaybackProvider extends Device {

	List<PlaybackChannel> getPlaybackChannels() throws DeviceException;
	
	List<PlaybackChannel> getSelectedPlaybackChannels();

	/**
	 * Each returned factory builds ArchiveSearchModule instances, and each module carries the
	 * provider passed to it at construction.
	 */
	ArchiveSearchModuleFactory[] getSearchModuleFactories();

	boolean hasDayRecords(Calendar day) throws DeviceException;

	long playForward(long from, long to) throws RecordAbsentException, DeviceException;
	
	long playBackward(long from, long to) throws RecordAbsentException, DeviceException;
	
	void stop() throws DeviceException;
	
	void setSpeed(double speed);
	
	double[] getAvaibleForwardSpeeds();
	
	double[] getAvaibleBackwardSpeeds();
  	
}
