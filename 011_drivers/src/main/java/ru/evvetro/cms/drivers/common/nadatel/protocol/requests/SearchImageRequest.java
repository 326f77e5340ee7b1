/*
 * Builds the playback request for recorded images. After the shared header and session id, the
 * body carries a start time, a playback command, seek and I-frame-only flags, and a channel mask.
 * It declares protocol version 14, where the other requests shown use 12.
 */
package ru.evvetro.cms.drivers.common.nadatel.protocol.requests;

import java.io.IOException;

import ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.NadatelOutputStream;
import ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.encriptors.Encryption;
import ru.evvetro.cms.drivers.common.nadatel.protocol.message.NadatelRequestType;

public class SearchImageRequest extends NadatelRequest {

    public enum Command {
        PM_STOP(0), PM_PLAY(1), PM_REW(2), PM_FF(3), PM_FRAME_F(4),
        PM_FRAME_B(5), PM_JUMP_F(6), PM_JUMP_B(7), PM_REW_2(8),
        PM_REW_4(9), PM_REW_8(10), PM_FF_2(11), PM_FF_4(12), PM_FF_8(13),
        PM_REW_16(14), PM_FF_16(15), PM_PAUSE(16), PM_REW_32(17);

        /**
         * The code is sent as one byte, from 0 for PM_STOP up to 17 for PM_REW_32.
         */
        final byte value;

        Command(int value) {
            this.value = (byte) value;
        }
    }

    private final Command command;
    private final boolean isSeek;
    private final boolean isIFrameOnly;
    private final long channelsMask;
    private final int beginTime;

    public SearchImageRequest(
        int beginTime, Command command, boolean isSeek, boolean isIFrameOnly, long channelsMask,
        int sessionId, Encryption encryption
    ) {
        super(NadatelRequestType.searchImageTransfer, 36, 14, sessionId, encryption);
        this.command = command;
        this.isSeek = isSeek;
        this.isIFrameOnly = isIFrameOnly;
        this.channelsMask = channelsMask;
        this.beginTime = beginTime;
    }

    @Override
    protected void write(NadatelOutputStream os) throws IOException {
        os.writeInt(beginTime);
        // A zero int always follows beginTime.
        os.writeInt(0);
        os.write(command.value);
        // Each boolean goes out as 1 or 0, and a further zero byte follows the two flags.
        os.write(isSeek ? 1 : 0);
        os.write(isIFrameOnly ? 1 : 0);
        os.write(0);
        os.write(channelsMask);
    }

}
