/*
 * Builds the request for one day's timebar data. After the shared header and session id, it sends
 * local midnight of that date as seconds since the epoch.
 */
package ru.evvetro.cms.drivers.common.nadatel.protocol.requests;

import java.io.IOException;
import java.util.Calendar;

import ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.NadatelOutputStream;
import ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.encriptors.Encryption;
import ru.evvetro.cms.drivers.common.nadatel.protocol.message.NadatelRequestType;

public class GetTimebarDataRequest extends NadatelRequest {

    private final int year;
    private final int month;
    private final int day;

    public GetTimebarDataRequest(
        int year, int month, int day,
        int sessionId, Encryption encryption
    ) {
        super(NadatelRequestType.ClientStorLoginfo, 20, 12, sessionId, encryption);
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    protected void write(NadatelOutputStream os) throws IOException {
        Calendar date = Calendar.getInstance();
        // clear() resets every field, including the time of day, so the timestamp is midnight and
        // not the moment getInstance was called.
        date.clear();
        // The month is zero-based, as Calendar requires.
        date.set(year, month, day);
        os.writeInt((int) (date.getTimeInMillis() / 1000l));
    }

}
