/*
 * Immutable record of one event on a numbered channel with its time. The constructor takes the
 * time as an int and widens it to the long field; the event is asserted non-null.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.data;

public final class ChannelEvent {
    private final int channel;
    private final ChannelEventType event;
    private final long time;

    public int getChannel() {
        return channel;
    }

    public ChannelEventType getEvent() {
        return event;
    }

    public long getTime() {
        return time;
    }

    public ChannelEvent(int channel, ChannelEventType event, int time) {
        assert event != null;
        this.channel = channel;
        this.event = event;
        this.time = time;
    }
}
