/*
 * Singleton front for RetryScheduler's delayed runs, kept one per class.
 */
package ru.pelraro.instantmessanger.scheduler;

import ru.pelraro.instantmessanger.scheduling.RetryScheduler;

/**
 * Runs tasks after a delay on RetryScheduler's thread. A task scheduled under a tag replaces the
 * one still waiting under the same tag.
 */
public final class TaskScheduler {

    private static final TaskScheduler instance = new TaskScheduler();

    public static TaskScheduler getInstance() {
        return instance;
    }

    public void schedule(Class<?> tag, Runnable task, long delayMs) {
        // The tag becomes RetryScheduler's owner key, so callers that use the same class here or
        // there share one pending slot.
        RetryScheduler.getInstance().scheduleFor(tag, task, delayMs);
    }
}
