package ru.pelraro.instantmessanger.scheduler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks after a delay on one background thread. A task scheduled under a tag replaces the
 * one still waiting under the same tag.
 */
public final class TaskScheduler {

    private static final TaskScheduler instance = new TaskScheduler();

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final Map<Class<?>, ScheduledFuture<?>> pending = new HashMap<>();

    public static TaskScheduler getInstance() {
        return instance;
    }

    public synchronized void schedule(Class<?> tag, Runnable task, long delayMs) {
        ScheduledFuture<?> previous = pending.get(tag);
        if (previous != null) {
            previous.cancel(false);
        }
        pending.put(tag, executor.schedule(task, delayMs, TimeUnit.MILLISECONDS));
    }
}
