/*
 * Reads media frames one at a time from a stream connection. receiveData reads an 8-byte
 * StreamHeader from the connection's input stream and branches on its type. Video goes through a
 * 77-byte DbHeader and audio has a fixed format; each returns a VideoFrame or AudioFrame whose
 * buffer comes from a memory pool. Both pools must be set with the setters before frames of that
 * kind arrive. A per-channel sequence counter persists across calls. The StreamSession is built
 * and given descriptors, but receiveData reads the raw input stream itself; the session is used
 * here only for its state.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.stream;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import ru.focusmedia.comms.binary.Binary;
import ru.focusmedia.comms.binary.BufferUnderflowException;
import ru.focusmedia.comms.binary.BufferUnpackException;
import ru.focusmedia.comms.connection.Connection;
import ru.focusmedia.comms.session.AbstractSession;
import ru.focusmedia.comms.stream.binary.EndOfStreamException;
import ru.evvetro.cms.core.api.pool.MemoryPool;
import ru.evvetro.cms.core.data.events.LiveEvent;
import ru.evvetro.cms.core.data.events.live.Motion;
import ru.evvetro.cms.core.data.frame.AudioFrame;
import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.data.frame.VideoFrame;
import ru.evvetro.cms.drivers.common.cstring.protocol.exceptions.RequestFailedException;
import ru.evvetro.cms.drivers.common.cstring.protocol.exceptions.UnexpectedResponseException;
import ru.evvetro.cms.drivers.common.cstring.protocol.stream.data.DbHeader;
import ru.evvetro.cms.drivers.common.cstring.protocol.stream.impl.StreamHeader;
import ru.evvetro.cms.drivers.common.cstring.protocol.stream.impl.StreamType;
import ru.evvetro.cms.drivers.common.cstring.protocol.stream.session.StreamSession;

public final class StreamClient
{
    /**
     * Default port for the stream connection; not read within this class.
     */
    public static final int DEFAULT_PORT = 5921;

    /**
     * 15 * 1000 = 15000; not read within this class.
     */
    public final static int RECEIVE_TIMEOUT = 15 * 1000;
    /**
     * Supplies video payload buffers; must be set through setVideoFramePool before a video frame
     * is read.
     */
    private MemoryPool videoFramePool;
    /**
     * Supplies audio buffers for both audio paths in receiveData and readVideoResponseData; must
     * be set before audio arrives.
     */
    private MemoryPool audioFramePool;
    /**
     * The connection's input stream, read directly for every header and payload.
     */
    private InputStream seasionInputStream;

    /**
     * Builds the session over the connection and registers the nine response descriptors from
     * StreamResponse. The input stream comes from the same connection.
     */
    public StreamClient(
            final Connection connection) throws IOException
    {
        assert connection != null;
        this.session = new StreamSession(connection);
        seasionInputStream = connection.getInputStream();
        session.registerResponse(StreamResponse.LIVE_VIDEO_RESP);
        session.registerResponse(StreamResponse.SEARCH_VIDEO_RESP);
        session.registerResponse(StreamResponse.LIVE_AUDIO_RESP);
        session.registerResponse(StreamResponse.SEARCH_AUDIO_RESP);
        session.registerResponse(StreamResponse.ARCHIVE_AUDIO_RESP);
        session.registerResponse(StreamResponse.SEARCH_TEXT_RESP);
        session.registerResponse(StreamResponse.LIVE_AUDIO_H264_RESP);
        session.registerResponse(StreamResponse.SEARCH_AUDIO_H264_RESP);
        session.registerResponse(StreamResponse.ARCHIVE_AUDIO_H264_RESP);
    }

    public AbstractSession.State getSessionState()
    {
        return this.session.getState();
    }

    /**
     * Blocks until one whole frame is read. Header unpack failures become an IOException without
     * cause, and a closed stream raises EndOfStreamException. Text types throw RuntimeException.
     * May return null when readVideoResponseData finds no payload.
     */
    public Frame receiveData() throws IOException, RequestFailedException,
            EndOfStreamException
    {
        try {
            byte[] headerBuffer = new byte[8];
            StreamHeader header = new StreamHeader();
            // readAll loops until all 8 header bytes arrive.
            readAll(seasionInputStream, headerBuffer, 0, 8);
            header.unpack(new Binary(headerBuffer));
            StreamType type = StreamType.valueOf(header.getType());
            // A null type is reported as an unknown stream type.
            if (type == null) {
                throw new UnexpectedResponseException("unknown stream type");
            }
            if (type.isVideo()) {
                return readVideoResponseData(seasionInputStream);
            } else if (type.isAudio()) {
                // The payload is the header size minus 4 because 4 leading bytes are skipped; for
                // example, size 168 gives a 164-byte frame, equal to the block align set below.
                AudioFrame frame = new AudioFrame(audioFramePool.getMemoryChunk(header.getSize() - 4),
                        header.getSize() - 4);
                frame.setCodec("IMA");
                frame.setBits_per_sample(4);
                frame.setBlockAlign(164);
                frame.setChannels(1);
                frame.setSampleRate(8000);
                // The 4 bytes before the payload are discarded, not stored in the frame.
                seasionInputStream.skip(4);
                readAll(seasionInputStream, frame.getData(), 0, header.getSize() - 4);
                return frame;
            } else if (type.isText()) {
                throw new RuntimeException("Not yet implemented");
            }
        } catch (BufferUnderflowException e) {
            throw new IOException();
        } catch (BufferUnpackException e) {
            throw new IOException();
        }
        // Reached when the type is none of video, audio or text.
        throw new UnexpectedResponseException("unknown stream data");

    }

    /**
     * Sequence counters indexed by the DbHeader channel, 16 slots for channels 0 to 15.
     */
    private int[] seqs = new int[16];
    /**
     * Session over the same connection; here only getSessionState consults it.
     */
    private final StreamSession session;

    /**
     * Reads a 77-byte DbHeader, then a video payload if its video length is non-zero, or else an
     * audio payload if its audio length is non-zero. If both lengths are zero it returns null, and
     * receiveData passes that on.
     */
    private Frame readVideoResponseData(InputStream ios)
            throws BufferUnderflowException, BufferUnpackException,
            IOException, EndOfStreamException {
        DbHeader dbHeader = new DbHeader();
        byte[] dbHeaderBuffer = new byte[77];
        readAll(ios, dbHeaderBuffer, 0, 77);
        dbHeader.unpack(new Binary(dbHeaderBuffer));
        if (dbHeader.getVideoLength() != 0) {
            VideoFrame frame = new VideoFrame(videoFramePool.getMemoryChunk(dbHeader.getVideoLength()),
                    dbHeader.getVideoLength());
            frame.setCodec("H264");
            // Frame type 0 resets the channel's counter and any other type increments it, so types
            // 0,1,1 get sequence numbers 0,1,2. The byte cast wraps 128 to -128.
            if (dbHeader.getFrameType() == 0) {
                this.seqs[dbHeader.getChannel()] = 0;
            } else
                this.seqs[dbHeader.getChannel()]++;
            frame.setSequenceNumber((byte) this.seqs[dbHeader.getChannel()]);
            frame.setDate(dbHeader.getFrameTime());
            // The header's event bits become live events through getEvents.
            frame.setEvents(getEvents(dbHeader.getEvent()));
            frame.setChannelId(dbHeader.getChannel());
            readAll(ios, frame.getData(), 0, dbHeader.getVideoLength());
            return frame;
        } else if (dbHeader.getAudioLength() != 0) {
            AudioFrame frame = new AudioFrame(audioFramePool.getMemoryChunk(dbHeader.getAudioLength()),
                    dbHeader.getAudioLength());
            // Audio carried inside a DbHeader is G711, unlike the IMA format of the direct audio
            // path.
            frame.setCodec("G711");
            frame.setDate(dbHeader.getFrameTime());
            frame.setChannelId(dbHeader.getChannel());
            readAll(ios, frame.getData(), 0, dbHeader.getAudioLength());
            return frame;
        }
        return null;
    }

    /**
     * Only the bit of value 2 is tested, and it yields one Motion; a mask of 3 gives [Motion], a
     * mask of 1 an empty list.
     */
    private List<LiveEvent> getEvents(int event) {
        List<LiveEvent> events = new ArrayList<>(3);
        if ((event & 2) != 0)
            events.add(new Motion());
        return events;
    }

    /**
     * Reads exactly len bytes at offset, looping because read may return fewer. A -1 before len
     * bytes throws EndOfStreamException, and len 0 reads nothing.
     */
    private void readAll(InputStream ios, byte[] buffer, int offset, int len)
            throws IOException, EndOfStreamException {
        int readed = 0;
        while (readed < len) {
            int count = ios.read(buffer, offset + readed, len - readed);
            if (count == -1)
                throw new EndOfStreamException("");
            readed += count;
        }
    }

    /**
     * Replaces the pool for later frames; frames already returned keep their chunks.
     */
    public void setVideoFramePool(MemoryPool videoFramePool) {
        this.videoFramePool = videoFramePool;

    }

    public void setAudioFramePool(MemoryPool audioFramePool) {
        this.audioFramePool = audioFramePool;

    }

}
