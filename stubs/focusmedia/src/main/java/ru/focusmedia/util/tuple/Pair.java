// Stand-in for the missing ru.focusmedia library, written from its callers in 012_cstring and 015_nipp.
package ru.focusmedia.util.tuple;

/** Two values; made by makeTuple, read by first/second. */
public class Pair<A, B> extends HeadTail<A, B> {
    Pair(A a, B b) {
        super(a, b);
    }

    public static <A> A first(HeadTail<A, ?> t) {
        return t.head;
    }

    public static <B> B second(HeadTail<?, B> t) {
        return t.tail;
    }
}
