/*
 * Serves one live stream and pan/tilt/zoom control for a camera device, passing stream reads and
 * PTZ requests to a JESProtocolImpl and reporting read failures to the owning JESDevice. The owner
 * hands over a FrameStreamClient through setClient, and readFrame and stop then use it. On a read
 * or protocol failure readFrame stops the stream, notifies the owner and rethrows. A move is a
 * start/stop pair: startCommand sends 0x100 plus the command code and remembers the command, and
 * stopCommand later sends 0x200 plus that code.
 */
package ru.evvetro.cms.drivers.common.jescamera;

import java.util.Comparator;
import java.util.PriorityQueue;

import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.data.ptzcommands.Down;
import ru.evvetro.cms.core.data.ptzcommands.FocusFar;
import ru.evvetro.cms.core.data.ptzcommands.FocusNear;
import ru.evvetro.cms.core.data.ptzcommands.Home;
import ru.evvetro.cms.core.data.ptzcommands.Left;
import ru.evvetro.cms.core.data.ptzcommands.LeftDown;
import ru.evvetro.cms.core.data.ptzcommands.LeftUp;
import ru.evvetro.cms.core.data.ptzcommands.PTZCommand;
import ru.evvetro.cms.core.data.ptzcommands.Right;
import ru.evvetro.cms.core.data.ptzcommands.RightDown;
import ru.evvetro.cms.core.data.ptzcommands.RightUp;
import ru.evvetro.cms.core.data.ptzcommands.Up;
import ru.evvetro.cms.core.data.ptzcommands.ZoomIn;
import ru.evvetro.cms.core.data.ptzcommands.ZoomOut;
import ru.evvetro.cms.core.data.relay.Relay;
import ru.evvetro.cms.core.exceptions.ChannelClosedException;
import ru.evvetro.cms.core.exceptions.ChannelReadException;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.exceptions.ProtocolException;
import ru.evvetro.cms.core.interfaces.IAudioTrack;
import ru.evvetro.cms.core.interfaces.live.LiveChannel;
import ru.evvetro.cms.core.interfaces.live.PTZControl;
import ru.evvetro.cms.core.interfaces.live.PTZPreset;
import ru.evvetro.cms.drivers.common.jescamera.protocolImpl.FrameStreamClient;
import ru.evvetro.cms.drivers.common.jescamera.protocolImpl.JESProtocolImpl;

public class JESLiveChannel implements LiveChannel, PTZControl<Integer> {

    private JESProtocolImpl protocolImpl;
    private FrameStreamClient client;
    /**
     * Frames held for this channel, with the smallest getDate at the head; stop frees every queued
     * frame before emptying it.
     */
    private PriorityQueue<Frame> frames;
    /**
     * Set by add and cleared by remove; it is only reported back through isAdded.
     */
    private boolean isAdded = false;
    /**
     * Set by setStarted and cleared by stop, so it reflects whether the stream was last marked
     * started or stopped.
     */
    private boolean isStarted = false;
    private JESDevice owner;

    public JESLiveChannel(JESDevice owner, JESProtocolImpl protocolImpl) {
        this.protocolImpl = protocolImpl;
        this.owner = owner;
        // 18 is only the initial capacity; the comparator orders by getDate so older frames are
        // polled first.
        frames = new PriorityQueue<>(18, new Comparator<Frame>() {
            @Override
            public int compare(Frame o1, Frame o2) {
                return o1.getDate() > o2.getDate() ? 1 : -1;
            }
        });
    }

    /**
     * Reads one frame through the protocol with the client given to setClient. A closed channel is
     * reported to the owner without calling stop. Read and protocol failures first close the
     * stream and free queued frames, then notify the owner. In every case the exception is
     * rethrown.
     */
    public Frame readFrame() throws ChannelReadException, ProtocolException {
        try {
            return protocolImpl.readFrame(client);
        } catch (ChannelClosedException e) {
            owner.liveChannelReadError(e);
            throw e;
        } catch (ChannelReadException e) {
            stop();
            owner.liveChannelReadError(e);
            throw e;
        } catch (ProtocolException e) {
            stop();
            owner.liveChannelReadError(e);
            throw e;
        }
    }

