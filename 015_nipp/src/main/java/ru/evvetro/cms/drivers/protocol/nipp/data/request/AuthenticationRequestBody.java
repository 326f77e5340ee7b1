package ru.evvetro.cms.drivers.protocol.nipp.data.request;

import ru.focusmedia.comms.binary.BinaryPacker;
import ru.evvetro.cms.drivers.protocol.nipp.impl.RequestData;

/**
 * Authentication request body
 */
public final class AuthenticationRequestBody extends RequestData {

	/** user id (zero-terminated string) */
	private final String userId;

	/** user password (zero-terminated string) */
	private final String userPassword;

	/**
	 * Constructor
	 */
	public AuthenticationRequestBody(String userId, String userPassword) {
		super();
		this.userId = userId;
		this.userPassword = userPassword;
	}

	/**
	 * Pack data into output binary stream;
	 */
	@Override
	public void packData(BinaryPacker p) {
		// Each credential fills a fixed 32-byte field, followed by a zero int, so the body has the
		// same size for any input.
		p.packCStringBuf(userId, 32);
		p.packCStringBuf(userPassword, 32);
		p.packInt(0);
	}
}
