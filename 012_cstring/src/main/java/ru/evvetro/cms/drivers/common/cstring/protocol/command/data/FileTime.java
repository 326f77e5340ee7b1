/*
 * Immutable wrapper for a 64-bit tick count, convertible to and from Unix-epoch milliseconds.
 * Conversions scale by 10000 ticks per millisecond and shift by FILETIME_SINCE_EPOCH. The static
 * factories all end in the constructor, and equals and hashCode compare only the stored count.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.command.data;

import java.util.Date;

public final class FileTime {

    public FileTime(long fileTime) {
        this.fileTime = fileTime;
    }

    public long getFileTime() {
        return fileTime;
    }

    public long toUtcMillis() {
        return fileTimeToUtcMillis(fileTime);
    }

    public Date toDate() {
        return new Date(toUtcMillis());
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("FileTime [").append(fileTime).append("]");
        return builder.toString();
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Folds the high and low 32 bits of the count together so values that differ in either
        // half usually hash differently.
        result = 31 * result + (int) (fileTime ^ (fileTime >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null)
            return false;
        if (!(other instanceof FileTime))
            return false;

        if( ((FileTime) other).fileTime == this.fileTime)
            return true;

        return false;
    }

    /* Statics */

    static public FileTime now() {
        return fromDateTime(new Date().getTime());
    }

    /**
     * A null date gives null instead of throwing.
     */
    static public FileTime fromDate(Date time) {
        if (time == null)
            return null;
        return fromUtcMillis(time.getTime());
    }

    static public FileTime fromDateTime(long time) {
        return fromUtcMillis(time);
    }

    static public FileTime fromUtcMillis(long utcMillis) {
        return new FileTime(utcTimeToFileTime(utcMillis));
    }

    static public FileTime fromFileTime(long fileTime) {
        return new FileTime(fileTime);
    }

    static public Date fileTimeToDate(long fileTime) {
        return new Date(fileTimeToUtcMillis(fileTime));
    }

    /**
     * Integer division truncates toward zero, so up to 9999 sub-millisecond ticks are dropped;
     * converting milliseconds to ticks and back returns the same millisecond value.
     */
    static public long fileTimeToUtcMillis(long fileTime) {
        return (fileTime - FILETIME_SINCE_EPOCH) / 10000L;
    }

    /**
     * Example: 1 ms gives 10000 plus FILETIME_SINCE_EPOCH; no overflow check is made for very
     * large inputs.
     */
    static public long utcTimeToFileTime(long utcTime) {
        return utcTime * 10000L + FILETIME_SINCE_EPOCH;
    }

    /* Static Data */

    static public long FILETIME_SINCE_EPOCH = 116444736000000000L + 10000L;

    /* Data */

    private final long fileTime;
}
