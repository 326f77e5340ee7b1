/*
 * Drives playback for a 16-channel recorder, keeping one playback channel object per index. On
 * play or rewind it connects every channel under one random session id and starts a keep-alive
 * thread. It then sends a single start command through channel 0 with a bitmask of the added
 * channels and reads each added channel's first frame in parallel to report a start time. Any
 * failure while starting disconnects all channels and surfaces as DeviceException. The
 * keepAliveThread and needToConnect fields are shared by start, stop and disconnect without
 * synchronization.
 */
package ru.evvetro.cms.drivers.mdri016.units;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.ProtocolException;

import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.interfaces.playback.PlaybackChannel;
import ru.evvetro.cms.drivers.common.nadatel.protocol.exceptions.NadatelProtocolException;
import ru.evvetro.cms.drivers.common.nadatel.protocol.requests.SearchImageRequest;
import ru.evvetro.cms.drivers.mdri016.MDRi016;
import ru.evvetro.cms.drivers.mdri016.MDRi016PlaybackChannelEx;

public class NadatelPlaybackUnitEx {

    /**
     * Fixed at 16 entries; the array index is the id passed to each channel's constructor.
     */
    private final MDRi016PlaybackChannelEx[] channels;

    /**
     * Creates all 16 channels up front, whether or not they are later added to playback, and marks
     * the unit as needing a connection.
     */
    public NadatelPlaybackUnitEx(MDRi016 owner, String host,
                               int port, String login, String password, NadatelArchiveUnit archiveUnit) {


        this.archiveUnit = archiveUnit;
        channels = new MDRi016PlaybackChannelEx[16];

        for (int id = 0; id < channels.length; id++) {
            channels[id] = new MDRi016PlaybackChannelEx(owner, archiveUnit, id);
        }

        needToConnect = true;
    }

    /**
     * Builds a fresh list of all 16 channels on every call, added or not.
     */
    public List<PlaybackChannel> getChannels() {
        List<PlaybackChannel> rslt = new ArrayList<PlaybackChannel>();
        for (int i = 0; i < 16; i++) {
            rslt.add(channels[i]);
        }
        return rslt;
    }

    private KeepAliveThread keepAliveThread;
    private boolean needToConnect;
    private final NadatelArchiveUnit archiveUnit;

    /**
     * Only exact speeds of 2, 4, 8 or 16 choose a fast-forward command; any other value, such as
     * 1.5 or 32, falls back to normal PM_PLAY. Returns the first frame time, or 0 when no frame
     * was found.
     */
    public long play(long start, long end, double speed) throws DeviceException {
        List<MDRi016PlaybackChannelEx> selected = getSelectedMDRChannels();


        try {
            SearchImageRequest.Command cmd = SearchImageRequest.Command.PM_PLAY;
            if (speed == 2) cmd = SearchImageRequest.Command.PM_FF_2;
            else if (speed == 4) cmd = SearchImageRequest.Command.PM_FF_4;
            else if (speed == 8) cmd = SearchImageRequest.Command.PM_FF_8;
            else if (speed == 16) cmd = SearchImageRequest.Command.PM_FF_16;

            return startPlayback(start, selected, cmd, false);

        } catch (ProtocolException e) {
            disconnectAll();
            throw new DeviceException("Device IO Error");
        } catch (NadatelProtocolException e) {
            disconnectAll();
            throw new DeviceException("Device IO Error");

        } catch (HttpException e) {
            disconnectAll();
            throw new DeviceException(e);
        } catch (IOException e) {
            disconnectAll();
            throw new DeviceException(e);
        } catch (InterruptedException e) {
            disconnectAll();
            throw new DeviceException(e);
        }


    }

