/*
 * Runs one task on the given executor with at most one run in flight, spacing runs by minDelay
 * through ThreadPool. execute() counts requests in occupationCounter, and only the call that
 * raises it from 0 submits internalTask. After the task, restartTask fires: after minDelay, or at
 * once if executeUnscheduled asked during the run. It resets the counter and resubmits only if
 * more requests arrived. dismiss() stops both paths.
 */
package ru.pelraro.util.concurrency;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class BackgroundSparseExecutor {
    private final ExecutorService executor;
    private final Runnable internalTask;
    public final int minDelay;
    /**
     * Requests since the last submit: execute() submits at 0→1, two calls during the run raise it
     * to 3 and return false, then restartTask reads 3 and runs again.
     */
    public final AtomicInteger occupationCounter = new AtomicInteger(0);
    public final Runnable restartTask;
    public final Runnable task;
    public volatile boolean dismissed = false;
    public final AtomicBoolean unscheduledExecution = new AtomicBoolean();

    public BackgroundSparseExecutor(int minDelay, ExecutorService executor, Runnable task) {
        this.minDelay = minDelay;
        this.executor = executor;
        this.task = task;
        this.restartTask = new Runnable() {
            @Override
            public void run() {
                if (dismissed || occupationCounter.getAndSet(0) <= 1) {
                    return;
                }
                execute();
            }
        };
        this.internalTask = new Runnable() {
            @Override
            public void run() {
                if (dismissed) {
                    return;
                }

                unscheduledExecution.set(false);
                BackgroundSparseExecutor.this.task.run();

                // Set by executeUnscheduled during this run, so the delay is skipped.
                if (unscheduledExecution.getAndSet(false)) {
                    restartTask.run();
                    return;
                }

                ThreadPool.getInstance().scheduleTask(
                        restartTask,
                        minDelay);
            }
        };
    }

    public void dismiss() {
        dismissed = true;
        ThreadPool.getInstance().cancelScheduledTask(restartTask);
    }

    public boolean execute() {
        if (dismissed || occupationCounter.getAndIncrement() > 0) {
            return false;
        }
        executor.execute(internalTask);
        return true;
    }

    public void executeUnscheduled() {
        if (dismissed) {
            return;
        }

        if (!execute()) {
            unscheduledExecution.set(true);
        }
    }

    public boolean isDismissed() {
        return dismissed;
    }
}
