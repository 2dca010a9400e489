/*
 * occupationCounter counts execute calls since the last run was posted. The call that takes it
 * from 0 posts internalTask, which runs task; postDelay ms later, restartTask clears the counter
 * and starts one more run if further calls came in. Example: three calls during a run take the
 * counter from 1 to 4, so restartTask resets it to 0 and one new run follows.
 */
package ru.pelraro.util.concurrency;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The UI-thread twin of BackgroundSparseExecutor: runs task on the main thread, at most one run
 * at a time, and requests made during a run or the postDelay after it collapse into one extra run.
 */
public class UiSparseExecutor {
    private final Handler handler = new Handler(Looper.getMainLooper());
    public final int postDelay;
    public final Runnable task;
    public final AtomicInteger occupationCounter = new AtomicInteger(0);

    private final Runnable restartTask = new Runnable() {
        @Override
        public void run() {
            // A count above 1 means execute() was called after this run started.
            if (occupationCounter.getAndSet(0) > 1) {
                execute();
            }
        }
    };

    private final Runnable internalTask = new Runnable() {
        @Override
        public void run() {
            task.run();
            handler.postDelayed(restartTask, postDelay);
        }
    };

    public UiSparseExecutor(int postDelay, Runnable task) {
        this.postDelay = postDelay;
        this.task = task;
    }

    public boolean execute() {
        // Returns false while a run is pending, running or in its delay; the call still counts
        // toward the extra run.
        if (occupationCounter.getAndIncrement() > 0) {
            return false;
        }
        handler.post(internalTask);
        return true;
    }
}
