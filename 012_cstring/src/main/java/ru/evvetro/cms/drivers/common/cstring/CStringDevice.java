/*
 * Drives one networked recorder: it owns a single protocol connection and builds the live-view,
 * archive and playback units and the search module factory around it, each given this device as
 * owner. Every public operation wraps its work in a task and hands it to the matching method of
 * the current device state object, so that state decides whether the work runs. Results come back
 * through a captured list, a field or the task object itself. Channel read failures, stream read
 * failures and protocol ping failures all close the connection and switch to an error-disconnected
 * state that carries the cause.
 */
package ru.evvetro.cms.drivers.common.cstring;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.api.icmp.ICMP;
import ru.evvetro.cms.core.api.interfaces.ConnectionTask;
import ru.evvetro.cms.core.api.interfaces.DeviceRequestTask;
import ru.evvetro.cms.core.api.interfaces.PlaybackTask;
import ru.evvetro.cms.core.api.state.AbstractDeviceState;
import ru.evvetro.cms.core.api.state.AbstractDeviceStateFactory;
import ru.evvetro.cms.core.api.state.AbstractStateProvider;
import ru.evvetro.cms.core.data.states.ErrorDisconnected;
import ru.evvetro.cms.core.data.states.ErrorState;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.exceptions.DeviceIOException;
import ru.evvetro.cms.core.exceptions.base.RecordAbsentException;
import ru.evvetro.cms.core.interfaces.device.Device;
import ru.evvetro.cms.core.interfaces.live.LiveChannel;
import ru.evvetro.cms.core.interfaces.live.LiveChannelsProvider;
import ru.evvetro.cms.core.interfaces.live.PTZControl;
import ru.evvetro.cms.core.interfaces.live.PTZProvider;
import ru.evvetro.cms.core.interfaces.playback.ArchiveSearchModuleFactory;
import ru.evvetro.cms.core.interfaces.playback.PlaybackChannel;
import ru.evvetro.cms.core.interfaces.playback.PlaybackProvider;
import ru.evvetro.cms.drivers.common.cstring.gui.CStringStandartSearchModuleFactory;
import ru.evvetro.cms.drivers.common.cstring.protocol.exceptions.MdrException;
import ru.evvetro.cms.drivers.common.cstring.protocolImpl.CStringProtocolImpl;
import ru.evvetro.cms.drivers.common.cstring.states.CStringDeviceStateFactory;
import ru.evvetro.cms.drivers.common.cstring.units.CStringArchiveUnit;
import ru.evvetro.cms.drivers.common.cstring.units.CStringLiveViewUnit;
import ru.evvetro.cms.drivers.common.cstring.units.CStringPlaybackUnit;

public class CStringDevice extends AbstractStateProvider implements Device, LiveChannelsProvider, PlaybackProvider, PTZProvider {

    private static final Logger logger = LoggerFactory.getLogger(CStringDevice.class);

    /**
     * Source of the initial, disconnected and error-disconnected states used below; it is created
     * with this device as its argument.
     */
    private final AbstractDeviceStateFactory stateFactory;

    private final int channels;
    private final String host;
    private final String login;
    private final int cmdPort;
    private final int strPort;

    /**
     * The one connection shared by every unit, the search factory and the channels; connect,
     * disconnect and each error path act on this object.
     */
    private final CStringProtocolImpl protocolImpl;

    private final CStringLiveViewUnit liveViewUnit;
    private final CStringArchiveUnit archiveUnit;
    private final CStringPlaybackUnit playbackUnit;

    private final CStringStandartSearchModuleFactory searchModuleFactory;

    /**
     * Assigned by the connect task only after the protocol connection opens, and cleared by
     * stopPing or by the thread itself after a ping failure.
     */
    private Thread pingThread;

    /**
     * Result of the last ICMP ping() call; false until ping() is first called.
     */
    private boolean isPinging;

    /**
     * Carries the answer out of the hasDayRecords task, because the anonymous task cannot assign a
     * local variable of the enclosing method.
     */
    private boolean hasDayRecordsResult;

