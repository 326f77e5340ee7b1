// Stand-in for the missing ru.focusmedia library, written from its callers in 012_cstring and 015_nipp.
package ru.focusmedia.comms.unitstream.basic;

/** A received header and its unpacked body (null for a response without body); F is the factory type that made it. */
public class BasicIncomingUnit<H, B, F> {
    private final H header;
    private final B body;

    public BasicIncomingUnit(H header, B body) {
        this.header = header;
        this.body = body;
    }

    public H getHeader() {
        return header;
    }

    public B getBody() {
        return body;
    }
}
