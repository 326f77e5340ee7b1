/*
 * Maps media kinds to integer codes; valueOf(int) scans all constants and returns null for
 * unmatched codes, e.g. 5.
 */
package ru.evvetro.cms.drivers.protocol.nipp.data;

public enum MediaType
{
	IMAGE(0),

	LOG(1),

	AUDIO(2);

	public int getValue()
	{
		return this.value;
	}

	public static MediaType valueOf(int value)
	{
		for (MediaType val : MediaType.values())
		{
			if (val.getValue() == value)
			{
				return val;
			}
		}
		return null;
	}

	private MediaType(int value)
	{
		this.value = value;
	}

	private final int value;
}
