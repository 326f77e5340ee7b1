/*
 * Keeps playback state on top of an MdrClient: each playback command records its channel mask,
 * skip and mode, so after a stop the previous mode can be replayed from a new time. The state
 * field holds the current mode and lastState holds the one before it; changeState shifts them, and
 * stop sets STOP even when it fails. Stopping sends a stop request, then drains the stream
 * connection until it stays quiet. In searchRecTime, healthInfo and search, an IOException or
 * RequestFailedException disconnects the client and surfaces as MdrException.
 */
package ru.evvetro.cms.drivers.common.cstring.protocolImpl;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.focusmedia.comms.stream.binary.EndOfStreamException;
import ru.focusmedia.comms.unitstream.InvalidUnitReceivedException;
import ru.evvetro.cms.core.api.pool.MemoryPool;
import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.exceptions.connection.ConnectionError;
import ru.evvetro.cms.drivers.common.cstring.protocol.MdrClient;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.FileTime;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.HealthInfo;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.RecTime;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.SearchResult;
import ru.evvetro.cms.drivers.common.cstring.protocol.exceptions.MdrException;
import ru.evvetro.cms.drivers.common.cstring.protocol.exceptions.RequestFailedException;

public class MdrClientWrapper {

    private enum State
    {
        FORWARD,
        FAST_FORWARD,
        BACKWARD,
        STOP;
    }

    private static final Logger logger = LoggerFactory.getLogger(MdrClientWrapper.class);

    /**
     * Only changeState writes these two fields, and lastState is the mode that restorePlayback
     * replays.
     */
    private State state = State.STOP;
    private State lastState = State.STOP;

    private final MdrClient client;

    /**
     * Saved by the playback methods for use by stop and restorePlayback, and kept after a stop.
     */
    private int channelsMask;
    private int skipSeconds;

    public MdrClientWrapper(MdrClient client)
    {
        this.client = client;
    }

    public synchronized void connect(String host, int cmdPort, int strPort, String login, String password, int channels)
    throws ConnectionError
    {

    }

    public synchronized void disconnect()
    {
        // Marks playback as stopped before closing the connection, so the mode in use becomes
        // lastState.
        changeState(State.STOP);
        client.disconnect();
    }

    public synchronized void stop() throws MdrException, EndOfStreamException, InterruptedException {
        // Returning early when already stopped leaves lastState untouched, so a second stop does
        // not erase the mode that restorePlayback replays.
        if(state == State.STOP) return;

        try {
            // The stop request uses the last played channel mask and a zero time. After it, the
            // stream is drained of frames still arriving from the old playback.
            client.playbackStop(channelsMask, 0L);
            waitUntilStreamCleaned();
        } catch (InterruptedException e) {
            logger.debug("Interrupted while stopping", e);
            Thread.currentThread().interrupt();
            throw e;
        } catch (IOException e) {
            logger.error("Error while reading stream after stop", e);
            throw new MdrException("Error while reading stream after stop", e);
        } catch (RequestFailedException e) {
            logger.error("Error while reading stream after stop", e);
            throw new MdrException("Error while reading stream after stop", e);
        } finally {
            // Runs on success and on every failure, so the wrapper never stays in a playback mode
            // after a stop attempt.
            changeState(State.STOP);
        }
    }

    public synchronized RecTime searchRecTime(
            int year, int month, int date)
    throws MdrException
    {
        try {
            return client.getCommandClient().searchRecTime(year, month, date);
        } catch (IOException e) {
            logger.error("Error search records time", e);
            client.disconnect();
            throw new MdrException("Error search records time", e);
        } catch (RequestFailedException e) {
            logger.error("Error search records time", e);
            client.disconnect();
            throw new MdrException("Error search records time", e);
        }
    }

    public synchronized List<Byte> requestDaysWithRecords(int year, int month) throws MdrException {
        return client.requestDaysWithRecords(year, month);
    }

    public synchronized void playbackPlay(int channelsMask, long date)
    throws MdrException
    {
        // State is recorded only after the client call returns, so a failed command leaves the
        // mask and mode unchanged.
        client.playbackPlay(channelsMask, date);
        this.channelsMask = channelsMask;
        changeState(State.FORWARD);
    }

    public synchronized void playbackFastForward(int skipSeconds, int channelsMask, long date)
    throws MdrException
    {
        client.playbackFastForward(skipSeconds, channelsMask, date);
        this.skipSeconds = skipSeconds;
        this.channelsMask = channelsMask;
        changeState(State.FAST_FORWARD);
    }

    public synchronized void playbackFastBackward(int skipSeconds, int channelsMask, long date)
    throws MdrException
    {
        client.playbackFastBackward(skipSeconds, channelsMask, date);
        this.skipSeconds = skipSeconds;
        this.channelsMask = channelsMask;
        changeState(State.BACKWARD);
    }

