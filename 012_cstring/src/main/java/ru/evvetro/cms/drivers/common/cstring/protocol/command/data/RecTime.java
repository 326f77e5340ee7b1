/*
 * Decodes a per-minute recording index covering one day for each channel. Every channel gets 1440
 * bytes, one per minute, and unpackData derives the channel count from the payload length. The
 * getters index into these rows and have data only after unpackData.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.command.data;

import ru.focusmedia.comms.binary.BinaryUnpacker;
import ru.focusmedia.comms.binary.BufferUnderflowException;
import ru.focusmedia.comms.binary.BufferUnpackException;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.impl.ResponseData;

public final class RecTime extends ResponseData {

    public final static int CH_INDEX_SIZE = 60 * 24;
    public final static byte NO_RECORD_BYTE = '_';

    public int nChannels() {
        return nChannels;
    }

    public byte getRecordStatus(int channel, int hour, int minute) {
        if(channel < 0 || channel >= nChannels) {
            throw new IllegalArgumentException("incorrect channel");
        }

        assert(indexData != null);
        // Example: 13:05 reads byte 13 * 60 + 5 = 785; hour and minute are not range-checked, so
        // minute 60 reads the first minute of the next hour.
        return indexData[channel][hour * 60 + minute];
    }

    /**
     * Returns the internal array itself, with no copy.
     */
    public byte[][] getAllIndexData() {
        return indexData;
    }

    public byte[] getChannelIndexData(int channel) {

        // Returns null before unpackData, and only then checks the channel.
        if(indexData == null) {
            return null;
        }

        if(channel < 0 || channel >= nChannels) {
            throw new IllegalArgumentException("incorrect channel");
        }
        return indexData[channel];
    }

    @Override
    public void unpackData(BinaryUnpacker u) throws BufferUnderflowException, BufferUnpackException {
        // Takes the whole remaining buffer as the index, e.g. 23040 bytes gives 23040 / 1440 = 16
        // channels; a length that is not a multiple of 1440 is rejected before anything is read.
        int totalIndexSize = u.available();
        if(totalIndexSize % CH_INDEX_SIZE != 0) {
            throw new BufferUnpackException("strange rec-time index size");
        }

        nChannels = totalIndexSize / CH_INDEX_SIZE;
        indexData = new byte[nChannels][];
        for(int ch = 0; ch < nChannels; ch++) {
            indexData[ch] = u.unpackBytes(CH_INDEX_SIZE);
        }

        assert(u.available() == 0);
    }

    private int nChannels;
    private byte[][] indexData;
}
