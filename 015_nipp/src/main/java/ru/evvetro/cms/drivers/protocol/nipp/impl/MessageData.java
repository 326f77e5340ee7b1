package ru.evvetro.cms.drivers.protocol.nipp.impl;

import ru.focusmedia.comms.binobject.AbstractRepackableObject;
import ru.evvetro.cms.drivers.protocol.nipp.session.NippSession;

/*
 * Полезные данные сообщения; заголовок сообщения хранится отдельно (MessageHeader).
 * Данные упаковываются и распаковываются в порядке байт NIPP.
 */

public abstract class MessageData
	extends AbstractRepackableObject
{
	public MessageData()
	{
		// Fixes the byte order, so every message body packs and unpacks in the same order as the
		// session.
		super(NippSession.NIPP_BYTE_ORDER);
	}
}
