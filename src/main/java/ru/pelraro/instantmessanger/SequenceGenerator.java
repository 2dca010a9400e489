/*
 * Hands out increasing longs from one shared atomic counter; the first call returns 1.
 */
package ru.pelraro.instantmessanger;

import java.util.concurrent.atomic.AtomicLong;

/** Numbers that grow by one on each call within the process, to keep generated names apart. */
public final class SequenceGenerator {
    private static final AtomicLong counter = new AtomicLong();

    private SequenceGenerator() {
    }

    public static long next() {
        return counter.incrementAndGet();
    }
}
