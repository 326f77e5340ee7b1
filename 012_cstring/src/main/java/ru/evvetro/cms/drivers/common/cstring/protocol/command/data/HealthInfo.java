/*
 * Decodes a health status response whose disk block length depends on the total payload size.
 * unpackData first picks the disk block size from the bytes available, then reads the connection
 * count, the byte blocks, an 8-byte version buffer and two ints in a fixed order. The getters
 * return the fields exactly as read and are only filled after unpackData.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.command.data;

import ru.focusmedia.comms.binary.BinaryUnpacker;
import ru.focusmedia.comms.binary.BufferUnderflowException;
import ru.focusmedia.comms.binary.BufferUnpackException;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.impl.ResponseData;

public final class HealthInfo extends ResponseData {

    public static final int N_CAMERAS = 16;

    private int nConnection;
    private byte[] camInfo;
    private byte[] diskInfo;
    private byte[] camRecInfo;
    private byte[] motionInfo;
    private byte[] aiInfo;
    private byte[] aoInfo;
    private String version;
    private int recStartTime;
    private int recEndTime;

    @Override
    public void unpackData(BinaryUnpacker u) throws BufferUnderflowException, BufferUnpackException {
        int diskInfoSize;
        // Each recognized total is the disk block size plus 100 bytes for the other fields,
        // counting the version buffer as 8: 104 gives 4, 116 gives 16, and 132 gives 32. The size
        // must be checked before any read, because each read reduces available().
        if(u.available() == 104) {
            diskInfoSize = 4;
        } else if (u.available() == 116) {
            diskInfoSize = 16;
        } else if (u.available() == 132) {
            diskInfoSize = 32;
        } else {
            // Any other length falls back to a 16-byte disk block.
            diskInfoSize = 16;
        }
        nConnection = u.unpackInt();
        camInfo = readByteArray(u, N_CAMERAS);
        diskInfo = readByteArray(u, diskInfoSize);
        camRecInfo = readByteArray(u, N_CAMERAS);
        motionInfo = readByteArray(u, N_CAMERAS);
        aiInfo = readByteArray(u, 16);
        aoInfo = readByteArray(u, 16);
        version = u.unpackCStringBuf(8);
        recStartTime = u.unpackInt();
        recEndTime = u.unpackInt();
    }

    /**
     * Reads n bytes one at a time into a new array; if fewer than n remain, unpackByte throws
     * BufferUnderflowException part way through.
     */
    private byte[] readByteArray(BinaryUnpacker u, int n) throws BufferUnderflowException  {
        byte[] r = new byte[n];
        for (int i = 0; i<n; i++) {
            r[i] = u.unpackByte();
        }
        return r;
    }

    public int getConnections() {
        return nConnection;
    }

    /**
     * The byte array getters return the internal arrays, so changes made by a caller are seen by
     * every later getter call.
     */
    public byte[] getCamInfo() {
        return camInfo;
    }

    public byte[] getDiskInfo() {
        return diskInfo;
    }

    public byte[] getCamRecInfo() {
        return camRecInfo;
    }

    public byte[] getMotionInfo() {
        return motionInfo;
    }

    public byte[] getAiInfo() {
        return aiInfo;
    }

    public byte[] getAoInfo() {
        return aoInfo;
    }

    public String getVersion() {
        return version;
    }

    public int getRecStartTime() {
        return recStartTime;
    }

    public int getRecEndTime() {
        return recEndTime;
    }
}