    public CStringDevice(String host, int cmdPort, int strPort, String login, String password, int channels)  {

        this.host = host;
        this.login = login;
        this.cmdPort = cmdPort;
        this.strPort = strPort;
        this.channels = channels;

        // Created early because the last constructor line asks it for the initial state.
        this.stateFactory = new CStringDeviceStateFactory(this);

        protocolImpl = new CStringProtocolImpl(host, cmdPort, strPort, login, password, channels);

        this.liveViewUnit = new CStringLiveViewUnit(this, channels);
        // The archive unit must exist before the playback unit, which receives it as an argument.
        this.archiveUnit = new CStringArchiveUnit(this, protocolImpl);
        this.playbackUnit = new CStringPlaybackUnit(channels, this, this.archiveUnit, protocolImpl);

        searchModuleFactory = new CStringStandartSearchModuleFactory(this, protocolImpl);

        // Runs last, once the protocol object and every unit exist.
        setState(stateFactory.getInitalState());
    }

    @Override
    public void connect() throws DeviceException {
        logger.trace("Connect to " + this);
        // The connection is opened inside the task, so the state decides whether a connect is
        // allowed; the ping thread object is created only after protocolImpl.connect() returns
        // without throwing.
        getDeviceState().connect(new ConnectionTask() {

            @Override
            public void run() throws DeviceException {
                protocolImpl.connect();
                pingThread = new PingThread();
            }
        });
    }

    @Override
    public void disconnect() {
        logger.trace("Disconnect " + this);
        // Pinging is stopped before the connection closes, so the ping loop is no longer calling
        // protocolImpl.ping() when the connection goes away.
        getDeviceState().disconnect(new Runnable() {

            @Override
            public void run() {
                stopPing();
                protocolImpl.disconnect();
            }
        });
    }

    public boolean hasSelectedChannels() {
        return liveViewUnit.hasAddedChannels();
    }

    @Override
    public List<? extends LiveChannel> getLiveChannels() throws DeviceException {

        // Sized to the channel count and filled by the task, so the list stays empty if the state
        // does not run the task.
        final List<LiveChannel> rslt = new ArrayList<>(channels);

        getDeviceState().getLiveChannels(new DeviceRequestTask() {

            @Override
            public void run() throws DeviceException {
                rslt.addAll(liveViewUnit.getConnectedChannels());
            }

        });

        return rslt;
    }

    @Override
    public void processLiveChannels() throws DeviceException {
        getDeviceState().processLiveChannels(new DeviceRequestTask() {

            @Override
            public void run() throws DeviceException {
                liveViewUnit.processChannels();
            }
        });
    }
    @Override
    public LiveChannel getLiveChannelById(int id) {
        return liveViewUnit.getChannel(id);
    }

    @Override
    public boolean ping() {
        // Sends an ICMP echo to the host, separate from the protocol-level ping in PingThread, and
        // remembers the answer for isPinging().
        isPinging = ICMP.ping(host);
        return isPinging;
    }

    @Override
    public boolean isPinging() {
        return isPinging;
    }

    protected AbstractDeviceState getDeviceState() {
        // Assumes the current state is an AbstractDeviceState; a state of any other type makes
        // this cast throw ClassCastException.
        return (AbstractDeviceState)getState();
    }


    @Override
    public String toString() {
        // Produces host:cmdPort:strPort(login) inside brackets; it appears in log lines and in the
        // ping thread's name.
        return "CStringDevice [" + host + ":" + cmdPort + ":" + strPort + "(" + login + ")" + "]";
    }

    public CStringProtocolImpl getProtocolImpl() {
        return protocolImpl;
    }

    public CStringLiveViewUnit getLiveViewUnit() {
        return liveViewUnit;
    }

    /**
     * The checks run in this order, and the first one that fails throws an unchecked
     * RuntimeException: started live channels, then live view resources, then the protocol frame
     * pools. The method returns normally only when all three pass.
     */
    public void checkResourcesFree() {
        if (liveViewUnit.hasStartedChannels()) {
            throw new RuntimeException("Live channels started");
        }
        if (!liveViewUnit.isResourcesClean()) {
            throw new RuntimeException("Live view resources isn't clean");
        }
        if (!protocolImpl.isPoolsClean()) {
            throw new RuntimeException("Frame pools isn't clean");
        }
    }

