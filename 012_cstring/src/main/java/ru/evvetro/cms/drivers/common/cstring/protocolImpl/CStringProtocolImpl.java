/*
 * Device-level facade over an MdrClient: it connects with login and password, runs PTZ, search and
 * playback commands, and turns the client's exceptions into the core's device exceptions. It owns
 * one client and an MdrClientWrapper built around that same client, so the playback state kept in
 * the wrapper and the direct client calls act on one connection. Two frame pools are handed to the
 * stream client on connect and freed on disconnect, stop or freePools. Most methods are
 * synchronized on this object, but the frame-reading methods are not, so a reader blocked on the
 * stream does not hold the lock that commands need.
 */
package ru.evvetro.cms.drivers.common.cstring.protocolImpl;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.focusmedia.comms.stream.binary.EndOfStreamException;
import ru.evvetro.cms.core.api.pool.MemoryPool;
import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.exceptions.DeviceIOException;
import ru.evvetro.cms.core.exceptions.ProtocolException;
import ru.evvetro.cms.core.exceptions.connection.ConnectionError;
import ru.evvetro.cms.core.exceptions.connection.NoResponseException;
import ru.evvetro.cms.drivers.common.cstring.protocol.MdrClient;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.CommandClient;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.FileTime;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.HealthInfo;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.RecTime;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.SearchResult;
import ru.evvetro.cms.drivers.common.cstring.protocol.exceptions.MdrException;
import ru.evvetro.cms.drivers.common.cstring.protocol.exceptions.RequestFailedException;

public class CStringProtocolImpl
{
    private static final Logger logger = LoggerFactory.getLogger(CStringProtocolImpl.class);
    private final MdrClient client;
    private final MdrClientWrapper wrapper;
    private final String login;
    private final String password;

    /**
     * TODO: поправить размеры пуллов для видео
     * Mb, эти значения стоит выносить в конфиг устройства.
     */

    private final MemoryPool audioMemoryPool;
    private final MemoryPool videoMemoryPool;


    public CStringProtocolImpl(String host, int cmdPort, int strPort, String login, String password, int channels){
        this.client = new MdrClient(host,cmdPort,strPort, channels);

        this.login = login;
        this.password = password;

        // Pool capacities scale with the channel count: five audio frames and thirty video frames
        // per channel. For example, 4 channels gives 20 and 120.
        audioMemoryPool = new MemoryPool(5 * channels);
        videoMemoryPool = new MemoryPool(30 * channels);
        // The wrapper shares this client, so its playback state tracks commands sent on the same
        // connection.
        wrapper = new MdrClientWrapper(client);
    }


    //ToDo: Тут нужно запросить все листы которые дальше понадобиться. Использовать wrapper для подключения.
    public synchronized void connect() throws ConnectionError, ProtocolException, DeviceIOException {
        try {
            // Logs in first, then runs a health query through the wrapper, which throws if the
            // command gets no proper answer, before the pools are attached to the stream client.
            client.establishConnection(login,password);
            HealthInfo info = wrapper.healthInfo();
            logger.trace("CString connections =  " + info.getConnections());
            client.getStreamClient().setAudioFramePool(audioMemoryPool);
            client.getStreamClient().setVideoFramePool(videoMemoryPool);
        } catch (ConnectException e) {
            throw new NoResponseException(e);
        } catch (SocketTimeoutException e){
            throw new NoResponseException(e);
        } catch (IOException e){
            throw new ProtocolException(e);
        } catch (EndOfStreamException e){
            throw new DeviceIOException(e);
        } catch (MdrException e){
            throw new DeviceIOException(e);
        }
    }

    /**
     * PTZ Start
     * @param mode
     * @throws DeviceException
     */
    public synchronized void ptzStart(int channelId, CommandClient.PTZControl mode) throws DeviceException {
        try{
            // Any failure of the PTZ command drops the whole client connection before it is
            // rethrown, so the caller has to connect again; ptzStop follows the same rule.
            client.getCommandClient().ptz(mode, channelId);
        } catch (IOException e){
            client.disconnect();
            throw new DeviceException(e);
        } catch (RequestFailedException e){
            client.disconnect();
            throw new DeviceException(e);
        }
    }
    /**
     * PTZ Stop
     * @throws DeviceException
     */
    public synchronized void ptzStop(int channelId) throws DeviceException {
        try{
            client.getCommandClient().ptzStop(channelId);
        } catch (IOException e){
            client.disconnect();
            throw new DeviceException(e);
        } catch (RequestFailedException e){
            client.disconnect();
            throw new DeviceException(e);
        }
    }

    public synchronized HealthInfo healthInfo() throws DeviceIOException {
        HealthInfo healthInfo;
        try {
           // The wrapper already disconnects on its own checked failures. This catch also covers
           // unchecked exceptions and disconnects for them too.
           healthInfo = wrapper.healthInfo();
        } catch (Exception e) {
            client.disconnect();
            throw new DeviceIOException(e);
        }

        return healthInfo;
    }

