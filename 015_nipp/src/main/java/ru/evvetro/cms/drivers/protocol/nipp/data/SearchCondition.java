/*
 * Immutable request payload describing one media search. It holds a VSM id, a camera, a media
 * kind, begin/end ranges for year, month, day, hour and minute with their combination flags, a
 * weekday, four event constraints, an AND/OR operation, a time mode and a description. The
 * constructor captures every value and fixes both link pointers at zero. packData writes them to a
 * BinaryPacker in a fixed order that the receiver must read back in the same order, and toString
 * renders the same fields for logging.
 */
package ru.evvetro.cms.drivers.protocol.nipp.data;

import ru.focusmedia.comms.binary.BinaryPacker;
import ru.evvetro.cms.drivers.protocol.nipp.Camera;
import ru.evvetro.cms.drivers.protocol.nipp.impl.RequestData;

/**
 * Search condition
 */
public final class SearchCondition extends RequestData {

    /**
     * Codes for mediaId; packData narrows mediaId with a byte cast, so ALL (-1) goes out as the
     * byte 0xFF and IMAGE_ONLY as 0x00.
     */
    public static enum MediaSearchType {
        ALL(-1), IMAGE_ONLY(0);
        private final int value;
        public int getValue() {
            return value;
        }
        MediaSearchType(int value) {
            this.value = value;
        }
    }

    /**
     * Codes for operationType, written by packData as an unsigned byte, telling how the
     * constraints in one condition are combined.
     */
    public static enum OperationType {
        AND(0), OR(1);
        private final int value;
        public int getValue() {
            return value;
        }
        OperationType(int value) {
            this.value = value;
        }
    }

    /**
     * Codes for timeType, written by packData as an unsigned byte, choosing between the
     * year-to-minute ranges and a duration.
     */
    public static enum TimeType {
        SCHEDULE_MODE(0), DURATION_MODE(1);
        private final int value;
        public int getValue() {
            return value;
        }
        TimeType(int value) {
            this.value = value;
        }
    }

    /** all week days */
    public static final int ALL_WEEKDAYS = 0;

    /** maximum length of descriptive string */
    public static final int MAX_DESCRIPTION_LEN = 128;

    /** pointer to a next item */
    private final long nextSearchConditionPtr; // long

    /** pointer to a previous item */
    private final long prevSearchConditionPtr; // long

    /** VSM's id */
    private final int vsmId; // unsigned short

    /** camera's id */
    private final Camera camera; // unsigned byte

    /** media to search */
    private final int mediaId; // SearchCondition.MediaSearchType, unsigned byte

    /** search period */
    private final int minuteEnd; // int, ranges of years, months, days, etc.
    private final int minuteBegin;
    private final int combinationHourWithMinute;
    private final int hourEnd;
    private final int hourBegin;
    private final int combinationDayWithHour;
    private final int dayEnd;
    private final int dayBegin;
    private final int combinationMonthWithDay;
    private final int monthEnd;
    private final int monthBegin;
    private final int yearEnd;
    private final int yearBegin;

    /** day of week */
    private final int weekday; // int

    /** alarm constraints */
    private final Event edgeRiseEvent;
    private final Event edgeFailEvent;
    private final Event levelHighEvent;
    private final Event levelLowEvent;

    /** search operation: AND, OR */
    private final int operationType; // SearchCondition.OperationType, unsigned byte

    /** search time type: ranges of years, months, days, etc., described above or some duration */
    private final int timeType; // SearchCondition.TimeType, unsigned byte

    /** descriptive string */
    private final String description; // is NULL terminated string

    /**
     * Constructor (all fields are set in ctor);
     */
    public SearchCondition(int vsmId, Camera camera, int mediaId,
            int yearBegin, int yearEnd,
            int monthBegin, int monthEnd, int combinationMonthWithDay,
            int dayBegin, int dayEnd, int combinationDayWithHour,
            int hourBegin, int hourEnd, int combinationHourWithMinute,
            int minuteBegin, int minuteEnd,
            int weekday,
            Event edgeRiseEvent, Event edgeFailEvent,
            Event levelHighEvent, Event levelLowEvent,
            int operationType,
            int timeType,
            String description) {
        super();
        // These asserts only run with assertions enabled; without them a null event is accepted
        // and packData later fails with a NullPointerException when it calls packData on it.
        assert edgeRiseEvent != null;
        assert edgeFailEvent != null;
        assert levelHighEvent != null;
        assert levelLowEvent != null;
        // No setter exists, so every instance built here packs zero for both link pointers.
        this.nextSearchConditionPtr = 0;
        this.prevSearchConditionPtr = 0;
        this.vsmId = vsmId;
        // camera is not checked for null, yet packData and toString both call getCameraId on it.
        this.camera = camera;
        this.mediaId = mediaId;
        this.yearBegin = yearBegin;
        this.yearEnd = yearEnd;
        this.monthBegin = monthBegin;
        this.monthEnd = monthEnd;
        this.combinationMonthWithDay = combinationMonthWithDay;
        this.dayBegin = dayBegin;
        this.dayEnd = dayEnd;
        this.combinationDayWithHour = combinationDayWithHour;
        this.hourBegin = hourBegin;
        this.hourEnd = hourEnd;
        this.combinationHourWithMinute = combinationHourWithMinute;
        this.minuteBegin = minuteBegin;
        this.minuteEnd = minuteEnd;
        this.weekday = weekday;
        this.edgeRiseEvent = edgeRiseEvent;
        this.edgeFailEvent = edgeFailEvent;
        this.levelHighEvent = levelHighEvent;
        this.levelLowEvent = levelLowEvent;
        this.operationType = operationType;
        this.timeType = timeType;
        this.description = description;
    }

