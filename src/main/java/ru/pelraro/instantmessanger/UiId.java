/*
 * Each new UiId takes the next value of a shared atomic counter when it is constructed, starting
 * at 1, and keeps that value.
 */
package ru.pelraro.instantmessanger;

import java.util.concurrent.atomic.AtomicLong;

/**
 * An id that tells messages apart in lists, unique within the process.
 */
public final class UiId {
    private static final AtomicLong counter = new AtomicLong();
    private final long id = counter.incrementAndGet();

    public long getId() {
        return id;
    }
}