    /**
     * Closes the client's stream before releasing queued frames, then clears the started flag; the
     * added flag is left as it is.
     */
    public void stop() {
        protocolImpl.closeStream(client);
        for(Frame frame : frames){
            frame.free();
        }
        frames.clear();
        isStarted = false;
    }

    public void setClient(FrameStreamClient client) {
        this.client = client;
    }

    @Override
    public JESDevice getDevice() {
        return owner;
    }

    @Override
    public void turnOnAudio() {

    }

    @Override
    public void turnOffAudio() {

    }

    @Override
    public int getId() {
        return 0;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public Relay[] getRelays() {
        return null;
    }

    public void add() {
        isAdded = true;
    }

    public void remove() {
        isAdded = false;
    }

    public boolean isStarted() {
        return isStarted;
    }

    public boolean isAdded() {
        return isAdded;
    }

    public void setStarted() {
        isStarted = true;
    }

    /**
     * Shared by all channels and returned as is by getCommands. Each code is offset by 0x100 to
     * start a move and by 0x200 to stop it. The first nine run as a 3x3 pad from LeftDown at 0x00
     * to RightUp at 0x08, with Home in the centre.
     */
    private final static PTZCommand<Integer>[] commands = new PTZCommand[] {
            new LeftDown(0x00),
            new Down(0x01),
            new RightDown(0x02),
            new Left(0x03),
            new Home(0x04),
            new Right(0x05),
            new LeftUp(0x06),
            new Up(0x07),
            new RightUp(0x08),

            new ZoomIn(0x0b),
            new ZoomOut(0x0c),
            new FocusNear(0x0d),
            new FocusFar(0x0e)};

    /**
     * Remembered so that stopCommand knows which move to end; it is never reset, so a later
     * stopCommand repeats the same stop request.
     */
    private PTZCommand<Integer> lastCommand;

    @Override
    public PTZCommand<Integer>[] getCommands() {
        return commands;
    }

    @Override
    public void startCommand(PTZCommand<Integer> command) throws DeviceException {
        // For example Up (0x07) is sent as 0x107 and later stopped with 0x207. The request goes
        // out before lastCommand is updated, so if it throws, the previous command stays
        // remembered.
        protocolImpl.ptzRequest(getId(), 0x100 + command.getCode());
        lastCommand = command;
    }

    @Override
    public void stopCommand() throws DeviceException {
        // Before any startCommand nothing is sent.
        if (lastCommand != null) {
            protocolImpl.ptzRequest(getId(), 0x200 + lastCommand.getCode());
        }
    }

    @Override
    public void executeCommand(PTZCommand command) {
    }

    @Override
    public void setSpeed(int value) {
    }

    @Override
    public int getSpeed() {
        return 0;
    }

    @Override
    public int[] availableSpeeds() {
        return null;
    }

    @Override
    public PTZPreset[] getPresets() {
        // Presets are not queried from the device: each call builds a fresh array of ten, with ids
        // 0 to 9 named "Preset 0" to "Preset 9".
        int presetsCount = 10;
        PTZPreset[] presets = new PTZPreset[presetsCount];
        for (int id = 0; id < presetsCount; id++) {
            presets[id] = new PTZPreset(id, "Preset " + id);
        }
        return presets;
    }

    @Override
    public void savePreset(PTZPreset preset) throws DeviceException {
        // Saving sends 0x111 and then 0x211 with the preset id, using the same 0x100 and 0x200
        // prefixes as startCommand and stopCommand; recalling in setPreset sends only 0x112.
        protocolImpl.ptzRequest(getId(), 0x111, preset.getId());
        protocolImpl.ptzRequest(getId(), 0x211, preset.getId());
    }

    @Override
    public void setPreset(PTZPreset preset) throws DeviceException {
        protocolImpl.ptzRequest(getId(), 0x112, preset.getId());
    }

    @Override
    public void turnOnAudio(IAudioTrack track) {

    }
}
