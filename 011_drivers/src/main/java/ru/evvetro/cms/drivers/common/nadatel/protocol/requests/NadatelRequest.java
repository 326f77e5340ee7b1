/*
 * Base class for every outgoing packet. The constructor fills a NadatelHeader from the request
 * type's static signal, the protocol version, the declared size and the encryption. getContent
 * then writes the header, the session id and the subclass body through a NadatelOutputStream that
 * uses that encryption. Subclasses supply only constructor arguments and write.
 */
package ru.evvetro.cms.drivers.common.nadatel.protocol.requests;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import ru.evvetro.cms.drivers.common.nadatel.protocol.exceptions.NadatelProtocolException;
import ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.NadatelOutputStream;
import ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.encriptors.Encryption;
import ru.evvetro.cms.drivers.common.nadatel.protocol.message.NadatelHeader;
import ru.evvetro.cms.drivers.common.nadatel.protocol.message.NadatelRequestType;

public abstract class NadatelRequest {

    protected final int sessionId;
    protected final NadatelHeader header;

    public NadatelRequest(
        NadatelRequestType type, int totalPacketSize, int protocolId,
        int sessionId, Encryption encryption
    ) {
        this.sessionId = sessionId;
        header = new NadatelHeader();
        header.setEncryption(encryption);
        header.setStaticSignal((byte) type.staticSignal);
        header.setProtocolVersion((byte) protocolId);
        header.setTotalPacketSize(totalPacketSize);
    }

    public byte[] getContent() throws NadatelProtocolException {
        // The declared size is only the buffer's starting capacity. The buffer grows if more is
        // written, and the byte count is never checked against it.
        ByteArrayOutputStream os = new ByteArrayOutputStream(header.getTotalPacketSize());
        try {
            header.write(os);
            // The header goes onto the raw buffer first. Only the session id and the body pass
            // through the wrapping stream.
            NadatelOutputStream nos = wrapOutputStream(os, header.getEncryption());
            nos.writeInt(sessionId);
            write(nos);
        } catch (IOException e) {
            throw new RuntimeException("Unexpected exception", e);
        }
        return os.toByteArray();
    }

    /**
     * This method is public and can be overridden, so a subclass can supply a different stream.
     */
    public NadatelOutputStream wrapOutputStream(OutputStream os, Encryption encryption)
        throws NadatelProtocolException {
        return new NadatelOutputStream(os, encryption);
    }

    protected abstract void write(NadatelOutputStream os) throws IOException;

}
