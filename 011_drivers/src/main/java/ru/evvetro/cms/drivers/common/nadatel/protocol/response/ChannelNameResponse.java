/*
 * Parses the channel name reply. readBody reads one string with a length argument of 128 and keeps
 * it for getName, which returns null until readBody has run.
 */
package ru.evvetro.cms.drivers.common.nadatel.protocol.response;

import java.io.IOException;

import ru.evvetro.cms.drivers.common.nadatel.protocol.exceptions.NadatelProtocolException;
import ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.NadatelInputStream;
import ru.evvetro.cms.drivers.common.nadatel.protocol.message.NadatelResponseType;

public class ChannelNameResponse extends NadatelResponse {

    private String name;

    public ChannelNameResponse() {
        super(NadatelResponseType.channelName);
    }

    @Override
    protected void readBody(NadatelInputStream nis) throws IOException, NadatelProtocolException {
        name = nis.readString(128);
    }

    public String getName() {
        return name;
    }
}
