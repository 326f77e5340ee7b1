/*
 * Request payload for playback: skipTime and chMask as ints, then playTime as a long, packed in
 * that order.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.command.data.request;

import ru.focusmedia.comms.binary.BinaryPacker;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.impl.RequestData;

public final class SearchPlayRequestData extends RequestData
{
    private final int skipTime;
    private final int chMask;
    private final long playTime;
    
    public SearchPlayRequestData(int skipTime, int chMask, long playTime)
    {
        this.skipTime = skipTime;
        this.chMask = chMask;
        this.playTime = playTime;
    }
    
    @Override
    public void packData(BinaryPacker p)
    {
        // Fixed layout of two ints and then one long; changing the call order changes the packed
        // layout.
        p.packInt(skipTime);
        p.packInt(chMask);
        p.packLong(playTime);
    }  
}
