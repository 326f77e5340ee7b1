/*
 * Holds one media search condition and packs it as request data in a fixed field order. The order
 * is two link pointers, the vsm, camera and media ids, begin/end pairs for year, month, day, hour
 * and minute with their combination values, the weekday, four event blocks, the operation and time
 * types, and a bounded description. An instance comes from the full constructor, from the
 * no-argument constructor plus setters, or from the createGroupSearch and createChainMode
 * factories. The factories set every object reference packData dereferences. The enum types only
 * supply int codes through getValue, since the fields themselves are plain ints and accept any
 * value.
 */
package ru.evvetro.cms.drivers.protocol.nipp.data;

import ru.focusmedia.comms.binary.BinaryPacker;
import ru.evvetro.cms.drivers.protocol.nipp.Camera;
import ru.evvetro.cms.drivers.protocol.nipp.impl.RequestData;

/**
 * Media search condition request data.
 */
public final class MdrSearchCondition extends RequestData
{
	/**
	 * Description max length.
	 */
	public static final int MAX_DESCRIPTION_LEN = 128;

	/**
	 * Weekday value matching all days.
	 */
	public static final int ALL_WEEKDAYS = 0;

	/**
	 * Link pointer packed first as an unsigned 32-bit value; both constructors leave it at 0 and
	 * only its setter changes it.
	 */
	private long nextSearchConditionPtr;

	/**
	 * Packed right after nextSearchConditionPtr in the same unsigned form, and likewise 0 unless
	 * set.
	 */
	private long prevSearchConditionPtr;

	/**
	 * Narrowed to a short when packed, so only the low 16 bits reach the wire; 65534 from
	 * createGroupSearch goes out as the bit pattern 0xFFFE.
	 */
	private int vsmId;

	/**
	 * Only the camera id is sent, cut to one byte; packData and toString both call getCameraId on
	 * it, so it must be set before either runs.
	 */
	private Camera camera;

	/**
	 * Packed as one signed byte, so MediaSearchType.ALL's -1 is sent as 0xFF.
	 */
	private int mediaId;

	/**
	 * createGroupSearch stores the start of its range here in seconds rather than as a calendar
	 * year; packed as a 32-bit int.
	 */
	private int yearBegin;

	/**
	 * Holds the range end in seconds from createGroupSearch, or -1 after createChainMode.
	 */
	private int yearEnd;

	private int monthBegin;

	private int monthEnd;

	/**
	 * Each combination value is packed between the pairs it joins (month/day, day/hour,
	 * hour/minute); createGroupSearch sets them to 1, 0 and 1.
	 */
	private int combinationMonthWithDay;

	private int dayBegin;

	private int dayEnd;

	private int combinationDayWithHour;

	private int hourBegin;

	private int hourEnd;

	private int combinationHourWithMinute;

	private int minuteBegin;

	private int minuteEnd;

	/**
	 * createGroupSearch never sets this, so it stays 0, which equals ALL_WEEKDAYS.
	 */
	private int weekday;

	/**
	 * The four events are packed in the order rise, fail, high, low through MdrEvent.packData; the
	 * no-argument constructor leaves them null, so all four must be set before packData.
	 */
	private MdrEvent edgeRiseEvent;

	private MdrEvent edgeFailEvent;

	private MdrEvent levelHighEvent;

	private MdrEvent levelLowEvent;

	/**
	 * Stored as a raw int, so callers pass OperationType.getValue(); packed as one unsigned byte.
	 */
	private int operationType;

	/**
	 * Stored as a raw int from TimeType.getValue(); packed as one unsigned byte after
	 * operationType.
	 */
	private int timeType;

	/**
	 * Packed through packCStringBuf bounded by MAX_DESCRIPTION_LEN.
	 */
	private String description;

	/**
	 * Codes stored in mediaId; ALL is -1 and IMAGE_ONLY is 0.
	 */
	public enum MediaSearchType
	{
		ALL(-1),

		IMAGE_ONLY(0);

		public int getValue()
		{
			return this.value;
		}

		private MediaSearchType(int value)
		{
			this.value = value;
		}

		private final int value;
	}

	/**
	 * Codes stored in operationType; createGroupSearch uses OR.
	 */
	public enum OperationType
	{
		AND(0),

		OR(1);

		public int getValue()
		{
			return this.value;
		}

		private OperationType(int value)
		{
			this.value = value;
		}

		private final int value;
	}

