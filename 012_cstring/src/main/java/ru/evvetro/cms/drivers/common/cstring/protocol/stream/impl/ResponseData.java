/*
 * Base for stream response payloads, which fixes their decoding byte order to the session's
 * little-endian order.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.stream.impl;

import ru.focusmedia.comms.binobject.AbstractUnpackableObject;
import ru.evvetro.cms.drivers.common.cstring.protocol.stream.session.StreamSession;

public abstract class ResponseData extends AbstractUnpackableObject {
	
	public ResponseData() {
		super(StreamSession.BYTE_ORDER);
	}
	
}
