/*
 * Immutable pair of an archive event type and its time, held as a long; a null type is caught only
 * by the assertion.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.data;

public final class ArchiveEvent {
    private final ArchiveEventType event;
    private final long time;

    public ArchiveEventType getEvent() {
        return event;
    }

    public long getTime() {
        return time;
    }

    public ArchiveEvent(ArchiveEventType event, long time) {
        assert event != null;
        this.event = event;
        this.time = time;
    }
}
