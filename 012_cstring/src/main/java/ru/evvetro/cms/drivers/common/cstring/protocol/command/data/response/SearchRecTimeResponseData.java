/*
 * Response payload holding one RecTime; unpackData creates a fresh RecTime and hands it the
 * unpacker to fill.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.command.data.response;

import ru.focusmedia.comms.binary.BinaryUnpacker;
import ru.focusmedia.comms.binary.BufferUnderflowException;
import ru.focusmedia.comms.binary.BufferUnpackException;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.RecTime;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.impl.ResponseData;

public final class SearchRecTimeResponseData extends ResponseData
{
    /**
     * Null before unpackData runs; getRecTime returns whatever the last call built.
     */
    private RecTime recTime;
    
    public RecTime getRecTime()
    {
        return recTime;
    }
    
    @Override
    public void unpackData(BinaryUnpacker u) throws BufferUnderflowException, BufferUnpackException
    {
        recTime = new RecTime();
        recTime.unpackData(u);
    }
}
