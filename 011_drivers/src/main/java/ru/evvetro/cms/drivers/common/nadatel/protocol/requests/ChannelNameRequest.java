/*
 * Channel-name request whose body, written by write, is four zero bytes; the type, session id and
 * encryption go to the shared base request.
 */
package ru.evvetro.cms.drivers.common.nadatel.protocol.requests;

import java.io.IOException;

import ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.NadatelOutputStream;
import ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.encriptors.Encryption;
import ru.evvetro.cms.drivers.common.nadatel.protocol.message.NadatelRequestType;

public class ChannelNameRequest extends NadatelRequest {

    public ChannelNameRequest(int sessionId, Encryption encryption) {
        super(NadatelRequestType.channelName, 20, 12, sessionId, encryption);
    }

    @Override
    protected void write(NadatelOutputStream os) throws IOException {
        // A new byte array is all zeros, so the body is four zero bytes.
        os.write(new byte[4]);
    }

}
