/*
 * Reads the archive over short-lived playback connections, each opened, used once and closed. One
 * query tells whether a day has records, and another turns a channel's timebar for one day into
 * record intervals. getRecords walks a date range one day at a time and joins the day lists, which
 * are cached per channel and date in a map used only inside the synchronized day method.
 */
package ru.evvetro.cms.drivers.mdri016.units;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;

import ru.evvetro.cms.core.data.archive.ArchiveRecord;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.drivers.common.nadatel.protocol.exceptions.NadatelProtocolException;
import ru.evvetro.cms.drivers.mdri016.NadatelClientExt;

/**
 * Records of the MDR-i016 archive, each query on a playback connection of its own: the calendar (0x21/0x22)
 * gives the days of a month that have records (bit d-1 for day d), the timebar of a channel's day (0x23/0x24)
 * one byte per two minutes from the day's local midnight (not 0 = recorded).
 */
public class NadatelArchiveUnit {

	/**
	 * One timebar slot in ms. Slot 30, for example, starts 30 * 120000 = 3600000 ms, one hour
	 * after midnight.
	 */
	private static final long SLOT = 120000;

	private final String host;
	private final int port;
	private final String login;
	private final String password;
	/**
	 * Key is channel/year/month/day with the month zero-based, as Calendar gives it. An entry
	 * stays until a forceUpdate call replaces it.
	 */
	private final Map<String, List<ArchiveRecord>> dayRecords = new HashMap<String, List<ArchiveRecord>>();

	public NadatelArchiveUnit(String host, int port, String login, String password) {
		this.host = host;
		this.port = port;
		this.login = login;
		this.password = password;
	}

	/**
	 * Opens a new connection for the channel and logs in for playback; the caller must disconnect
	 * it.
	 */
	private NadatelClientExt connect(int channel) throws DeviceException {
		NadatelClientExt client = new NadatelClientExt(host, port, login, password);
		client.connect(channel);
		client.playbackLogin();
		return client;
	}

	public boolean hasDayRecords(Calendar day) throws DeviceException {
		// The day mask is asked over a connection for channel 0.
		NadatelClientExt client = connect(0);
		try {
			// The month goes as Calendar gives it, zero-based.
			int dayMask = client.getCalendarDataResponse(day.get(Calendar.YEAR), day.get(Calendar.MONTH));
			// Minus binds tighter than shift, and shift tighter than &, so day 5 tests bit 4 (mask
			// & 16).
			return (dayMask & 1 << day.get(Calendar.DAY_OF_MONTH) - 1) != 0;
		} catch (NadatelProtocolException | HttpException | IOException e) {
			throw new DeviceException(e);
		} finally {
			// In finally, so the connection is closed on success and on the wrapped protocol
			// failures alike.
			client.disconnect();
		}
	}

	public List<ArchiveRecord> getRecords(int channel, Calendar startDate, Calendar endDate, boolean forceUpdate) throws DeviceException {
		List<ArchiveRecord> records = new ArrayList<ArchiveRecord>();
		// Clones keep the caller's calendars unchanged while the loop advances day.
		Calendar day = (Calendar) startDate.clone();
		// With no end date the range is the 24 hours from startDate, so exactly one day is read.
		Calendar end = (Calendar) (endDate == null ? startDate : endDate).clone();
		if (endDate == null) {
			end.add(Calendar.HOUR, 24);
		}
		// Steps of 24 hours from startDate's time of day. From 00:00 of day 1 to 00:00 of day 3,
		// for example, days 1 and 2 are read.
		while (day.before(end)) {
			records.addAll(getDayRecords(channel, day, forceUpdate));
			day.add(Calendar.HOUR, 24);
		}
		return records;
	}

	/**
	 * Synchronized so the cache map is read and filled by one thread at a time.
	 */
	private synchronized List<ArchiveRecord> getDayRecords(int channel, Calendar day, boolean forceUpdate) throws DeviceException {
		int year = day.get(Calendar.YEAR), month = day.get(Calendar.MONTH), date = day.get(Calendar.DAY_OF_MONTH);
		String key = channel + "/" + year + "/" + month + "/" + date;
		List<ArchiveRecord> records = dayRecords.get(key);
		if (records != null && !forceUpdate) {
			return records;
		}
		NadatelClientExt client = connect(channel);
		byte[] timebar;
		try {
			timebar = client.getTimebarDataResponse(year, month, date);
		} finally {
			client.disconnect();
		}
		// Midnight of the date in the JVM's default zone; clear() drops the current time so only
		// the date is set.
		Calendar midnight = Calendar.getInstance();
		midnight.clear();
		midnight.set(year, month, date);
		records = new ArrayList<ArchiveRecord>();
		// Each run of non-zero bytes becomes one record, and the inner loop leaves i on the run's
		// last byte for the outer i++ to step past. Bytes 0 0 5 5 0, for example, give slots 2-3,
		// from 240000 to 480000 ms after midnight.
		for (int i = 0; i < timebar.length; i++) {
			if (timebar[i] == 0) {
				continue;
			}
			int first = i;
			while (i + 1 < timebar.length && timebar[i + 1] != 0) {
				i++;
			}
			// The record gets no event type (null).
			records.add(new ArchiveRecord(null, midnight.getTimeInMillis() + first * SLOT, midnight.getTimeInMillis() + (i + 1) * SLOT));
		}
		dayRecords.put(key, records);
		return records;
	}
}
