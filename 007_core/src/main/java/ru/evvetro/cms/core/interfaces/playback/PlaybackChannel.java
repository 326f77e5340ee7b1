/*
 * Channel that lists its archive records between two calendar times, with thumbnails on request,
 * and offers add and remove operations.
 */
package ru.evvetro.cms.core.interfaces.playback;

import java.util.Calendar;
import java.util.List;

import ru.evvetro.cms.core.data.archive.ArchiveRecord;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.interfaces.device.Channel;

public interface PlaybackChannel extends Channel {
	
	List<ArchiveRecord> getRecords(final Calendar startTime, final Calendar endTime, final boolean withThumbs) throws DeviceException;
	void add();
	void remove();
	
}
