/*
 * Builds the audio start/stop request. The shared base writes the header and session id, and this
 * class adds a body that selects audio output on or off.
 */
package ru.evvetro.cms.drivers.common.nadatel.protocol.requests;

import java.io.IOException;

import ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.NadatelOutputStream;
import ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.encriptors.Encryption;
import ru.evvetro.cms.drivers.common.nadatel.protocol.message.NadatelRequestType;

public class AudioRequest extends NadatelRequest {

    public enum AlarmOut {
        OFF(0), ON(1);

        /**
         * This is the code written as the first body byte: OFF is 0 and ON is 1.
         */
        private byte value;

        AlarmOut(int type) {
            this.value = (byte) type;
        }

    }

    private final AlarmOut alarmOut;

    public AudioRequest(AlarmOut alarmOut, int sessionId, Encryption encryption) {
        super(NadatelRequestType.audioStartStop, 20, 12, sessionId, encryption);
        this.alarmOut = alarmOut;

    }

    @Override
    protected void write(NadatelOutputStream os) throws IOException {
        os.write(alarmOut.value);
        // Three zero bytes follow the code byte.
        os.write(new byte[3]);
    }

}
