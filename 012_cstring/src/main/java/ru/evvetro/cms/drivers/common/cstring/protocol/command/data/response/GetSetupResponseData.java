/*
 * Response payload that captures the available bytes as one opaque Binary via
 * unpackBinaryAvailable and exposes it through getSetupData.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.command.data.response;

import ru.focusmedia.comms.binary.Binary;
import ru.focusmedia.comms.binary.BinaryUnpacker;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.impl.ResponseData;

public final class GetSetupResponseData extends ResponseData 
{
    /**
     * Null until unpackData has run.
     */
    private Binary setupData;
    
    public Binary getSetupData()
    {
        return setupData;
    }
    
    @Override
    public void unpackData(BinaryUnpacker u) 
    {
        setupData = u.unpackBinaryAvailable();
    }
}
