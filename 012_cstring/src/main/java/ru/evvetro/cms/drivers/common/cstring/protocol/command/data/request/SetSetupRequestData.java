/*
 * Request payload that wraps an opaque Binary of setup data and writes it through packBinary, with
 * no header or length of its own added here.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.command.data.request;

import ru.focusmedia.comms.binary.Binary;
import ru.focusmedia.comms.binary.BinaryPacker;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.impl.RequestData;

public final class SetSetupRequestData extends RequestData 
{
    private final Binary setupData;
    
    public SetSetupRequestData(Binary setupData)
    {
        this.setupData = setupData;
    }

    @Override
    public void packData(BinaryPacker p) 
    {
        p.packBinary(setupData);
    }
    
}
