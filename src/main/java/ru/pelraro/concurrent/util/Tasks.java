/*
 * Null-tolerant cancellation of a Future, so callers can pass a field whose task was never
 * started.
 */
package ru.pelraro.concurrent.util;

import java.util.concurrent.Future;

/** Helpers for pending background work. */
public final class Tasks {
    private Tasks() {
    }

    /** Cancels the task if there is one, interrupting it when it already runs. */
    public static void cancel(Future<?> task) {
        if (task != null) {
            task.cancel(true);
        }
    }
}