    /**
     * Synchronized together with streamReadFatalError, so two failing readers cannot tear the
     * device down at the same moment; once the state is an ErrorState, later calls return at once.
     */
    public synchronized void liveChannelReadError(Exception e) {
        if (getState() instanceof ErrorState) {
            return;
        }
        try {
            // A failure to stop the channels is ignored, so the ping thread, the connection and
            // the state are still dealt with.
            liveViewUnit.stopAllChannels();
        } catch (DeviceIOException e1) { }
            stopPing();
            protocolImpl.disconnect();
            // The error state keeps the read exception that caused it.
            ErrorDisconnected state = stateFactory.getErrorDisconnected();
            state.setException(e);
            setState(state);
    }

    /**
     * Calls the protocol-level ping every 100 ms until interrupted. An MdrException ends the loop,
     * closes the connection, sets the error-disconnected state with the cause and clears
     * pingThread.
     */
    private class PingThread extends Thread {

        @Override
        public void run() {
            try {
                setName("Ping thread [ " + CStringDevice.this + " ]");
                while(!interrupted()){
                    protocolImpl.ping();
                    // An interrupt during sleep throws InterruptedException, which ends run()
                    // quietly; stopPing relies on this to end the loop.
                    sleep(100);
                }
            } catch (InterruptedException e) {
            } catch (MdrException e) {
                logger.error("Ping failed",e);
                protocolImpl.disconnect();
                interrupt();
                ErrorDisconnected state = stateFactory.getErrorDisconnected();
                state.setException(e);
                setState(state);
                pingThread = null;
            }
        }
    }

    /**
     * Does nothing when there is no thread or it has already ended. Otherwise it interrupts the
     * thread, waits in join() until run() returns, then drops the reference. An interrupt of the
     * calling thread during the wait is swallowed.
     */
    public void stopPing() {
        if (pingThread == null || !pingThread.isAlive()) {
            return;
        }
        pingThread.interrupt();
        try {
            pingThread.join();
        } catch (InterruptedException e) {
        }
        pingThread = null;
    }

    @Override
    public void setTimeZone(TimeZone timeZone) {
    }

    @Override
    public List<PlaybackChannel> getPlaybackChannels() throws DeviceException {
        // The task itself does nothing; only the state call, which may throw DeviceException,
        // comes before the unit's list is returned.
        getDeviceState().getChannels(new DeviceRequestTask() {

            @Override
            public void run() throws DeviceException {
            }
        });
        return playbackUnit.getChannels();
    }

    @Override
    public List<PlaybackChannel> getSelectedPlaybackChannels() {
        getDeviceState().getSelectedToPlaybackChannels(new Runnable() {

            @Override
            public void run() {

            }
        });
        return playbackUnit.getSelectedChannels();
    }

    @Override
    public ArchiveSearchModuleFactory[] getSearchModuleFactories() {
        // Builds a new array on each call, holding the single search module factory created in the
        // constructor.
        return new ArchiveSearchModuleFactory[] {searchModuleFactory};
    }

    @Override
    public boolean hasDayRecords(final Calendar day) throws DeviceException {
        getDeviceState().hasDayRecords(new DeviceRequestTask() {

            @Override
            public void run() {
                // run() here declares no exception, so any failure first disconnects through the
                // state and is then rethrown wrapped in a RuntimeException.
                try {
                    hasDayRecordsResult = archiveUnit.hasDayRecord(day);
                } catch (Exception e) {
                    disconnect();
                    throw new RuntimeException(e);
                }
            }
        });
        // Read after the state call returns; the task wrote it if it ran.
        return hasDayRecordsResult;
    }

    @Override
    public long playForward(final long start, final long end) throws RecordAbsentException, DeviceException {

        // The task keeps the found record start in its own field so it can be read back after the
        // state has run it. The value stays 0 if play is interrupted or the task does not run.
        PlaybackTask playbackTask = new PlaybackTask() {

            public long foundRecordStart = 0;

            @Override
            public void run() throws RecordAbsentException, DeviceException {
                try {
                    foundRecordStart = playbackUnit.play(start, end, true);
                } catch (DeviceException e) {
                    // Closes the connection directly rather than through disconnect(), then
                    // rethrows the error wrapped.
                    protocolImpl.disconnect();
                    throw new DeviceException(e);
                } catch (InterruptedException e){
                    logger.trace("Playback start process is interrupted");
                    // Restores the interrupt flag that catching InterruptedException cleared, so
                    // code further up can see it; the method then returns 0 as the start.
                    Thread.currentThread().interrupt();
                }
            }

            @Override
            public long getFoundRecordStart() {
                return foundRecordStart;
            }
        };

        getDeviceState().playForward(playbackTask);

        return playbackTask.getFoundRecordStart();

    }