    /**
     * Rewinds from the end time rather than the start; the speed mapping mirrors play, with plain
     * PM_REW as the default.
     */
    public long playBackward(long start, long end, double speed) throws DeviceException {


        List<MDRi016PlaybackChannelEx> selected = getSelectedMDRChannels();


        try {
            SearchImageRequest.Command cmd = SearchImageRequest.Command.PM_REW;
            if (speed == 2) cmd = SearchImageRequest.Command.PM_REW_2;
            else if (speed == 4) cmd = SearchImageRequest.Command.PM_REW_4;
            else if (speed == 8) cmd = SearchImageRequest.Command.PM_REW_8;
            else if (speed == 16) cmd = SearchImageRequest.Command.PM_REW_16;

            return startPlayback(end, selected, cmd, true);
        } catch (NadatelProtocolException e) {
            disconnectAll();
            throw new DeviceException(e);

        } catch (HttpException e) {
            disconnectAll();
            throw new DeviceException(e);
        } catch (IOException e) {
            disconnectAll();
            throw new DeviceException(e);
        } catch (InterruptedException e) {
            disconnectAll();
            throw new DeviceException(e);
        }


    }

    /**
     * The parameter start holds the end time when isBackward is true. Channels must be connected
     * before the keep-alive thread and the start command run, and added channels are marked as
     * playing before their first frames are read.
     */
    private long startPlayback(long start, List<MDRi016PlaybackChannelEx> selectedChannels, SearchImageRequest.Command cmd, boolean isBackward) throws DeviceException, NadatelProtocolException, HttpException, IOException, InterruptedException {

        connectChannels();


        keepAliveThread = new KeepAliveThread();
        keepAliveThread.start();

        needToConnect = false;
        // One command starts every added channel at once through the bitmask; channel 0 carries it
        // even when it is not itself added.
        channels[0].start(cmd, start, getChannelsMask());

        for (MDRi016PlaybackChannelEx channel : selectedChannels) {
            channel.setPlaybackState(true);
        }
        long firstFrameTime = getFirstFrameTime(isBackward);


        return firstFrameTime;
    }


    /**
     * Starts one thread per added channel, then joins them in order and folds their frame times
     * into a single value.
     */
    private long getFirstFrameTime(boolean isBackward) throws InterruptedException {
        List<MDRi016PlaybackChannelEx> channels = getSelectedMDRChannels();
        GetFirstFrameThread ths[] = new GetFirstFrameThread[channels.size()];

        for (int i = 0; i < channels.size(); i++) {
            ths[i] = new GetFirstFrameThread(channels.get(i), isBackward);
        }
        for (int i = 0; i < channels.size(); i++) {
            ths[i].start();
        }

        Long minTime = null;
        for (GetFirstFrameThread th : ths) {
            th.join();
            minTime = th.getMinTime(minTime);
        }



        // When no channel produced a frame, or the result is 0, playback is stopped again and 0 is
        // returned.
        if (minTime == null || minTime == 0) {
            stopPlayback();
            return 0;
        }

        return minTime;
    }

    /**
     * Reads one channel's first frame on its own thread so that slow channels do not delay each
     * other.
     */
    private class GetFirstFrameThread extends Thread {

        private final MDRi016PlaybackChannelEx channel;
        private final boolean isBackward;
        private Long frameTime;

        public GetFirstFrameThread(MDRi016PlaybackChannelEx channel, boolean isBackward) {
            this.channel = channel;
            this.isBackward = isBackward;
            setName("Get first frame thread for  " + channel.getId());
        }

        public void run() {

            try {
                Frame frame = channel.readFirstFrame();
                // Allows at most three reads in total: the first one plus two retries while the
                // result is null.
                int attempts = 2;
                while (attempts > 0 && frame == null) {
                    frame = channel.readFirstFrame();
                    attempts--;
                }

                if (frame != null)
                    frameTime = frame.getDate();

            } catch (Exception e) {
                // On an exception frameTime stays null, so this channel is skipped by getMinTime.
                System.out.println("Get first frame error" + e);
            }

        }

        /**
         * A null on either side yields the other value. Forward keeps the earliest time: with
         * compareWith 100 and frameTime 90 it returns 90. Backward keeps the latest time,
         * returning 100 for the same inputs.
         */
        public Long getMinTime(Long compareWith) {
            if (compareWith == null)
                return frameTime;

            if (frameTime == null)
                return compareWith;

            return isBackward ? Math.max(compareWith, frameTime) : Math.min(compareWith, frameTime);
        }
    }

