/*
 * Decodes one search result record: two ints and a 64-bit time, followed by a text field only when
 * the type has the REC_TYPE_T bit. getTime wraps the raw value in FileTime, and getUtcTime derives
 * seconds from its high half.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.command.data;

import ru.focusmedia.comms.binary.BinaryUnpacker;
import ru.focusmedia.comms.binary.BufferUnderflowException;
import ru.focusmedia.comms.binary.BufferUnpackException;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.impl.ResponseData;

public final class SearchResult extends ResponseData {

    static public final int MAX_TEXT_LEN = 64;

    public int getEtc() {
        return etc;
    }

    public int getType() {
        return type;
    }

    public FileTime getTime() {
        return time;
    }

    public long getUtcTime() {
        // Uses only the upper 32 bits of the raw value, scaled by 1000; e.g. an upper half of 5
        // gives 5000 for any lower half. This throws NullPointerException before unpackData.
        return ((time.getFileTime() >> 32) * 1000);
    }

    public String getText() {
        return text;
    }

    public void unpackData(BinaryUnpacker u) throws BufferUnderflowException, BufferUnpackException {

        etc = u.unpackInt(); // 4
        type = u.unpackInt(); // 4
        time = FileTime.fromFileTime(u.unpackLong()); // 8

        // Type is a bitmask, so the text is read whenever the REC_TYPE_T bit is set, even
        // alongside other bits; otherwise text is null and no further bytes are read.
        if((type & EventType.REC_TYPE_T.getCode()) != 0) {
            text = u.unpackCString(MAX_TEXT_LEN);
        } else {
            text = null;
        }
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("SearchResult [etc=").append(etc).append(", type=")
                .append(type).append(", time=").append(time).append(", text=")
                .append(text).append("]");
        return builder.toString();
    }

    private int etc;
    private int type;
    private FileTime time;
    private String text;

}
