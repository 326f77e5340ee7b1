/*
 * Wraps one channel's archive records; the list is stored and returned as given, with no copy, and
 * asserted non-null.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.data;

import java.util.List;

import ru.evvetro.cms.core.data.archive.ArchiveRecord;

public final class ChannelRecords {
    private final List<ArchiveRecord> records;

    public List<ArchiveRecord> getRecords() {
        return records;
    }
    public ChannelRecords(List<ArchiveRecord> records) {
        assert records != null;
        this.records = records;
    }
}
