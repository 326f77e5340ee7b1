package ru.evvetro.cms.drivers.common.cstring.protocol.data;

public final class ArchiveRecord {
    private final ArchiveEventType event;
    private final long start;
    private final long end;

    public ArchiveEventType getEvent() {
        return event;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public ArchiveRecord(ArchiveEventType event, long start, long end) {
        assert event != null;
        this.event = event;
        this.start = start;
        this.end = end;
    }
}
