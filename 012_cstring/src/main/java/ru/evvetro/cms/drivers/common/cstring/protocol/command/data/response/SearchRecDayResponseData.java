/*
 * Response payload holding one RecDay, which reads itself from the unpacker.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.command.data.response;

import ru.focusmedia.comms.binary.BinaryUnpacker;
import ru.focusmedia.comms.binary.BufferUnderflowException;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.RecDay;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.impl.ResponseData;

public final class SearchRecDayResponseData extends ResponseData
{
    private RecDay recDay;
    
    public RecDay getRecDay()
    {
        return recDay;
    }
    
    /**
     * Declares only BufferUnderflowException, unlike most sibling responses, so the
     * RecDay.unpackData called here cannot throw the checked BufferUnpackException.
     */
    @Override
    public void unpackData(BinaryUnpacker u) throws BufferUnderflowException
    {
        recDay = new RecDay();
        recDay.unpackData(u);
    }
}
