package ru.evvetro.cms.drivers.protocol.nipp.data;

import ru.focusmedia.comms.binary.BinaryUnpacker;
import ru.focusmedia.comms.binary.BufferUnderflowException;
import ru.focusmedia.comms.binary.BufferUnpackException;
import ru.evvetro.cms.drivers.protocol.nipp.impl.ResponseData;

/**
 * Monthly recording existence profile.
 */
public final class MonthlyProfile extends ResponseData
{
	/**
	 * Profile entries per hour (one per half hour).
	 */
	public static final int DATA_EXISTENCE_HOUR_NUM = 2;

	/**
	 * Profile entries per day.
	 */
	public static final int DATA_EXISTENCE_DAY_NUM = 24 * DATA_EXISTENCE_HOUR_NUM;

	/**
	 * Profile entries per month (32 days).
	 */
	public static final int DATA_EXISTENCE_MONTH_NUM = 32 * DATA_EXISTENCE_DAY_NUM;

	/**
	 * The monthly data.
	 */
	private long[] monthlyDataExistence;

	/**
	 * Checks if recording slot exists in this profile.
	 * @param day 0..31
	 * @param hour 0..23
	 * @param min 0..59
	 * @return true if the minute's bit is set in the profile.
	 */
	public boolean doesRecordingExist(int day, int hour, int min)
	{
		// 32 day slots, 0 to 31; the same range applies to hour and minute below.
		if (day < 0 || day >= 32)
		{
			throw new IllegalArgumentException("invalid day");
		}

		if (hour < 0 || hour >= 24)
		{
			throw new IllegalArgumentException("invalid hour");
		}

		if (min < 0 || min >= 60)
		{
			throw new IllegalArgumentException("invalid min");
		}

		// Two masks per hour. Day 1, hour 2 gives 48 + 4 = 52; minute 45 reads index 53, bit 15.
		int hourStartIndex = day * DATA_EXISTENCE_DAY_NUM + hour * DATA_EXISTENCE_HOUR_NUM;
		
		if (min < 30)
		{
			assert hourStartIndex < DATA_EXISTENCE_MONTH_NUM;
			long mask = this.getMonthlyDataExistenceAt(hourStartIndex);
			// An int shift is enough because minutes below 30 use bits 0 to 29.
			return (mask & (1 << min)) != 0;
		}
		else
		{
			assert hourStartIndex + 1 < DATA_EXISTENCE_MONTH_NUM;
			long mask = this.getMonthlyDataExistenceAt(hourStartIndex + 1);
			return (mask & (1 << (min - 30))) != 0;
		}
	}

	/**
	 * @return The minute bit mask at the given index, or 0 if no data is unpacked.
	 */
	public long getMonthlyDataExistenceAt(int index)
	{
		assert index >= 0 && index < DATA_EXISTENCE_MONTH_NUM;
		if (this.monthlyDataExistence == null)
		{
			// Before unpackData runs, every slot reads 0, so doesRecordingExist returns false.
			return 0;
		}
		return this.monthlyDataExistence[index];
	}

	/**
	 * @return The monthly data.
	 */
	public long[] getMonthlyDataExistence()
	{
		return this.monthlyDataExistence;
	}

	@Override
	public void unpackData(BinaryUnpacker u) throws BufferUnderflowException, BufferUnpackException
	{
		// Reads 1536 unsigned 32-bit words (6144 bytes). An underflow part way through leaves a
		// new, partly filled array.
		this.monthlyDataExistence = new long[MonthlyProfile.DATA_EXISTENCE_MONTH_NUM];

		for (int i = 0; i < MonthlyProfile.DATA_EXISTENCE_MONTH_NUM; i++)
		{
			this.monthlyDataExistence[i] = u.unpackUnsignedInt();
		}
	}
}
