/*
 * Holds one ChannelRecords per channel, indexed from zero; the array is stored and returned
 * without copying.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.data;

public final class DayRecords {
    private final ChannelRecords[] channelRecords;

    public int nChannels() {
        return channelRecords.length;
    }

    /**
     * Channels outside 0 to length-1 throw IllegalArgumentException; with an empty array every
     * channel is rejected.
     */
    public ChannelRecords getRecordsByChannel(int channel) {
        if (channel < 0 || channel >= channelRecords.length)
            throw new IllegalArgumentException("incorrect channel");
        return channelRecords[channel];
    }

    public ChannelRecords[] getAllRecords() {
        return channelRecords;
    }

    public DayRecords(ChannelRecords[] channelRecords) {
        assert channelRecords != null;
        this.channelRecords = channelRecords;
    }
}
