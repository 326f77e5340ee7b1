/*
 * Base for outgoing message bodies; each subclass packs in NippSession's NIPP byte order.
 */
package ru.evvetro.cms.drivers.protocol.nipp.impl;

import ru.focusmedia.comms.binobject.AbstractPackableObject;
import ru.evvetro.cms.drivers.protocol.nipp.session.NippSession;

public abstract class RequestData
	extends AbstractPackableObject
{
	public RequestData()
	{
		super(NippSession.NIPP_BYTE_ORDER);
	}
}
