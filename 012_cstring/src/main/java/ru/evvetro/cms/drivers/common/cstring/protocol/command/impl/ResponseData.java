/*
 * Base for unpackable command data; it passes CommandSession.BYTE_ORDER to
 * AbstractUnpackableObject, the same order CommandHeader decodes with.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.command.impl;

import ru.focusmedia.comms.binobject.AbstractUnpackableObject;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.session.CommandSession;

public abstract class ResponseData extends AbstractUnpackableObject {

    public ResponseData() {
        super(CommandSession.BYTE_ORDER);
    }
}
