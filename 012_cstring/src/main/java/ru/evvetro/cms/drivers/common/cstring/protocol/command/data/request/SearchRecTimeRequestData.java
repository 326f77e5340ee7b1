/*
 * Request body for the record-time search of one day: year, month and day packed as three shorts.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.command.data.request;

import ru.focusmedia.comms.binary.BinaryPacker;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.impl.RequestData;

public final class SearchRecTimeRequestData extends RequestData
{
    private final short year;
    private final short month;
    private final short day;

    public SearchRecTimeRequestData(short year, short month, short day)
    {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public void packData(BinaryPacker p)
    {
        // The packing order is the wire order.
        p.packShort(year);
        p.packShort(month);
        p.packShort(day);
    }
}
