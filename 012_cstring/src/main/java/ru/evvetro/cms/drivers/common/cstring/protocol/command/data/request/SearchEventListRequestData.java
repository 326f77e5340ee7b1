/*
 * Request payload for an event-list search: two ints (type, ch), then two longs (beginTime,
 * endTime), then an optional text field, written in that order.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.command.data.request;

import ru.focusmedia.comms.binary.BinaryPacker;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.impl.RequestData;

public final class SearchEventListRequestData extends RequestData
{
    /**
     * Buffer length passed to packCStringBuf for the text field.
     */
    public static final int MAX_TEXT_LEN = 64;
    
    private final int type;
    private final int ch;
    private final long beginTime;
    private final long endTime;
    private final String text;
    
    public SearchEventListRequestData(int type, int ch, long beginTime, long endTime, String text)
    {
        this.type = type;
        this.ch = ch;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.text = text;
    }
    
    @Override
    public void packData(BinaryPacker p)
    {
        p.packInt(type);
        p.packInt(ch);
        p.packLong(beginTime);
        p.packLong(endTime);
        // With null text the field is left out entirely, so the payload ends after endTime instead
        // of carrying a text buffer.
        if (text != null)
            p.packCStringBuf(text, MAX_TEXT_LEN);
    }  
}
