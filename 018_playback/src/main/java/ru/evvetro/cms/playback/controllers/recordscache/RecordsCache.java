/*
 * getRecords is synchronized and compares the state's next time with the half-open window [from,
 * to). On a miss it moves the window to that calendar day and replaces the list, so callers always
 * get either the cached list or the new day's records.
 */
package ru.evvetro.cms.playback.controllers.recordscache;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.data.archive.ArchiveRecord;
import ru.evvetro.cms.core.data.archive.PlaybackStateControl;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.exceptions.base.RecordAbsentException;
import ru.evvetro.cms.core.interfaces.playback.PlaybackChannel;
import ru.evvetro.cms.playback.view.dialogs.RecordAbsentDialog;

/**
 * Записи канала за сутки текущего времени плеера (для полосы записей); запрашиваются у устройства при смене суток.
 */
public class RecordsCache {

	private static final Logger logger = LoggerFactory.getLogger(RecordsCache.class);

	private final PlaybackChannel channel;
	private final PlaybackStateControl state;
	/**
	 * from and to start at 0, so the first call with any non-negative time falls outside the
	 * window and loads.
	 */
	private List<ArchiveRecord> records = Collections.emptyList();
	private long from;
	private long to;

	public RecordsCache(PlaybackChannel channel, PlaybackStateControl state) {
		this.channel = channel;
		this.state = state;
	}

	public long getCurrentTime() {
		return state.getNextTime();
	}

	public void setTime(long time) {
		try {
			state.go(time);
		} catch (RecordAbsentException e) {
			RecordAbsentDialog.show();
		}
	}

	public synchronized List<ArchiveRecord> getRecords() {
		long time = getCurrentTime();
		if (time < from || time >= to) {
			Calendar start = Calendar.getInstance();
			start.setTimeInMillis(time);
			start.set(Calendar.HOUR_OF_DAY, 0);
			start.set(Calendar.MINUTE, 0);
			start.set(Calendar.SECOND, 0);
			start.set(Calendar.MILLISECOND, 0);
			// Adding one calendar day rather than 24 hours keeps the end at the next midnight on
			// days with a clock shift.
			Calendar end = (Calendar) start.clone();
			end.add(Calendar.DAY_OF_MONTH, 1);
			from = start.getTimeInMillis();
			to = end.getTimeInMillis();
			// The window moves before the request, so after a DeviceException or a null result the
			// empty list is kept for the rest of that day without asking again.
			records = Collections.emptyList();
			try {
				List<ArchiveRecord> found = channel.getRecords(start, end, false);
				if (found != null) {
					records = found;
				}
			} catch (DeviceException e) {
				logger.debug("Records of channel {} are not available", channel.getId(), e);
			}
		}
		return records;
	}
}