	/**
	 * Codes stored in timeType; createGroupSearch uses DURATION_MODE.
	 */
	public enum TimeType
	{
		SCHEDULE_MODE(0),

		DURATION_MODE(1);

		public int getValue()
		{
			return this.value;
		}

		private TimeType(int value)
		{
			this.value = value;
		}

		private final int value;
	}

	/**
	 * Leaves every reference field null and every number 0, so camera and the four events must be
	 * filled before packData, as createGroupSearch does.
	 */
	public MdrSearchCondition()
	{
		// Left empty
	}

	/**
	 * Copies each argument into its field and resets both link pointers to 0.
	 */
	public MdrSearchCondition(int vsmId, Camera camera, int mediaId, int yearBegin, int yearEnd, 
		int monthBegin, int monthEnd, int combinationMonthWithDay, int dayBegin, int dayEnd, int combinationDayWithHour, 
		int hourBegin,  int hourEnd, int combinationHourWithMinute, int minuteBegin, int minuteEnd, 
		int weekday, MdrEvent edgeRiseEvent, MdrEvent edgeFailEvent, MdrEvent levelHighEvent, MdrEvent levelLowEvent, 
		int operationType, int timeType, String description)
	{
		super();

		// These checks run only with assertions enabled; otherwise a null event surfaces later as
		// a NullPointerException in packData. The camera is not checked here.
		assert edgeRiseEvent != null;
		assert edgeFailEvent != null;
		assert levelHighEvent != null;
		assert levelLowEvent != null;

		this.nextSearchConditionPtr = 0;
		this.prevSearchConditionPtr = 0;
		this.vsmId = vsmId;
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

	@Override
	public void packData(BinaryPacker p)
	{
		// The call order below is the wire layout: reordering a call or changing a pack width
		// shifts every later field for the receiver.
		p.packUnsignedInt(this.nextSearchConditionPtr);
		p.packUnsignedInt(this.prevSearchConditionPtr);
		// The casts keep only the low 16 or 8 bits, so out-of-range ids are truncated without
		// error.
		p.packShort((short)this.vsmId);
		p.packByte((byte)this.camera.getCameraId());
		p.packByte((byte)this.mediaId);
		p.packInt(this.yearBegin);
		p.packInt(this.yearEnd);
		p.packInt(this.monthBegin);
		p.packInt(this.monthEnd);
		p.packInt(this.combinationMonthWithDay);
		p.packInt(this.dayBegin);
		p.packInt(this.dayEnd);
		p.packInt(this.combinationDayWithHour);
		p.packInt(this.hourBegin);
		p.packInt(this.hourEnd);
		p.packInt(this.combinationHourWithMinute);
		p.packInt(this.minuteBegin);
		p.packInt(this.minuteEnd);
		p.packInt(this.weekday);

		// Each event writes its own block in sequence through the same packer.
		this.edgeRiseEvent.packData(p);
		this.edgeFailEvent.packData(p);
		this.levelHighEvent.packData(p);
		this.levelLowEvent.packData(p);
		// The two type codes take one unsigned byte each, followed by a zero 16-bit word before
		// the description.
		p.packUnsignedByte(this.operationType);
		p.packUnsignedByte(this.timeType);
		p.packUnsignedShort(0);
		
		p.packCStringBuf(this.description, MAX_DESCRIPTION_LEN);
	}

	/**
	 * Requires a non-null camera; null events or a null description are printed as "null".
	 */
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("SearchCondition [nextSearchConditionPtr=");
		builder.append(this.nextSearchConditionPtr);
		builder.append(", prevSearchConditionPtr=");
		builder.append(this.prevSearchConditionPtr);
		builder.append(", vsmId=");
		builder.append(this.vsmId);
		builder.append(", cameraId=");
		builder.append(this.camera.getCameraId());
		builder.append(", mediaId=");
		builder.append(this.mediaId);
		builder.append(", yearBegin=");
		builder.append(this.yearBegin);
		builder.append(", yearEnd=");
		builder.append(this.yearEnd);
		builder.append(", monthBegin=");
		builder.append(this.monthBegin);
		builder.append(", monthEnd=");
		builder.append(this.monthEnd);
		builder.append(", combinationMonthWithDay=");
		builder.append(this.combinationMonthWithDay);
		builder.append(", dayBegin=");
		builder.append(this.dayBegin);
		builder.append(", dayEnd=");
		builder.append(this.dayEnd);
		builder.append(", combinationDayWithHour=");
		builder.append(this.combinationDayWithHour);
		builder.append(", hourBegin=");
		builder.append(this.hourBegin);
		builder.append(", hourEnd=");
		builder.append(this.hourEnd);
		builder.append(", combinationHourWithMinute=");
		builder.append(this.combinationHourWithMinute);
		builder.append(", minuteBegin=");
		builder.append(this.minuteBegin);
		builder.append(", minuteEnd=");
		builder.append(this.minuteEnd);
		builder.append(", weekday=");
		builder.append(this.weekday);
		builder.append(", edgeRiseEvent=");
		builder.append(this.edgeRiseEvent);
		builder.append(", edgeFailEvent=");
		builder.append(this.edgeFailEvent);
		builder.append(", levelHighEvent=");
		builder.append(this.levelHighEvent);
		builder.append(", levelLowEvent=");
		builder.append(this.levelLowEvent);
		builder.append(", operationType=");
		builder.append(this.operationType);
		builder.append(", timeType=");
		builder.append(this.timeType);
		builder.append(", description=");
		builder.append(this.description);
		builder.append("]");
		return builder.toString();
	}