    @Override
    public long playBackward(final long start, final long end) throws RecordAbsentException, DeviceException  {

        // Works like playForward, but passes false to play for the backward direction.
        PlaybackTask playbackTask = new PlaybackTask() {

            public long foundRecordStart = 0;

            @Override
            public void run() throws RecordAbsentException, DeviceException {
                try {
                    foundRecordStart = playbackUnit.play(start, end, false);
                } catch (DeviceException e) {
                    protocolImpl.disconnect();
                    throw new DeviceException(e);
                } catch (InterruptedException e){
                    logger.trace("Playback start process is interrupted");
                    Thread.currentThread().interrupt();
                }
            }

            @Override
            public long getFoundRecordStart() {
                return foundRecordStart;
            }
        };

        getDeviceState().playBackward(playbackTask);

        return playbackTask.getFoundRecordStart();
    }

    @Override
    public void stop() throws DeviceException {
        getDeviceState().stop(new DeviceRequestTask() {

            @Override
            public void run() throws DeviceException {
                try {
                    playbackUnit.stop();
                } catch (DeviceException e) {
                    // On failure the device disconnects through its state, and the original
                    // exception is rethrown unchanged.
                    disconnect();
                    throw e;
                }
            }
        });
    }

    @Override
    public void setSpeed(final double speed) {
        getDeviceState().setSpeed(new Runnable() {

            @Override
            public void run() {
                // The requested speed is truncated to int, so 2.0 becomes 2 and 2.5 also becomes
                // 2.
                playbackUnit.setSpeed((int)speed);
            }
        });
    }

    @Override
    public double[] getAvaibleForwardSpeeds() {
        // Builds a new array on each call; the backward list offers the same four speeds.
        return new double[] {2, 4, 8, 16};
    }

    @Override
    public double[] getAvaibleBackwardSpeeds() {
        return new double[] {2, 4, 8, 16};
    }

    @Override
    public PTZControl getControl(int channelId) throws DeviceException {
        // Live channels double as PTZ controls; the cast relies on the unit returning a channel
        // that implements PTZControl.
        return (PTZControl) liveViewUnit.getChannel(channelId);
    }

    /**
     * Set to the JVM default zone at construction; both time conversions below use it.
     */
    private TimeZone timeZone = TimeZone.getDefault();

    @Override
    public TimeZone getDvrTimeZone() {
        return timeZone;
    }

    @Override
    public long toDVRTime(long utcTime) {
        // Adds the zone's offset at that instant, daylight saving included; for a zone at UTC+3,
        // an input of 0 gives 10,800,000 ms.
        return utcTime + timeZone.getOffset(utcTime);
    }

    @Override
    public long fromDVRTime(long dvrTime) {
        // Subtracts the zone's offset at the given instant; with a fixed UTC+3 offset, 10,800,000
        // gives back 0.
        return dvrTime - timeZone.getOffset(dvrTime);
    }

    /**
     * Unlike liveChannelReadError, it neither checks for an existing error state nor stops the
     * live channels; it stops the ping, closes the connection and records the cause in a new
     * error-disconnected state.
     */
    public synchronized void streamReadFatalError(Exception e) {
        stopPing();
        protocolImpl.disconnect();
        ErrorDisconnected newState = stateFactory.getErrorDisconnected();
        newState.setException(e);
        setState(newState);
    }

    /**
     * Ends streaming without an error: the connection is closed and the state becomes the plain
     * disconnected one.
     */
    public void stopStreamReading(long lastFrameTime) {
        protocolImpl.disconnect();
        setState(stateFactory.getDisconnected());
    }

    public CStringArchiveUnit getArchiveUnit() {
        return archiveUnit;
    }
}
