package ru.evvetro.cms.search.cstring.protocol;

public class CStringSearchProtocol {

	public static final int SOURCE_PORT = 2001;

	public static final int DESTINATION_PORT = 2001;
	public static final int HOST_SIZE = 32;
	public static final int MAC_SIZE = 32;
	/**
	 * Fixed reply size: 32 + 32 + 4 + 4 + 4 = 76 bytes.
	 */
	public static final int RESPONSE_LENGTH = HOST_SIZE // host name
			+ MAC_SIZE // Hardware Address (MAC)
			+ 4 // command port
			+ 4 // stream port
			+ 4; // packet information (usually 0x50 and three 0x0)
}
