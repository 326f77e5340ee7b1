/*
 * Decodes the body of a search-image reply. After the session id come four bytes: the first two
 * are decoded into ErrorCode and SeekFlag, the third becomes a boolean and the fourth is read and
 * dropped.
 */
package ru.evvetro.cms.drivers.common.nadatel.protocol.response;

import java.io.IOException;

import ru.evvetro.cms.drivers.common.nadatel.protocol.exceptions.NadatelProtocolException;
import ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.NadatelInputStream;
import ru.evvetro.cms.drivers.common.nadatel.protocol.message.NadatelResponseType;

public class SearchImageResponse extends NadatelResponse {

	/**
	 * One byte carries two meanings: negative values are refusals such as NO_PERMISSION, and 0 to
	 * 17 are playback modes, for example 16 for PM_PAUSE.
	 */
	public enum ErrorCode {
		NO_PERMISSION(-1),
		LOCAL_PLAYBACK(-2),
		REMOTE_PLAYBACK(-3),
		Busy(-4),
		NO_DATA(-5),
		PM_STOP(0),
		PM_PLAY(1),
		PM_REW(2),
		PM_FF(3),
		PM_FRAME_F(4),
		PM_FRAME_B(5),
		PM_JUMP_F(6),
		PM_JUMP_B(7),
		PM_REW_2(8),
		PM_REW_4(9),
		PM_REW_8(10),
		PM_FF_2(11),
		PM_FF_4(12),
		PM_FF_8(13),
		PM_REW_16(14),
		PM_FF_16(15),
		PM_PAUSE(16),
		PM_REW_32(17);

		final byte value;

		@SuppressWarnings("unused")
		ErrorCode(int value) {
			this.value = (byte) value;
		}
		/**
		 * For any value outside -5 to 17, for example 18, this throws an unchecked
		 * RuntimeException rather than NadatelProtocolException.
		 */
		static ErrorCode valueOf(byte v) {

			switch (v) {
				case -1: return NO_PERMISSION;
				case -2: return LOCAL_PLAYBACK;
				case -3: return REMOTE_PLAYBACK;
				case -4: return Busy;
				case -5: return NO_DATA;
				case 0: return  PM_STOP;
				case 1: return  PM_PLAY;
				case 2: return  PM_REW;
				case 3: return  PM_FF;
				case 4: return  PM_FRAME_F;
				case 5: return  PM_FRAME_B;
				case 6: return  PM_JUMP_F;
				case 7: return  PM_JUMP_B;
				case 8: return  PM_REW_2;
				case 9: return  PM_REW_4;
				case 10: return  PM_REW_8;
				case 11: return  PM_FF_2;
				case 12: return  PM_FF_4;
				case 13: return  PM_FF_8;
				case 14: return  PM_REW_16;
				case 15: return  PM_FF_16;
				case 16: return  PM_PAUSE;
				case 17: return PM_REW_32;
				default: throw new RuntimeException("Invalid Error Code " + v);
			}
		}
	}

	public enum SeekFlag {

		NO_SEEK(0),SEEK_SUCCESS(1), SEEK_ERROR(2), BUSY(3);

		final byte value;

		@SuppressWarnings("unused")
		SeekFlag(int value) {
			this.value = (byte) value;
		}

		/**
		 * Accepts 0 to 3 only; any other value throws an unchecked RuntimeException rather than
		 * NadatelProtocolException.
		 */
		static SeekFlag valueOf(byte v) {

			switch (v) {
				case 0: return NO_SEEK;
				case 1: return SEEK_SUCCESS;
				case 2: return SEEK_ERROR;
				case 3: return BUSY;
				default: throw new RuntimeException("Invalid seek flag " + v);
			}
		}
	}

	private ErrorCode errorCode;
	private SeekFlag seekFlag;
	private boolean iFrameFlag;

	public SearchImageResponse() {
		super(NadatelResponseType.searchImageTransfer);
	}

	@Override
	protected void readBody(NadatelInputStream nis) throws IOException, NadatelProtocolException {
		errorCode = ErrorCode.valueOf(nis.readByte());
		seekFlag = SeekFlag.valueOf(nis.readByte());
		// Only a byte of exactly 1 counts as set; 0, 2 or any other value gives false.
		iFrameFlag = nis.readByte() == 1;
		nis.readByte(); // reserved
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}

	public SeekFlag getSeekFlag() {
		return seekFlag;
	}

	public boolean isiFrameFlag() {
		return iFrameFlag;
	}
}
