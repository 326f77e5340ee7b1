/*
 * Response payload whose whole content is one EventInfo; unpackData builds a fresh EventInfo and
 * lets it read itself from the unpacker.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.command.data.response;

import ru.focusmedia.comms.binary.BinaryUnpacker;
import ru.focusmedia.comms.binary.BufferUnderflowException;
import ru.focusmedia.comms.binary.BufferUnpackException;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.EventInfo;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.impl.ResponseData;

public final class HealthCheckEventInfoResponseData extends ResponseData 
{
    /**
     * Null before unpackData runs; replaced by a new object on each call.
     */
    private EventInfo ei;
    
    public EventInfo getEventInfo()
    {
        return ei;
    }
    
    @Override
    public void unpackData(BinaryUnpacker u) throws BufferUnderflowException, BufferUnpackException
    {        
        // A new instance per call means an EventInfo returned earlier is not overwritten by a
        // later unpack.
        ei = new EventInfo();
        ei.unpackData(u);
    }
}
