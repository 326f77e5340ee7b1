// Stand-in for the missing ru.focusmedia library, written from its callers in 012_cstring and 015_nipp.
package ru.focusmedia.util.tuple;

/** Base of the tuples. */
public abstract class Tuple {
    public static <A, B> Pair<A, B> makeTuple(A a, B b) {
        return new Pair<A, B>(a, b);
    }
}