    /**
     * Pack data into output binary stream;
     */
    @Override
    public void packData(BinaryPacker p) {
        // Wire layout starts with the two link pointers, then the ids; any change in order or
        // width here breaks the receiver's parsing.
        p.packUnsignedInt(nextSearchConditionPtr);
        p.packUnsignedInt(prevSearchConditionPtr);
        // The short cast keeps only the low 16 bits, e.g. a vsmId of 70000 is sent as 4464 (70000
        // - 65536).
        p.packShort((short)vsmId);
        // Only the low 8 bits of the camera id are sent; ids above 127 print as negative in Java
        // but the wire byte is the same.
        p.packByte((byte)camera.getCameraId());
        p.packByte((byte)mediaId);
        // The time ranges go out as fourteen ints in year, month, day, hour, minute order, each
        // combination flag sitting between the two units it links. This is the reverse of the
        // field declaration order, so the packing order defines the layout.
        p.packInt(yearBegin);
        p.packInt(yearEnd);
        p.packInt(monthBegin);
        p.packInt(monthEnd);
        p.packInt(combinationMonthWithDay);
        p.packInt(dayBegin);
        p.packInt(dayEnd);
        p.packInt(combinationDayWithHour);
        p.packInt(hourBegin);
        p.packInt(hourEnd);
        p.packInt(combinationHourWithMinute);
        p.packInt(minuteBegin);
        p.packInt(minuteEnd);
        // ALL_WEEKDAYS is 0, so a zero weekday selects every day.
        p.packInt(weekday);
        // Each event serializes itself, always in the order rise, fail, high, low.
        edgeRiseEvent.packData(p);
        edgeFailEvent.packData(p);
        levelHighEvent.packData(p);
        levelLowEvent.packData(p);
        p.packUnsignedByte(operationType);
        p.packUnsignedByte(timeType);
        // Two zero filler bytes after the two single-byte codes; dropping them would shift the
        // description by two bytes.
        p.packUnsignedShort(0); // dummy
        // The description goes into a fixed buffer bounded by MAX_DESCRIPTION_LEN, as a
        // null-terminated string.
        p.packCStringBuf(description, MAX_DESCRIPTION_LEN);
    }

    /**
     * Lists the packed values in packing order except for the time fields, printing the camera's
     * id rather than the camera itself and each event through its own toString.
     */
    @Override
    public String toString() {
        StringBuilder res = new StringBuilder();
        res.append("SearchCondition [nextSearchConditionPtr=");
        res.append(nextSearchConditionPtr);
        res.append(", prevSearchConditionPtr=");
        res.append(prevSearchConditionPtr);
        res.append(", vsmId=");
        res.append(vsmId);
        res.append(", cameraId=");
        res.append(camera.getCameraId());
        res.append(", mediaId=");
        res.append(mediaId);
        res.append(", yearBegin=");
        res.append(yearBegin);
        res.append(", yearEnd=");
        res.append(yearEnd);
        res.append(", monthBegin=");
        res.append(monthBegin);
        res.append(", monthEnd=");
        res.append(monthEnd);
        res.append(", combinationMonthWithDay=");
        res.append(combinationMonthWithDay);
        res.append(", dayBegin=");
        res.append(dayBegin);
        res.append(", dayEnd=");
        res.append(dayEnd);
        res.append(", combinationDayWithHour=");
        res.append(combinationDayWithHour);
        res.append(", hourBegin=");
        res.append(hourBegin);
        res.append(", hourEnd=");
        res.append(hourEnd);
        res.append(", combinationHourWithMinute=");
        res.append(combinationHourWithMinute);
        res.append(", minuteBegin=");
        res.append(minuteBegin);
        res.append(", minuteEnd=");
        res.append(minuteEnd);
        res.append(", weekday=");
        res.append(weekday);
        res.append(", edgeRiseEvent=");
        res.append(edgeRiseEvent);
        res.append(", edgeFailEvent=");
        res.append(edgeFailEvent);
        res.append(", levelHighEvent=");
        res.append(levelHighEvent);
        res.append(", levelLowEvent=");
        res.append(levelLowEvent);
        res.append(", operationType=");
        res.append(operationType);
        res.append(", timeType=");
        res.append(timeType);
        res.append(", description=");
        res.append(description);
        res.append("]");
        return res.toString();
    }
}
