/*
 * Base for incoming message bodies; each response class shown extends it to unpack in NIPP byte
 * order.
 */
package ru.evvetro.cms.drivers.protocol.nipp.impl;

import ru.focusmedia.comms.binobject.AbstractUnpackableObject;
import ru.evvetro.cms.drivers.protocol.nipp.session.NippSession;

public abstract class ResponseData
	extends AbstractUnpackableObject
{
	public ResponseData()
	{
		super(NippSession.NIPP_BYTE_ORDER);
	}
}
