/*
 * Response payload that reads a SiteInfo first and then passes over whatever follows it.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.command.data.response;

import ru.focusmedia.comms.binary.BinaryUnpacker;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.SiteInfo;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.impl.ResponseData;

public class SiteInfoResponseData extends ResponseData
{   
    private SiteInfo si;
    
    public SiteInfo getSiteInfo()
    {
        return si;
    }
    
    @Override
    public void unpackData(BinaryUnpacker u)
    {
        si = new SiteInfo();
        si.unpackData(u);
        // Bytes after the SiteInfo are read and discarded once si has been filled, so this call
        // has to stay last.
        u.unpackBinaryAvailable();
    }
}
