/*
 * Request payload of two ints, channel then preset, written to the BinaryPacker in that order.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.command.data.request;

import ru.focusmedia.comms.binary.BinaryPacker;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.impl.RequestData;

public final class PTZPresetRequestData extends RequestData
{
    private final int channel;
    private final int preset;
    
    public PTZPresetRequestData(int channel, int preset)
    {
        this.channel = channel;
        this.preset = preset;
    }
    
    @Override
    public void packData(BinaryPacker p)
    {
        // The order of these calls sets the field order in the output: channel is written before
        // preset.
        p.packInt(channel);
        p.packInt(preset);
    }  
}
