/*
 * Per-channel alarm input state enum; each constant stores its int constructor argument narrowed
 * to a byte code.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.command.data;

import ru.focusmedia.comms.binary.BinaryUnpacker;
import ru.focusmedia.comms.binary.BufferUnderflowException;
import ru.focusmedia.comms.binary.BufferUnpackException;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.impl.ResponseData;

public final class EventInfo extends ResponseData {

    /**
     * Channel count used both for the size of every block read and for the getters' index range.
     */
    public final static int N_CAMERAS = 16;

    private byte[] camInfo;
    private byte[] camRecInfo;
    private byte[] motionInfo;
    private byte[] alarmInInfo;
    private byte[] alarmOutInfo;

    private int[] camTime;
    private int[] motionTime;
    private int[] alarmInTime;

    /**
     * The asserts only run when assertions are enabled; without them, an index outside 0 to 15
     * throws ArrayIndexOutOfBoundsException and a call before unpackData throws
     * NullPointerException.
     */
    public byte getCamState(int ch) {
        assert(ch >= 0 && ch < N_CAMERAS);
        assert(camInfo != null);
        return camInfo[ch];
    }

    public byte getCamRecState(int ch) {
        assert(ch >= 0 && ch < N_CAMERAS);
        assert(camRecInfo!= null);
        return camRecInfo[ch];
    }

    public byte getMotionState(int ch) {
        assert(ch >= 0 && ch < N_CAMERAS);
        assert(motionInfo != null);
        return motionInfo[ch];
    }

    public byte getAlarmInState(int ch) {
        assert(ch >= 0 && ch < N_CAMERAS);
        assert(alarmInInfo != null);
        return alarmInInfo[ch];
    }

    public byte getAlarmOutState(int ch) {
        assert(ch >= 0 && ch < N_CAMERAS);
        assert(alarmOutInfo != null);
        return alarmOutInfo[ch];
    }

    public int getCamEffectTime(int ch) {
        assert(ch >= 0 && ch < N_CAMERAS);
        assert(camTime != null);
        return camTime[ch];
    }

    public int getMotionEffectTime(int ch) {
        assert(ch >= 0 && ch < N_CAMERAS);
        assert(motionTime != null);
        return motionTime[ch];
    }

    public int getAlarmInEffectTime(int ch) {
        assert(ch >= 0 && ch < N_CAMERAS);
        assert(alarmInTime != null);
        return alarmInTime[ch];
    }

    @Override
    public void unpackData(BinaryUnpacker u) throws BufferUnderflowException, BufferUnpackException {

        // The read order fixes the layout: camera, recording, motion, alarm-in and alarm-out
        // blocks of 16 bytes, then the three time blocks; reordering these lines reads each field
        // from another field's bytes.
        camInfo = u.unpackBytes(N_CAMERAS);
        camRecInfo = u.unpackBytes(N_CAMERAS);
        motionInfo = u.unpackBytes(N_CAMERAS);
        alarmInInfo = u.unpackBytes(N_CAMERAS);
        alarmOutInfo = u.unpackBytes(N_CAMERAS);

        // Each time block is 16 ints, one per channel, read in channel order from 0 to 15.
        camTime = new int[N_CAMERAS];
        for(int i = 0 ; i < N_CAMERAS; i++) {
            camTime[i] = u.unpackInt();
        }
        motionTime = new int[N_CAMERAS];
        for(int i = 0 ; i < N_CAMERAS; i++) {
            motionTime[i] = u.unpackInt();
        }
        alarmInTime = new int[N_CAMERAS];
        for(int i = 0 ; i < N_CAMERAS; i++) {
            alarmInTime[i] = u.unpackInt();
        }
    }
}
