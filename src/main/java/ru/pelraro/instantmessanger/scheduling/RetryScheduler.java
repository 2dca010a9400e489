/*
 * Runs delayed tasks on one scheduler thread. scheduleFor keeps the latest future for each owner,
 * under the object's lock.
 */
package ru.pelraro.instantmessanger.scheduling;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs retries after a delay. scheduleFor keeps one pending run per owner class: a new one
 * replaces the one still waiting.
 */
public class RetryScheduler {
    private static final RetryScheduler instance = new RetryScheduler();
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Touched only inside the synchronized scheduleFor. An entry stays after its task has run,
     * until the same owner schedules again.
     */
    private final Map<Class<?>, ScheduledFuture<?>> pending = new HashMap<Class<?>, ScheduledFuture<?>>();

    public static RetryScheduler getInstance() {
        return instance;
    }

    public synchronized void scheduleFor(Class<?> owner, Runnable task, long delayMillis) {
        ScheduledFuture<?> previous = pending.get(owner);
        if (previous != null) {
            // cancel(false) drops a run that is still waiting but lets one already running finish.
            // Cancelling a finished run does nothing.
            previous.cancel(false);
        }
        pending.put(owner, executor.schedule(task, delayMillis, TimeUnit.MILLISECONDS));
    }

    public void scheduleOn(ScheduledExecutorService target, Runnable task, long delayMillis) {
        // Goes to the given executor and bypasses the pending map, so these runs are never
        // replaced.
        target.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }
}
