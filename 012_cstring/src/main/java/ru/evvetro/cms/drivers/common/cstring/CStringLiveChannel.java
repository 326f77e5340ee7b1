/*
 * Represents one live camera channel of the device. Frames come from a live demultiplexer,
 * selected by this channel's id. Pan, tilt, zoom, preset and audio requests go straight to the
 * owner's protocol object with the same id. A read failure is reported to the owning device before
 * it is rethrown, so the whole device leaves live mode, and add and remove keep a local flag and
 * the demultiplexer's channel set in step.
 */
package ru.evvetro.cms.drivers.common.cstring;

import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.data.ptzcommands.Down;
import ru.evvetro.cms.core.data.ptzcommands.FocusFar;
import ru.evvetro.cms.core.data.ptzcommands.FocusNear;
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
import ru.evvetro.cms.core.exceptions.ChannelReadException;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.exceptions.ProtocolException;
import ru.evvetro.cms.core.interfaces.IAudioTrack;
import ru.evvetro.cms.core.interfaces.device.Device;
import ru.evvetro.cms.core.interfaces.live.LiveChannel;
import ru.evvetro.cms.core.interfaces.live.PTZControl;
import ru.evvetro.cms.core.interfaces.live.PTZPreset;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.CommandClient;
import ru.evvetro.cms.drivers.common.cstring.protocol.exceptions.MdrException;
import ru.evvetro.cms.drivers.common.cstring.protocolImpl.CStringLiveDemultiplexer;
import ru.evvetro.cms.drivers.common.cstring.protocolImpl.CStringProtocolImpl;

public class CStringLiveChannel implements LiveChannel, PTZControl<CommandClient.PTZControl> {

    private final CStringDevice owner;

    /**
     * Zero-based channel number; it is both the demultiplexer key and the channel argument of
     * every protocol call.
     */
    private final int id;

    private final String name;

    private final CStringProtocolImpl protocolImpl;

    private CStringLiveDemultiplexer demultiplexer;

    private boolean isAdded = false;

    public CStringLiveChannel(CStringLiveDemultiplexer demultiplexer, CStringDevice owner, int id) {
        this.owner = owner;
        this.id = id;
        // Display names are one-based, so id 0 is shown as CHANNEL 1.
        this.name = "CHANNEL " + (id + 1);

        // Taken from the owner once, so the owner must have built its protocol object before it
        // creates channels.
        this.protocolImpl = owner.getProtocolImpl();
        this.demultiplexer = demultiplexer;
    }

    @Override
    public Frame readFrame() throws ChannelReadException, ProtocolException, InterruptedException {
        try {
            return demultiplexer.read(getId());
        } catch (ChannelReadException e) {
            // The owner stops all channels, closes the connection and enters its error state
            // before the exception reaches the caller.
            owner.liveChannelReadError(e);
            throw e;
        }
    }


    @Override
    public Device getDevice() {
        return owner;
    }

    @Override
    public void turnOnAudio() {
        try {
            protocolImpl.audio(getId());
        } catch (MdrException e) {
            // An audio failure is printed and not passed on, so the caller sees no error.
            e.printStackTrace();
        }
    }

    @Override
    public void turnOffAudio() {
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Relay[] getRelays() {
        // Callers get null here rather than an empty array.
        return null;
    }

    @Override
    public void add() {
        // The flag and the demultiplexer registration change together; remove undoes both.
        isAdded = true;
        demultiplexer.addChannel(id);
    }

    @Override
    public void remove() {
        isAdded = false;
        demultiplexer.removeChannel(id);
    }

    @Override
    public boolean isAdded() {
        return isAdded;
    }


    /**
     * One static table shared by all channels, mapping each generic command to the protocol
     * control code it carries; the two focus commands are sent as the iris open and close codes.
     */
    private static final PTZCommand<CommandClient.PTZControl>[] commands = new PTZCommand[]{
            new Up(CommandClient.PTZControl.UU),
            new Down(CommandClient.PTZControl.DD),
            new Left(CommandClient.PTZControl.LL),
            new Right(CommandClient.PTZControl.RR),
            new LeftUp(CommandClient.PTZControl.LU),
            new RightUp(CommandClient.PTZControl.RU),
            new LeftDown(CommandClient.PTZControl.LD),
            new RightDown(CommandClient.PTZControl.RD),
            new ZoomIn(CommandClient.PTZControl.ZOOM_IN),
            new ZoomOut(CommandClient.PTZControl.ZOOM_OUT),
            new FocusNear(CommandClient.PTZControl.IRIS_OPEN),
            new FocusFar(CommandClient.PTZControl.IRIS_CLOSE)
    };

    @Override
    public PTZCommand<CommandClient.PTZControl>[] getCommands() {
        return commands;
    }

    @Override
    public void startCommand(PTZCommand<CommandClient.PTZControl> command) throws DeviceException {
        // Sends the code stored in the command from the table above; stopCommand later stops
        // movement on this channel without naming the command.
        protocolImpl.ptzStart(getId(), command.getCode());
    }

    @Override
    public void stopCommand() throws DeviceException {
        protocolImpl.ptzStop(getId());
    }

    @Override
    public void executeCommand(PTZCommand<CommandClient.PTZControl> command) {
    }

    @Override
    public void setSpeed(int speed) {
    }

    @Override
    public int getSpeed() {
        return 0;
    }

    @Override
    public int[] availableSpeeds() {
        // Callers get null here rather than an empty array.
        return null;
    }

    @Override
    public PTZPreset[] getPresets() {
        // The device is not asked; each call builds ten new presets with ids 0 to 9, named Preset
        // 0 to Preset 9, and that id is what savePreset and setPreset send.
        int presetsCount = 10;
        PTZPreset[] presets = new PTZPreset[presetsCount];
        for (int id = 0; id < presetsCount; id++) {
            presets[id] = new PTZPreset(id, "Preset " + id);
        }
        return presets;
    }

    @Override
    public void savePreset(PTZPreset preset) throws DeviceException {
        // Sends this channel's id and the preset's id to be stored; setPreset sends the same pair
        // to go to it.
        protocolImpl.ptzSetPreset(id, preset.getId());
    }

    @Override
    public void setPreset(PTZPreset preset) throws DeviceException {
        protocolImpl.ptzGoToPreset(id, preset.getId());
    }

    @Override
    public void turnOnAudio(IAudioTrack track) {
        turnOnAudio();
    }

}
