/*
 * Decodes the body of a live-image-transfer reply. After the session id, one signed status byte
 * becomes an ErrorCode and three reserved bytes are read and kept, so the body covers 8 bytes in
 * all.
 */
package ru.evvetro.cms.drivers.common.nadatel.protocol.response;

import java.io.IOException;

import ru.evvetro.cms.drivers.common.nadatel.protocol.exceptions.NadatelProtocolException;
import ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.NadatelInputStream;
import ru.evvetro.cms.drivers.common.nadatel.protocol.message.NadatelResponseType;

public class LiveResponse extends NadatelResponse {

	public enum ErrorCode {

		Error(-1),
		OFF(0),
		ON(1);

		int type;

		ErrorCode(int type) {
			this.type = type;
		}

		/**
		 * Accepts only -1, 0 and 1; any other byte, such as 2, throws NadatelProtocolException.
		 */
		public static ErrorCode valueOf(int type) throws NadatelProtocolException {
			switch (type) {
				case -1:
					return Error;
				case 0:
					return OFF;
				case 1:
					return ON;
			}

			throw new NadatelProtocolException("Unexpected value for AudioReply error code " + type);
		}

	}

	private ErrorCode errorCode;
	private byte[] reserved = new byte[3];

	public LiveResponse() {
		super(NadatelResponseType.liveImageTransfer);
	}

	@Override
	protected void readBody(NadatelInputStream nis) throws IOException, NadatelProtocolException {
		errorCode = ErrorCode.valueOf(nis.readByte());
		nis.readFully(reserved);
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}
}
