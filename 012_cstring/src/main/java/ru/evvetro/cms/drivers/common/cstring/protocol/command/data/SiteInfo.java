/*
 * Response type whose unpackData reads nothing and stores nothing, leaving the unpacker's buffer
 * as it was received.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.command.data;

import ru.focusmedia.comms.binary.BinaryUnpacker;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.impl.ResponseData;

public final class SiteInfo extends ResponseData {
    @Override
    public void unpackData(BinaryUnpacker u) {
        // Site info payload is not parsed.
    }
}
