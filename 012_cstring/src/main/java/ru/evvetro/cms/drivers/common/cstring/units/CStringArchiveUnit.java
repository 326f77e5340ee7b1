/*
 * Answers whether a day has records and turns a day's per-minute record map into typed intervals
 * in the DVR's time zone. Day lists are cached by date in a map read and filled under the unit's
 * lock, and forceUpdate asks the DVR again and replaces the entry. Channels are merged: a minute
 * takes the type of the lowest channel id that recorded it.
 */
package ru.evvetro.cms.drivers.common.cstring.units;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.evvetro.cms.core.data.archive.ArchiveRecord;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.drivers.common.cstring.CStringDevice;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.RecTime;
import ru.evvetro.cms.drivers.common.cstring.protocol.data.ArchiveEventType;
import ru.evvetro.cms.drivers.common.cstring.protocolImpl.CStringProtocolImpl;

/**
 * The C-String archive by days (month 1-12): the day mask tells the days with records, the record map one
 * byte per channel and minute ('_' none, 'M' motion, 'A' alarm input, else continuous).
 */
public class CStringArchiveUnit {

    private final CStringDevice device;
    private final CStringProtocolImpl protocolImpl;
    /**
     * Key is year/month/day with the month zero-based, as Calendar gives it.
     */
    private final Map<String, List<ArchiveRecord>> days = new HashMap<String, List<ArchiveRecord>>();

    public CStringArchiveUnit(CStringDevice device, CStringProtocolImpl protocolImpl) {
        this.device = device;
        this.protocolImpl = protocolImpl;
    }

    public boolean hasDayRecord(Calendar day) throws DeviceException {
        // The month goes as 1-12; the day is matched as a byte, the 31st, for example, as (byte)
        // 31.
        return protocolImpl.requestDaysWithRecords(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1)
                .contains((byte) day.get(Calendar.DAY_OF_MONTH));
    }

    /** The records of the day, of any channel. */
    public synchronized List<ArchiveRecord> getRecordsInDay(Calendar day, boolean forceUpdate) throws DeviceException {
        int year = day.get(Calendar.YEAR), month = day.get(Calendar.MONTH), date = day.get(Calendar.DAY_OF_MONTH);
        String key = year + "/" + month + "/" + date;
        List<ArchiveRecord> records = days.get(key);
        if (records != null && !forceUpdate) {
            return records;
        }
        // The protocol call takes month 1-12, hence the +1.
        RecTime recTime = protocolImpl.searchRecTime(year, month + 1, date);
        // Midnight in the DVR's zone, so the intervals are absolute times even when that zone
        // differs from the JVM's.
        Calendar midnight = Calendar.getInstance(device.getDvrTimeZone());
        midnight.clear();
        midnight.set(year, month, date);
        records = new ArrayList<ArchiveRecord>();
        ArchiveEventType current = null;
        int first = 0;
        // One step past the last minute with type null, which closes a record still open at the
        // day's end.
        for (int minute = 0; minute <= RecTime.CH_INDEX_SIZE; minute++) {
            ArchiveEventType type = null;
            // The minute check keeps that extra step from reading past the map; the loop stops at
            // the first channel that gives a type.
            for (int ch = 0; minute < RecTime.CH_INDEX_SIZE && ch < recTime.nChannels() && type == null; ch++) {
                type = type(recTime.getChannelIndexData(ch)[minute]);
            }
            // Each change of type closes the open record at this minute and opens the next.
            // Minutes 0-9 'M' and 10-19 continuous, for example, give MOTION from 0 to 10 min and
            // CONTINUOUS from 10 to 20 min; a change to no record only closes.
            if (type != current) {
                if (current != null) {
                    records.add(new ArchiveRecord(current, midnight.getTimeInMillis() + first * 60000L,
                            midnight.getTimeInMillis() + minute * 60000L));
                }
                current = type;
                first = minute;
            }
        }
        days.put(key, records);
        return records;
    }

    private static ArchiveEventType type(byte status) {
        switch (status) {
            // Any byte other than these three cases counts as continuous.
            case RecTime.NO_RECORD_BYTE: return null;
            case 'M': return ArchiveEventType.MOTION;
            case 'A': return ArchiveEventType.ALARM_IN;
            default: return ArchiveEventType.CONTINUOUS;
        }
    }
}
