/*
 * Builds the keep-alive request, which has no body. It sends only the header and session id
 * written by NadatelRequest, with a declared total size of 16.
 */
package ru.evvetro.cms.drivers.common.nadatel.protocol.requests;

import java.io.IOException;

import ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.NadatelOutputStream;
import ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.encriptors.Encryption;
import ru.evvetro.cms.drivers.common.nadatel.protocol.message.NadatelRequestType;

public class KeepAliveRequest extends NadatelRequest {

    public KeepAliveRequest(int sessionId, Encryption encryption) {
        super(NadatelRequestType.keepAlive, 16, 12, sessionId, encryption);
    }

    @Override
    protected void write(NadatelOutputStream os) throws IOException {

    }

}