	/**
	 * Creates a group search condition for the given time range (milliseconds, sent as seconds).
	 */
	public static MdrSearchCondition createGroupSearch(long start, long end)
	{
		MdrSearchCondition srchCnd = new MdrSearchCondition();

		srchCnd.setVsmId(65534);
		srchCnd.setCamera(Camera.fromCameraId(0));
		srchCnd.setMediaId(MdrSearchCondition.MediaSearchType.ALL.getValue());

		// Time
		srchCnd.setYearBegin((int)(start / 1000));
		// Both ends are divided by 1000 with truncation and narrowed to int: start 1500 ms gives
		// 1, and results above Integer.MAX_VALUE wrap negative.
		srchCnd.setYearEnd((int)(end / 1000));
		// The month, day, hour and minute begin/end values are all set to -1.
		srchCnd.setDayBegin(-1);
		srchCnd.setDayEnd(-1);
		srchCnd.setMonthBegin(-1);
		srchCnd.setMonthEnd(-1);
		srchCnd.setHourBegin(-1);
		srchCnd.setHourEnd(-1);
		srchCnd.setMinuteBegin(-1);
		srchCnd.setMinuteEnd(-1);
		srchCnd.setMediaId(MdrSearchCondition.MediaSearchType.ALL.getValue());
		srchCnd.setCombinationMonthWithDay(1);
		srchCnd.setCombinationDayWithHour(0);
		srchCnd.setCombinationHourWithMinute(1);

		// No events search
		srchCnd.setLevelHighEvent(new MdrEvent());
		// A fresh MdrEvent fills each of the four slots, so packData finds no null.
		srchCnd.setLevelLowEvent(new MdrEvent());
		srchCnd.setEdgeFailEvent(new MdrEvent());
		srchCnd.setEdgeRiseEvent(new MdrEvent());
		// OR and DURATION_MODE are stored as their codes, 1 and 1.
		srchCnd.setOperationType(OperationType.OR.getValue());
		srchCnd.setTimeType(TimeType.DURATION_MODE.getValue());
		srchCnd.setDescription("CMS search condition");
		return srchCnd;
	}

	/**
	 * Creates search condition for chain mode: starts at zero with an open end.
	 */
	public static MdrSearchCondition createChainMode()
	{
		// Reuses the group setup with a zero range and overwrites only yearEnd, so every other
		// field matches createGroupSearch(0, 0).
		MdrSearchCondition cnd = createGroupSearch(0, 0);
		cnd.setYearEnd(-1);
		return cnd;
	}

	public long getNextSearchConditionPtr()
	{
		return this.nextSearchConditionPtr;
	}

	public void setNextSearchConditionPtr(long nextSearchConditionPtr)
	{
		this.nextSearchConditionPtr = nextSearchConditionPtr;
	}

	public long getPrevSearchConditionPtr()
	{
		return this.prevSearchConditionPtr;
	}

	public void setPrevSearchConditionPtr(long prevSearchConditionPtr)
	{
		this.prevSearchConditionPtr = prevSearchConditionPtr;
	}

	public int getVsmId()
	{
		return this.vsmId;
	}

	public void setVsmId(int vsmId)
	{
		this.vsmId = vsmId;
	}

	public Camera getCamera()
	{
		return this.camera;
	}

