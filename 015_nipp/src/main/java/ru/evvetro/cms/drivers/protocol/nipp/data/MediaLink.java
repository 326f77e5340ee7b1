package ru.evvetro.cms.drivers.protocol.nipp.data;

import ru.focusmedia.comms.binary.BinaryUnpacker;
import ru.focusmedia.comms.binary.BufferUnderflowException;
import ru.focusmedia.comms.binary.BufferUnpackException;
import ru.evvetro.cms.drivers.protocol.nipp.Camera;
import ru.evvetro.cms.drivers.protocol.nipp.impl.ResponseData;

/**
 * Media link response data.
 */
public final class MediaLink extends ResponseData
{
	/**
	 * Unpacked offsets are expected to stay below this value.
	 */
	public static final long OFFSET_MAGIC_START = 600 * 1024 * 1024;

	/**
	 * Predefined stop offset for image media v3.2 and less.
	 */
	public static final long OFFSET_NO_MORE_RESULTS_V32 = 600 * 1024 * 1024 + 25 * 4096;

	/**
	 * Predefined stop offset for image media v3.3 and up.
	 */
	public static final long OFFSET_NO_MORE_RESULTS_V33 = Integer.MAX_VALUE;

	private int drive;

	private Camera camera;

	private int fileId;

	private int mediaType;

	private long offset;

	private boolean moreResults;

	private long utcRecTime;

	public int getDrive()
	{
		return this.drive;
	}

	public Camera getCamera()
	{
		return this.camera;
	}

	public int getFileId()
	{
		return this.fileId;
	}

	public int getMediaType()
	{
		return this.mediaType;
	}

	/**
	 * Returns media offset.
	 * @return media offset, or 0 when there are no more results.
	 */
	public long getOffset()
	{
		return this.offset;
	}

	/**
	 * Returns whether more media packages exist.
	 * @return true if more data is available and false otherwise.
	 */
	public boolean hasMoreResults()
	{
		return this.moreResults;
	}

	/** 
	 * @return Creation time in UTC seconds.
	 */
	public long getUtcRecTime()
	{
		return this.utcRecTime;
	}

	/**
	 * Layout: one byte with drive in the low 5 bits and port in the top 3; three fileId bytes,
	 * lowest first; a word with media type in bits 0-1 and offset above; then the recording time.
	 */
	@Override
	public void unpackData(BinaryUnpacker u) throws BufferUnderflowException, BufferUnpackException
	{
		// Media link data
		int driveAndPortId = u.unpackUnsignedByte();
		this.drive = driveAndPortId & 0x1F;
		this.camera = Camera.fromPortId(driveAndPortId >> 5);

		int fileId1 = u.unpackUnsignedByte();
		int fileId2 = u.unpackUnsignedByte();
		int fileId3 = u.unpackUnsignedByte();
		// Bytes 0x01, 0x02, 0x03 give 0x030201 = 197121.
		this.fileId = (fileId3 << 16) | (fileId2 << 8) | fileId1;

		long mIdAndOffset = u.unpackUnsignedInt();
		this.mediaType = (int)(mIdAndOffset & 0x03);
		this.offset = mIdAndOffset >> 2;

		this.utcRecTime = u.unpackUnsignedInt(); 

		// A zero 30-bit offset marks the 3.3 layout, where the real offset follows as a separate
		// word.
		boolean dataV33 = this.offset == 0;

		if (dataV33)
		{
			try
			{
				// offset follows in the data packet in 3.3
				this.offset = u.unpackUnsignedInt();
				if (this.offset == MediaLink.OFFSET_NO_MORE_RESULTS_V33)
				{
					this.offset = 0;
					this.moreResults = false;
				}
				else
				{
					this.moreResults = true;
				}
			}
			catch (BufferUnderflowException e)
			{
				// no more results marker in 3.3
				byte[] bytes = u.unpackBytes(3);

				if (bytes[0] == (byte)0x81 && bytes[1] == (byte)0x81 && bytes[2] == (byte)0x81 && u.available() == 0)
				{
					this.offset = 0;
					this.moreResults = false;
				}
				else
				{
					throw e;
				}
			}
		}
		else
		{
			// 600 MiB + 25 * 4096 = 629,248,000, which still fits in the 30-bit offset.
			if (this.offset == MediaLink.OFFSET_NO_MORE_RESULTS_V32)
			{
				this.offset = 0;
				this.moreResults = false;
			}
			else
			{
				this.moreResults = true;
			}
		}

		// Checked only with -ea. Any offset at or above 629,145,600 other than the end markers
		// fails here.
		assert this.offset < MediaLink.OFFSET_MAGIC_START;
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("MediaLink [drive=");
		builder.append(this.drive);
		builder.append(", cameraId=");
		builder.append(this.camera.getCameraId());
		builder.append(", fileId=");
		builder.append(this.fileId);
		builder.append(", mediaType=");
		builder.append(this.mediaType);
		builder.append(", offset=");
		builder.append(this.offset);
		builder.append(", moreResults=");
		builder.append(this.moreResults);
		builder.append(", utcRecTime=");
		builder.append(this.utcRecTime);
		builder.append("]");
		return builder.toString();
	}
}
