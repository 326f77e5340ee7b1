/*
 * Base for packable command data; it passes CommandSession.BYTE_ORDER to AbstractPackableObject,
 * the order CommandHeader also uses.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.command.impl;

import ru.focusmedia.comms.binobject.AbstractPackableObject;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.session.CommandSession;

public abstract class RequestData extends AbstractPackableObject {

    public RequestData() {
        super(CommandSession.BYTE_ORDER);
    }
}
