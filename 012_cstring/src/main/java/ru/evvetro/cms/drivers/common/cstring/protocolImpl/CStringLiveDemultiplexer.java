/*
 * Feeds the generic demultiplexer with frames read from the device's stream connection through the
 * protocol object.
 */
package ru.evvetro.cms.drivers.common.cstring.protocolImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.api.demultiplexer.AbstractDemultiplexer;
import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.exceptions.ChannelReadException;
import ru.evvetro.cms.core.interfaces.device.Device;

public class CStringLiveDemultiplexer extends AbstractDemultiplexer{

    private static final Logger logger = LoggerFactory.getLogger(CStringLiveDemultiplexer.class);

    private CStringProtocolImpl protocolImpl;

    public CStringLiveDemultiplexer(Device owner, int channelsCount, int maxFramesInBuffer, CStringProtocolImpl protocolImpl) {
        super(owner, channelsCount, maxFramesInBuffer);
        this.protocolImpl = protocolImpl;
    }

    @Override
    protected void release() {
    }

    @Override
    protected Frame readFrameFromDevice() throws ChannelReadException {
        // Each call pulls one frame through receiveStream, which reads straight from the client
        // and takes no lock on the protocol object. Any failure, checked or unchecked, is logged
        // and rethrown as ChannelReadException.
        try{
            return protocolImpl.receiveStream();
        } catch (Exception e) {
            logger.error("Read frame error", e);
            throw new ChannelReadException(e);
        }
    }
}
