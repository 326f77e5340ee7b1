/*
 * Request payload that carries a LoginInfo and writes it by handing the packer to that object's
 * own packData, adding no fields of its own.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.command.data.request;

import ru.focusmedia.comms.binary.BinaryPacker;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.LoginInfo;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.impl.RequestData;

public final class LoginRequestData extends RequestData
{
    private final LoginInfo li;
    
    public LoginRequestData(LoginInfo li)
    {
        // The reference is stored as given; a null here only fails later, when packData calls into
        // it.
        this.li = li;
    }
    
    @Override
    public void packData(BinaryPacker p)
    {
        li.packData(p);
    }  
}
