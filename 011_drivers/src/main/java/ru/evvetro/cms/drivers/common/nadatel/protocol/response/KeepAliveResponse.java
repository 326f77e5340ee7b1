/*
 * Decodes the body of a keep-alive reply. The base class first reads the header and session id.
 * readBody then reads a fixed run of status bytes, turns each coded byte into one of the nested
 * enums and stores the results for the getters. Whatever lies past the fixed part of the body is
 * read and dropped. Each enum's valueOf(int) maps the signed wire byte to a constant and throws
 * NadatelProtocolException on an unlisted value, except StreamType, which falls back to Main.
 */
package ru.evvetro.cms.drivers.common.nadatel.protocol.response;

import java.io.IOException;

import ru.evvetro.cms.drivers.common.nadatel.protocol.exceptions.NadatelProtocolException;
import ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.NadatelInputStream;
import ru.evvetro.cms.drivers.common.nadatel.protocol.message.NadatelResponseType;

public class KeepAliveResponse extends NadatelResponse {

	/**
	 * Non-negative codes report success or a finished backup, and negative codes are refusals.
	 * readBody passes a signed byte, so wire byte 0xFF arrives as -1 and maps to NoPermisssion.
	 */
	public enum ErrorCode {
		
		RobberyBackupEnd(2),
		RemoteBackupEnd(1),
		OK(0),
		NoPermisssion(-1),
		InvalidChannelNumber(-2),
		LocalPriorityUserAccess(-3),
		RemotePriorityUserAccess(-4);

		int type;

		ErrorCode(int type) {
			this.type = type;
		}

		public static ErrorCode valueOf(int type) throws NadatelProtocolException {
			switch (type) {
				case 2:
					return RobberyBackupEnd;
				case 1:
					return RemoteBackupEnd;
				case 0:
					return OK;
				case -1:
					return NoPermisssion;
				case -2:
					return InvalidChannelNumber;
				case -3:
					return LocalPriorityUserAccess;
				case -4:
					return RemotePriorityUserAccess;
			}

			throw new NadatelProtocolException("Unexpected value for KeepAlive error code " + type);
		}

	}

	public enum DLSFlag {
		NotDLS(0),
		DLS(1),
		DLSend(2);

		int type;

		DLSFlag(int type) {
			this.type = type;
		}

		public static DLSFlag valueOf(int type) throws NadatelProtocolException {
			switch (type) {
				case 0:
					return NotDLS;
				case 1:
					return DLS;
				case 2:
					return DLSend;
			}

			throw new NadatelProtocolException("Unexpected value for KeepAlive DLS code " + type);
		}

	}

	/**
	 * On the wire 0 is On and 1 is Off, so a zero byte means On for every Switch field.
	 */
	public enum Switch {
		On(0),
		Off(1);

		int type;

		Switch(int type) {
			this.type = type;
		}

		public static Switch valueOf(int type) throws NadatelProtocolException {
			switch (type) {
				case 0:
					return On;
				case 1:
					return Off;
			}

			throw new NadatelProtocolException("Unexpected value for KeepAlive Switch code " + type);
		}
	}

	public enum RecordStatus {
		Disable(0),
		Continuos(1),
		ByMotion(2),
		BySensor(3),
		BySchedule(4);

		int type;

		RecordStatus(int type) {
			this.type = type;
		}

		public static RecordStatus valueOf(int type) throws NadatelProtocolException {
			switch (type) {
				case 0:
					return Disable;
				case 1:
					return Continuos;
				case 2:
					return ByMotion;
				case 3:
					return BySensor;
				case 4:
					return BySchedule;
			}

			throw new NadatelProtocolException("Unexpected value for KeepAlive record status code " + type);
		}

	}
	
	public enum StreamType {
		Sub(0),
		Main(1);

		int type;

		StreamType(int type) {
			this.type = type;
		}

		/**
		 * Unlike the other decoders this one never throws: any value other than 0, for example 7,
		 * is taken as Main.
		 */
		public static StreamType valueOf(int type) throws NadatelProtocolException {
			switch (type) {
				case 0:
					return Sub;
				case 1:
					return Main;
				default:
					return Main;
			}

		}
	}