    /**
     * Unlike the other PTZ calls, the two preset calls keep the connection open on failure and
     * take no lock on this object.
     */
    public void ptzGoToPreset(int channel, int preset) throws DeviceException {
        try {
            client.ptzGoToPreset(channel, preset);
        } catch (MdrException e) {
            throw new DeviceException(e);
        }
    }

    public void ptzSetPreset(int channel, int preset) throws DeviceException {
        try {
            client.ptzSetPreset(channel,preset);
        } catch (MdrException e) {
            throw new DeviceException(e);
        }
    }

    public synchronized void disconnect(){
        client.disconnect();
        audioMemoryPool.free();
        videoMemoryPool.free();
    }

    public synchronized void live(int channelMask) throws DeviceIOException {
        try {

            client.liveVideoMode(channelMask);
        } catch (MdrException e) {
            throw new DeviceIOException(e);
        }
    }

    public synchronized void stop() throws InterruptedException, DeviceException {
        try {
            // The wrapper sends the stop request and drains leftover stream data. The pools are
            // freed only when that succeeds, because an exception skips the two free calls;
            // InterruptedException passes through unwrapped.
            wrapper.stop();
            audioMemoryPool.free();
            videoMemoryPool.free();
        } catch (MdrException e){
            throw new DeviceException(e);
        } catch (EndOfStreamException e){
            throw new DeviceException(e);
        }
    }
    /*переход в состояние Playback*/
    public synchronized void restorePlayback(long lastFrameTime) throws DeviceException {
        try {
            // Replays the playback mode that was active before the last stop, with its saved
            // channel mask and skip, starting at lastFrameTime.
            wrapper.restorePlayback(lastFrameTime);
        } catch (MdrException e){
            throw new DeviceException(e);
        }
    }

    /**
     * receiveStreamData and receiveStream both end in client.receiveStreamData, one of them
     * through the wrapper. Neither is synchronized, so a thread blocked reading frames leaves the
     * command methods free.
     */
    public Frame receiveStreamData() throws MdrException, IOException, EndOfStreamException {
        return wrapper.receiveStreamData();
    }

    public void receiveStop() throws MdrException {
        // Reads one reply on the command session through the wrapper, which disconnects the client
        // on failure.
        wrapper.receiveStop();
    }

    public synchronized RecTime searchRecTime(int year, int month, int date) throws DeviceException
    {
        RecTime recTime;
        try
        {
            // Any exception, including an unchecked one, disconnects the client before it is
            // wrapped.
            recTime = client.getCommandClient().searchRecTime(year, month, date);
        }
        catch (Exception e)
        {
            client.disconnect();
            throw new DeviceException(e);
        }
        return recTime;
    }

    public synchronized void audio(int channel) throws MdrException {
        client.liveAudioMode(channel);
    }


    public synchronized void ping() throws MdrException {
        client.ping();
    }

    public Frame receiveStream() throws MdrException, IOException, EndOfStreamException {
        return client.receiveStreamData();
    }

    public boolean isPoolsClean(){
        return audioMemoryPool.getUsedFramesCount() == 0 && videoMemoryPool.getUsedFramesCount() == 0;
    }

    public synchronized List<SearchResult> search(int eventsMask, int channelId, long beginTime, long endTime) throws DeviceException
    {
        List<SearchResult> result;
        try
        {
            // Times are converted with FileTime.fromDateTime before the search, and any failure
            // disconnects the client.
            result = client.getCommandClient().searchEventList(eventsMask, channelId, FileTime.fromDateTime(beginTime), FileTime.fromDateTime(endTime));
        }
        catch (Exception e)
        {
            client.disconnect();
            throw new DeviceException(e);
        }
        return result;
    }

    public synchronized List<Byte> requestDaysWithRecords(int year, int month) throws DeviceException
    {
        // This method and the playback methods below wrap every exception into DeviceException
        // without disconnecting, unlike the search methods.
        try {
            return wrapper.requestDaysWithRecords(year, month);
        } catch (Exception e) {
            throw new DeviceException(e);
        }
    }

    public synchronized void playbackPlay(int channelsMask, long date) throws DeviceException
    {
        try {
            // The wrapper records the mask and the playback mode, which stop and restorePlayback
            // later rely on.
            wrapper.playbackPlay(channelsMask, date);
        } catch (Exception e) {
            throw new DeviceException(e);
        }
    }

    public synchronized void playbackFastForward(int skipSeconds, int channelsMask, long date) throws DeviceException
    {
        try {
            wrapper.playbackFastForward(skipSeconds, channelsMask, date);
        } catch (Exception e) {
            throw new DeviceException(e);
        }
    }

    public synchronized void playbackFastBackward(int skipSeconds, int channelsMask, long date) throws DeviceException
    {
        try {
            wrapper.playbackFastBackward(skipSeconds, channelsMask, date);
        } catch (Exception e) {
            throw new DeviceException(e);
        }
    }

    public void freePools() {
        // Frees both pools without taking the lock, so this can run while a synchronized command
        // is in progress.
        videoMemoryPool.free();
        audioMemoryPool.free();
    }
}
