/*
 * Response payload whose whole content is one HealthInfo; unpackData builds a fresh HealthInfo and
 * lets it read itself from the unpacker.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.command.data.response;

import ru.focusmedia.comms.binary.BinaryUnpacker;
import ru.focusmedia.comms.binary.BufferUnderflowException;
import ru.focusmedia.comms.binary.BufferUnpackException;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.HealthInfo;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.impl.ResponseData;

public final class HealthCheckAllResponseData extends ResponseData
{
    /**
     * Null before unpackData runs; replaced by a new object on each call.
     */
    private HealthInfo hi;
    
    public HealthInfo getHealthInfo()
    {
        return hi;
    }
    
    @Override
    public void unpackData(BinaryUnpacker u) throws BufferUnderflowException, BufferUnpackException
    {        
        // A new instance per call means a HealthInfo returned earlier is not overwritten by a
        // later unpack.
        hi = new HealthInfo();
        hi.unpackData(u);
    }
}
