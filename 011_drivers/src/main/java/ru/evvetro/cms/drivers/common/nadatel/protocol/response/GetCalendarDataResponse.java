/*
 * Parses the reply to the calendar data request. readBody reads, in order, a status byte mapped to
 * ErrorCode, three reserved bytes and a 32-bit day mask. The getters return these values as read.
 */
package ru.evvetro.cms.drivers.common.nadatel.protocol.response;

import java.io.IOException;

import ru.evvetro.cms.drivers.common.nadatel.protocol.exceptions.NadatelProtocolException;
import ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.NadatelInputStream;
import ru.evvetro.cms.drivers.common.nadatel.protocol.message.NadatelResponseType;

public class GetCalendarDataResponse extends NadatelResponse {

    public enum ErrorCode {
        OK(0), NO_PERMISSION(-1), LOCAL_PLAYBACK(-2), REMOTE_PLAYBACK(-3), BUSY(-4);

        int type;

        ErrorCode( int type ) {
            this.type = type;
        }

        /**
         * Maps the status codes 0 to -4 onto the constants. Any other value throws
         * NadatelProtocolException, which stops readBody before the reserved bytes and the day
         * mask are read.
         */
        public static ErrorCode valueOf(int type) throws NadatelProtocolException {
            switch (type) {
                case 0:
                    return OK;
                case -1:
                    return NO_PERMISSION;
                case -2:
                    return LOCAL_PLAYBACK;
                case -3:
                    return REMOTE_PLAYBACK;
                case -4:
                    return BUSY;
                default:
                    throw new NadatelProtocolException(
                        "Unexpected value for AudioReply error code " + type
                    );
            }
        }
    }

    private ErrorCode errorCode;
    /**
     * This array is final and reused. getReserved returns the array itself, so a caller that
     * changes it changes the response.
     */
    private final byte[] reserved = new byte[3];
    private int dayMask;

    public GetCalendarDataResponse() {
        super(NadatelResponseType.client_stor_logdate);
    }

    @Override
    protected void readBody(NadatelInputStream nis)
        throws IOException, NadatelProtocolException {
        // The negative codes match only if readByte returns the byte sign-extended.
        errorCode = ErrorCode.valueOf(nis.readByte());
        nis.readFully(reserved);
        dayMask = nis.readInt();
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public byte[] getReserved() {
        return reserved;
    }

    public int getDayMask() {
        return dayMask;
    }
}
