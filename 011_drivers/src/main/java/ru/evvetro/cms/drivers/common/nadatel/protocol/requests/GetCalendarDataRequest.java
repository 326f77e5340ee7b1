/*
 * Builds the request for one month's calendar data. After the shared header and session id, it
 * sends the first day of that month as seconds since the epoch.
 */
package ru.evvetro.cms.drivers.common.nadatel.protocol.requests;

import java.io.IOException;
import java.util.Calendar;

import ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.NadatelOutputStream;
import ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.encriptors.Encryption;
import ru.evvetro.cms.drivers.common.nadatel.protocol.message.NadatelRequestType;

public class GetCalendarDataRequest extends NadatelRequest {

    private final int year;
    private final int month;

    public GetCalendarDataRequest(
        int year, int month,
        int sessionId, Encryption encryption
    ) {
        super(NadatelRequestType.ClientStorLogdate, 20, 12, sessionId, encryption);
        this.year = year;
        this.month = month;
    }

    @Override
    protected void write(NadatelOutputStream os) throws IOException {
        Calendar date = Calendar.getInstance();
        // Calendar months are zero-based, so a caller passes 0 for January. The day is fixed at 1.
        date.set(year, month, 1);
        // Dividing milliseconds by 1000 gives seconds, which are then cast to a 32-bit int.
        os.writeInt((int) (date.getTimeInMillis() / 1000l));
    }

}