	private ErrorCode errorCode;
	private DLSFlag dlsFlag;
	private short roberyBackup;
	private Switch authority;
	private long dvrLiveTime;
	private Switch videoStatus;
	private Switch selectChannel;
	private Switch sensorStatus;
	private Switch motionStatus;
	private Switch audioStatus;
	private Switch alarmStatus;
	private RecordStatus recordStatus;
	private Switch covert;
	private int hddTotalSpace;
	private int hddUsedSpace;
	private StreamType streamType;
	private byte[] reserved = new byte[3];

	public KeepAliveResponse() {
		super(NadatelResponseType.keepAlive);
	}

	@Override
	protected void readBody(NadatelInputStream nis) throws IOException, NadatelProtocolException {
		errorCode = ErrorCode.valueOf(nis.readByte());
		dlsFlag = DLSFlag.valueOf(nis.readByte());
		// The mask keeps the byte unsigned, so 0xFF gives 255 rather than -1 and the range is 0 to
		// 255.
		roberyBackup = (short) (nis.readByte() & 0xff);
		authority = Switch.valueOf(nis.readByte());
		// The int is widened to long and masked so it stays unsigned: a raw -1 becomes 4294967295.
		dvrLiveTime = nis.readInt() & 0xffffffffL;
		videoStatus = Switch.valueOf(nis.readByte());
		selectChannel = Switch.valueOf(nis.readByte());
		sensorStatus = Switch.valueOf(nis.readByte());
		motionStatus = Switch.valueOf(nis.readByte());
		audioStatus = Switch.valueOf(nis.readByte());
		alarmStatus = Switch.valueOf(nis.readByte());
		recordStatus = RecordStatus.valueOf(nis.readByte());
		covert = Switch.valueOf(nis.readByte());
		// Both HDD sizes are read as unsigned 16-bit values from 0 to 65535.
		hddTotalSpace = nis.readUnsignedShort();
		hddUsedSpace = nis.readUnsignedShort();
		streamType = StreamType.valueOf(nis.readByte());
		nis.readFully(reserved);
		// 28 is the 4-byte session id read by the base class plus the 24 fixed bytes read above.
		// Those are 4 single bytes, the 4-byte live time, 8 status bytes, two 2-byte sizes, the
		// stream type and 3 reserved bytes. If this check fails, the fixed fields have already
		// been consumed from the stream.
		int unknownLen = header.getPacketBodySize() - 28;
		if (unknownLen < 0) {
			throw new NadatelProtocolException("Unexpected KeepAlive body size " + header.getPacketBodySize());
		}

		// остаток тела не разбирается, читаем пустышку
		byte[] buffer = new byte[Math.min(unknownLen, 4096)];
		// The remainder is skipped in chunks of at most 4096 bytes, so no array larger than that
		// is needed. For example, a body size of 5000 leaves 4972: the loop reads one 4096-byte
		// chunk and the final check reads the other 876. A body size of exactly 28 gives a
		// zero-length buffer, so neither the loop nor the final read runs.
		while (buffer.length > 0 && unknownLen >= buffer.length) {
			nis.readFully(buffer);
			unknownLen -= buffer.length;
		}
		if (unknownLen > 0) {
			nis.readFully(new byte[unknownLen]);
		}
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}

	public DLSFlag getDlsFlag() {
		return dlsFlag;
	}

	public short getRoberyBackup() {
		return roberyBackup;
	}

	public Switch getAuthority() {
		return authority;
	}

	public long getDvrLiveTime() {
		return dvrLiveTime;
	}

	public Switch getVideoStatus() {
		return videoStatus;
	}

	public Switch getSelectChannel() {
		return selectChannel;
	}

	public Switch getSensorStatus() {
		return sensorStatus;
	}

	public Switch getMotionStatus() {
		return motionStatus;
	}

	public Switch getAudioStatus() {
		return audioStatus;
	}

	public Switch getAlarmStatus() {
		return alarmStatus;
	}

	public RecordStatus getRecordStatus() {
		return recordStatus;
	}

	public Switch getCovert() {
		return covert;
	}

	public int getHddTotalSpace() {
		return hddTotalSpace;
	}

	public int getHddUsedSpace() {
		return hddUsedSpace;
	}

	public StreamType getStreamType() {
		return streamType;
	}

	public byte[] getReserved() {
		return reserved;
	}
}