    /**
     * Stops the keep-alive thread and waits for it before closing sessions, so no keep-alive runs
     * against a session being torn down.
     */
    public void stopPlayback() {
        if (getSelectedChannels().isEmpty()) {
            needToConnect = true;
        }

        if (keepAliveThread != null) {
            keepAliveThread.interrupt();
            try {
                keepAliveThread.join();
            } catch (InterruptedException ignored) {
            }
        }
        keepAliveThread = null;
        needToConnect = true;
        try {
            // Sends the stop command through channel 0, which mirrors start; errors are ignored so
            // local teardown always proceeds.
            channels[0].stopAll();
        } catch (NadatelProtocolException ignored) {
        } catch (HttpException ignored) {
        } catch (IOException ignored) {
        }
        // Channels other than 0 are marked not playing, stopped and disconnected here; channel 0
        // is disconnected only after this loop.
        for (MDRi016PlaybackChannelEx channel : channels) {

            if (channel.getId() != 0) {
                channel.setPlaybackState(false);
                channel.stop();
                channel.disconnect();
            }

        }
        channels[0].disconnect();
    }

    private void connectChannels() throws DeviceException {
        // Math.random() is below 1, so the offset is 0 to 1999 and the id falls between 12340123
        // and 12342122; all channels share it.
        int sessionId = 12340123 + (int) (Math.random() * 2000);
        for (MDRi016PlaybackChannelEx channel : channels) {
            channel.connect(sessionId);
        }
    }

    /**
     * Sets one bit per added channel id; for example, channels 0 and 3 added give 1 | 8 = 9.
     */
    private int getChannelsMask() {
        int mask = 0;

        for (int i = 0; i < channels.length; i++) {
            if (channels[i].isAdded()) {
                mask |= 1 << channels[i].getId();
            }
        }

        return mask;
    }


    /**
     * Uses the same filter as getSelectedChannels but keeps the concrete channel type needed
     * internally.
     */
    private List<MDRi016PlaybackChannelEx> getSelectedMDRChannels() {

        List<MDRi016PlaybackChannelEx> selected = new ArrayList<MDRi016PlaybackChannelEx>(16);
        for (MDRi016PlaybackChannelEx playbackChannel : channels) {
            if (playbackChannel.isAdded()) {
                selected.add(playbackChannel);
            }
        }

        return selected;
    }


    public List<PlaybackChannel> getSelectedChannels() {
        List<PlaybackChannel> selected = new ArrayList<PlaybackChannel>(16);
        for (MDRi016PlaybackChannelEx playbackChannel : channels) {
            if (playbackChannel.isAdded()) {
                selected.add(playbackChannel);
            }
        }

        return selected;
    }




    /**
     * Used on start failures; unlike stopPlayback it sends no stop command, only interrupts
     * keep-alive and disconnects every channel.
     */
    public void disconnectAll() {

        if (keepAliveThread != null) {
            keepAliveThread.interrupt();
            try {
                keepAliveThread.join();
            } catch (InterruptedException ignored) {
            }
        }

        keepAliveThread = null;
        needToConnect = true;
        for (MDRi016PlaybackChannelEx channel : channels) {
            channel.disconnect();
        }
    }

    /**
     * A daemon thread, so it never keeps the JVM alive. Every 2.2 seconds it sends a keep-alive on
     * all 16 channels; an interrupt during sleep ends it quietly, and any other exception ends it
     * after printing.
     */
    private class KeepAliveThread extends Thread {

        public KeepAliveThread() {
            setDaemon(true);
            setName("Keep alive thread");
        }

        public void run() {
            try {
                while (!isInterrupted()) {
                    sleep(2200);
                    for (MDRi016PlaybackChannelEx client : channels) {
                        client.keepAlivePlayback();
                    }

                }
            } catch (InterruptedException ignored) {

            } catch (Exception e) {
                System.out.println("Keep alive exception");
                e.printStackTrace();
            }

        }
    }

    /**
     * Expects at least 16 names indexed by channel id; a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setChannelNames(String[] channelNames) {
        for (int id = 0; id < channels.length; id++) {
            channels[id].setName(channelNames[id]);
        }
    }
}
