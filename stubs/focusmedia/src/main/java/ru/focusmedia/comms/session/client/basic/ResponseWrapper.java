// Stand-in for the missing ru.focusmedia library, written from its callers in 012_cstring and 015_nipp.
package ru.focusmedia.comms.session.client.basic;

import ru.focusmedia.comms.unitstream.basic.BasicIncomingUnit;

/** A received header with its typed body. */
public class ResponseWrapper<H, B> {
    private final H header;
    private final B body;

    ResponseWrapper(H header, B body) {
        this.header = header;
        this.body = body;
    }

    public static <H, B> ResponseWrapper<H, B> create(BasicIncomingUnit<H, B, ?> unit) {
        return new ResponseWrapper<H, B>(unit.getHeader(), unit.getBody());
    }

    public H getHeader() {
        return header;
    }

    public B getBody() {
        return body;
    }
}
