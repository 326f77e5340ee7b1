/*
 * Request payload of three shorts, year, month and day, packed in that order.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.command.data.request;

import ru.focusmedia.comms.binary.BinaryPacker;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.impl.RequestData;

public final class SearchRecDayRequestData extends RequestData
{
    private final short year;
    private final short month;
    private final short day;
    
    public SearchRecDayRequestData(short year, short month)
    {
        this.year = year;
        this.month = month;
        // The constructor takes no day, so day is always 0 and the third packed short is 0 for
        // every instance.
        this.day = 0;
    }
    
    @Override
    public void packData(BinaryPacker p)
    {
        p.packShort(year);
        p.packShort(month);
        p.packShort(day);
    }
}
