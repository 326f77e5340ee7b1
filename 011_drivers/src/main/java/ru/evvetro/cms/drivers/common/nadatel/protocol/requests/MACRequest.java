/*
 * MAC request built like the channel-name one: type mac, the caller's session id and encryption,
 * and a body of four zero bytes.
 */
package ru.evvetro.cms.drivers.common.nadatel.protocol.requests;

import java.io.IOException;

import ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.NadatelOutputStream;
import ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.encriptors.Encryption;
import ru.evvetro.cms.drivers.common.nadatel.protocol.message.NadatelRequestType;

public class MACRequest extends NadatelRequest {

    public MACRequest(int sessionId, Encryption encryption) {
        super(NadatelRequestType.mac, 20, 12, sessionId, encryption);
    }

    @Override
    protected void write(NadatelOutputStream os) throws IOException {
        // Four zero bytes fill the body, and none of the request's own values go into it.
        os.write(new byte[4]);
    }

}
