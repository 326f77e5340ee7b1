/*
 * Request payload holding a single channel number, packed as one int.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.command.data.request;

import ru.focusmedia.comms.binary.BinaryPacker;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.impl.RequestData;

public final class PTZRequestData extends RequestData
{
    private final int channel;
    
    public PTZRequestData(int channel)
    {
        this.channel = channel;
    }
    
    @Override
    public void packData(BinaryPacker p)
    {
        // The whole payload is this one int; nothing else is written.
        p.packInt(channel);
    }  
}
