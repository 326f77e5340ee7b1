/*
 * Decodes one int whose bits are days that have recordings.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.command.data;

import ru.focusmedia.comms.binary.BinaryUnpacker;
import ru.focusmedia.comms.binary.BufferUnderflowException;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.impl.ResponseData;

public final class RecDay extends ResponseData {

    /**
     * Java takes only the low five bits of a shift count, so day 32 tests bit 0 and negative days
     * wrap the same way.
     */
    public boolean hasRecord(int day) {
       if((dayMask & (1 << day)) != 0) {
           return true;
       }
       return false;
    }

    public int getDayMask() {
        return dayMask;
    }
    @Override
    public void unpackData(BinaryUnpacker u) throws BufferUnderflowException {
        dayMask = u.unpackInt();
    }

    private int dayMask;
}
