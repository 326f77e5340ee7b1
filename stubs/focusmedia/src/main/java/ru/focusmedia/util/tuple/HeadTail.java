// Stand-in for the missing ru.focusmedia library, written from its callers in 012_cstring and 015_nipp.
package ru.focusmedia.util.tuple;

/** A tuple of a head and a tail; a value (equals/hashCode) usable as a map key. */
public abstract class HeadTail<H, T> extends Tuple {
    final H head;
    final T tail;

    HeadTail(H head, T tail) {
        this.head = head;
        this.tail = tail;
    }

    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass())
            return false;
        HeadTail<?, ?> t = (HeadTail<?, ?>) o;
        return eq(head, t.head) && eq(tail, t.tail);
    }

    @Override
    public int hashCode() {
        return 31 * (head == null ? 0 : head.hashCode()) + (tail == null ? 0 : tail.hashCode());
    }

    @Override
    public String toString() {
        return "(" + head + ", " + tail + ")";
    }
}
