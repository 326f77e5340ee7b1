package ru.evvetro.cms.core.data.archive;

/**
 * A recorded span of a channel's archive; event is the driver's record type (an enum of the driver, e.g.
 * cstring's ArchiveEventType), null when the device does not tell it.
 */
public final class ArchiveRecord {
    private final Enum<?> event;
    private final long start;
    private final long end;

    public Enum<?> getEvent() {
        return event;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    /**
     * All fields are final and set only here; event may be null.
     */
    public ArchiveRecord(Enum<?> event, long start, long end) {
        this.event = event;
        this.start = start;
        this.end = end;
    }
}