	public void setCamera(Camera camera)
	{
		this.camera = camera;
	}

	/**
	 * Resolves the id through Camera.fromCameraId; packData later reads the id back from the
	 * resulting Camera.
	 */
	public void setCamera(int cameraId)
	{
		this.camera = Camera.fromCameraId(cameraId);
	}

	public int getMediaId()
	{
		return this.mediaId;
	}

	public void setMediaId(int mediaId)
	{
		this.mediaId = mediaId;
	}

	public int getYearBegin()
	{
		return this.yearBegin;
	}

	public void setYearBegin(int yearBegin)
	{
		this.yearBegin = yearBegin;
	}

	public int getYearEnd()
	{
		return this.yearEnd;
	}

	public void setYearEnd(int yearEnd)
	{
		this.yearEnd = yearEnd;
	}

	public int getMonthBegin()
	{
		return this.monthBegin;
	}

	public void setMonthBegin(int monthBegin)
	{
		this.monthBegin = monthBegin;
	}

	public int getMonthEnd()
	{
		return this.monthEnd;
	}

	public void setMonthEnd(int monthEnd)
	{
		this.monthEnd = monthEnd;
	}

	public int getCombinationMonthWithDay()
	{
		return this.combinationMonthWithDay;
	}

	public void setCombinationMonthWithDay(int combinationMonthWithDay)
	{
		this.combinationMonthWithDay = combinationMonthWithDay;
	}

	public int getDayBegin()
	{
		return this.dayBegin;
	}

	public void setDayBegin(int dayBegin)
	{
		this.dayBegin = dayBegin;
	}

	public int getDayEnd()
	{
		return this.dayEnd;
	}

	public void setDayEnd(int dayEnd)
	{
		this.dayEnd = dayEnd;
	}

	public int getCombinationDayWithHour()
	{
		return this.combinationDayWithHour;
	}

	public void setCombinationDayWithHour(int combinationDayWithHour)
	{
		this.combinationDayWithHour = combinationDayWithHour;
	}

	public int getHourBegin()
	{
		return this.hourBegin;
	}

	public void setHourBegin(int hourBegin)
	{
		this.hourBegin = hourBegin;
	}

	public int getHourEnd()
	{
		return this.hourEnd;
	}

	public void setHourEnd(int hourEnd)
	{
		this.hourEnd = hourEnd;
	}

	public int getCombinationHourWithMinute()
	{
		return this.combinationHourWithMinute;
	}

	public void setCombinationHourWithMinute(int combinationHourWithMinute)
	{
		this.combinationHourWithMinute = combinationHourWithMinute;
	}

	public int getMinuteBegin()
	{
		return this.minuteBegin;
	}

	public void setMinuteBegin(int minuteBegin)
	{
		this.minuteBegin = minuteBegin;
	}

	public int getMinuteEnd()
	{
		return this.minuteEnd;
	}

	public void setMinuteEnd(int minuteEnd)
	{
		this.minuteEnd = minuteEnd;
	}

	public int getWeekday()
	{
		return this.weekday;
	}

	public void setWeekday(int weekday)
	{
		this.weekday = weekday;
	}

	public MdrEvent getEdgeRiseEvent()
	{
		return this.edgeRiseEvent;
	}

	public void setEdgeRiseEvent(MdrEvent edgeRiseEvent)
	{
		this.edgeRiseEvent = edgeRiseEvent;
	}

	public MdrEvent getEdgeFailEvent()
	{
		return this.edgeFailEvent;
	}

	public void setEdgeFailEvent(MdrEvent edgeFailEvent)
	{
		this.edgeFailEvent = edgeFailEvent;
	}

	public MdrEvent getLevelHighEvent()
	{
		return this.levelHighEvent;
	}

	public void setLevelHighEvent(MdrEvent levelHighEvent)
	{
		this.levelHighEvent = levelHighEvent;
	}

	public MdrEvent getLevelLowEvent()
	{
		return this.levelLowEvent;
	}

	public void setLevelLowEvent(MdrEvent levelLowEvent)
	{
		this.levelLowEvent = levelLowEvent;
	}

	public int getOperationType()
	{
		return this.operationType;
	}

	public void setOperationType(int operationType)
	{
		this.operationType = operationType;
	}

	public int getTimeType()
	{
		return this.timeType;
	}

	public void setTimeType(int timeType)
	{
		this.timeType = timeType;
	}

	public String getDescription()
	{
		return this.description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}
}
