/*
 * Builds the request that starts or stops live image transfer. After the shared header and session
 * id, the body holds the command code padded with zeros.
 */
package ru.evvetro.cms.drivers.common.nadatel.protocol.requests;

import java.io.IOException;

import ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.NadatelOutputStream;
import ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.encriptors.Encryption;
import ru.evvetro.cms.drivers.common.nadatel.protocol.message.NadatelRequestType;

public class LiveRequest extends NadatelRequest {

    public enum Command {
        START(1), STOP(0);

        /**
         * This is the code written to the body: START is 1 and STOP is 0.
         */
        private int type;

        Command(int type) {
            this.type = type;
        }
    }

    private final Command command;

    public LiveRequest(Command command, int sessionId, Encryption encryption) {
        super(NadatelRequestType.liveImageTransfer, 20, 12, sessionId, encryption);
        this.command = command;

    }

    @Override
    protected void write(NadatelOutputStream os) throws IOException {
        os.write(command.type);
        // Three zero bytes follow the code.
        os.write(new byte[3]);
    }

}