    public void setPools(MemoryPool audioFramePool, MemoryPool videoFramePool) {
        client.getStreamClient().setAudioFramePool(audioFramePool);
        client.getStreamClient().setVideoFramePool(videoFramePool);
    }

    public synchronized HealthInfo healthInfo() throws MdrException {
        try {
            // healthCheckNone is sent after the query as a second command. A failure of either one
            // disconnects the client, and the MdrException carries only a message.
            HealthInfo rslt = client.getCommandClient().healthInfo();
            client.getCommandClient().healthCheckNone();
            return rslt;
        } catch (IOException e) {
            logger.error("Error while get healthInfo", e);
            client.disconnect();
            throw new MdrException("Error while get healthInfo");
        } catch (RequestFailedException e) {
            logger.error("Error while get healthInfo", e);
            client.disconnect();
            throw new MdrException("Error while get healthInfo");
        }
    }

    public Frame receiveStreamData() throws MdrException, IOException, EndOfStreamException {
        return client.receiveStreamData();
    }

    public synchronized void receiveStop() throws MdrException {
        try {
            // Reads one message from the command session. Any read or protocol failure disconnects
            // the client and maps to MdrException with a short message.
            client.getCommandClient().getSession().receiveMessage(true);
        } catch (IOException e) {
            logger.error("Error while waiting stop response", e);
            client.disconnect();
            throw new MdrException("Unexpected disconnection");
        } catch (EndOfStreamException e) {
            logger.error("Unexpected disconnection", e);
            client.disconnect();
            throw new MdrException("Unexpected disconnection");
        } catch (InvalidUnitReceivedException e) {
            logger.error("Error while waiting stop response", e);
            client.disconnect();
            throw new MdrException("Protocol error");
        }
    }

    public synchronized List<SearchResult> search(int events, int channel, long begin, long end) throws MdrException {
        try {
            // begin and end are UTC times, converted to FileTime values before the request.
            return client.getCommandClient().searchEventList(events, channel,
                    new FileTime(FileTime.utcTimeToFileTime(begin)),
                    new FileTime(FileTime.utcTimeToFileTime(end))
            );
        } catch (IOException e) {
            logger.error("Error while search events", e);
            client.disconnect();
            throw new MdrException("Error while search events");
        } catch (RequestFailedException e) {
            logger.error("Error while search events", e);
            client.disconnect();
            throw new MdrException("Error while search events");
        }
    }

    /**
     * Replays the mode held in lastState with the saved mask and skip at the given date. For
     * example, after playbackFastForward(10, 3, t) and then stop(), restorePlayback(t2) calls
     * playbackFastForward(10, 3, t2). When lastState is STOP, nothing is sent.
     */
    public synchronized void restorePlayback(long date) throws MdrException {
        switch (lastState){
            case FORWARD:
                playbackPlay(channelsMask,date);
                break;
            case FAST_FORWARD:
                playbackFastForward(skipSeconds,channelsMask,date);
                break;
            case BACKWARD:
                playbackFastBackward(skipSeconds,channelsMask,date);
                break;

            default: break;
        }
    }

    public void changeState(State newState){
        // Every call overwrites lastState. So after restorePlayback runs playbackPlay from the
        // STOP state, lastState is STOP again.
        lastState = state;
        state = newState;
    }

    public synchronized void startLiveView(int mask) {
        try {
            // A failure is only printed, and the caller gets no exception.
            client.liveVideoMode(mask);
        } catch (MdrException e) {
            e.printStackTrace();
        }
    }

    // вычитывание данных которые приходят в поток, логика в том что если в поток уже начали идти данные то
    // команда фактический уже выполнена.
    private synchronized void waitUntilStreamCleaned()
    throws InterruptedException, IOException, RequestFailedException, EndOfStreamException
    {
        // Waits 1.5 s for stream data to arrive, then reads units while bytes are available. When
        // none are available, it waits 500 ms more and returns only if nothing came in during that
        // time, so a stream that goes silent returns about 500 ms after the last read.
        InputStream ios = client.getStreamConnection().getInputStream();
        InterruptedException ex = null;
        try {
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            // An interrupt is only remembered here so that draining still finishes. It is
            // rethrown, with the interrupt flag restored, once the stream is quiet.
            ex = e;
        }
        for(;;) {
            // available() reports only the bytes readable without blocking, so the loop reads only
            // when data has already arrived.
            if(ios.available() > 0) {
                client.getStreamClient().receiveData();
            } else {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    ex = e;
                }
                if(ios.available() > 0) {
                    continue;
                }
                if(ex != null) {
                    Thread.currentThread().interrupt();
                    throw ex;
                }
                return;
            }
        }
    }
}
