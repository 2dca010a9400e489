/*
 * Pairs a lazily created Handler on the main looper with a test of whether the current thread is
 * that looper's thread. runOnUiThread runs a task inline on the main thread and posts it from any
 * other thread. post, postDelayed and postAtTime always queue, so their tasks run after the
 * current main-thread work returns. Several public names are aliases that call one of these
 * methods.
 */
package ru.pelraro.data.access;

import android.os.Handler;
import android.os.Looper;

import ru.pelraro.util.DebugUtils;

/**
 * The main-thread helper: posts work to the main looper and checks which thread a call comes
 * from. A failed check is reported, never thrown, so the caller carries on.
 */
public final class DatabaseGuard {
    private static volatile Handler handler;

    private DatabaseGuard() {
    }

    private static Handler handler() {
        // Created on first use rather than at class load; it binds to the main looper whichever
        // thread gets here first.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    private static boolean isUiThread() {
        // Compares thread objects, so it holds only for the main thread, not for other threads
        // that have their own looper.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /** Runs at once when called on the main thread, else posts to it. */
    public static void runOnUiThread(Runnable task) {
        if (isUiThread()) {
            task.run();
        } else {
            // A posted task runs later, after whatever the main thread is doing now, so code after
            // this call may run before the task does.
            handler().post(task);
        }
    }

    public static void runOnUi(Runnable task) {
        runOnUiThread(task);
    }

    /** Always queues, even on the main thread. */
    public static void post(Runnable task) {
        handler().post(task);
    }

    public static void postOnUi(Runnable task) {
        post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        handler().postDelayed(task, delayMillis);
    }

    /** At a time on the uptimeMillis clock. */
    public static void postAtTime(Runnable task, long uptimeMillis) {
        handler().postAtTime(task, uptimeMillis);
    }

    public static void removeCallbacks(Runnable task) {
        // Removes only pending posts of this same Runnable instance; a task that is already
        // running is not stopped.
        handler().removeCallbacks(task);
    }

    /** Reports a call made off the main thread. */
    public static void checkUiThread() {
        if (!isUiThread()) {
            // The thread name in the message shows which caller broke the rule.
            DebugUtils.reportException(new IllegalStateException("UI thread is expected, called from " + Thread.currentThread().getName()));
        }
    }

    public static void assertUiThread() {
        checkUiThread();
    }

    public static void check() {
        checkUiThread();
    }

    public static void api() {
        checkUiThread();
    }

    /** Reports a call made on the main thread. */
    public static void checkBackgroundThread() {
        if (isUiThread()) {
            DebugUtils.reportException(new IllegalStateException("Background thread is expected"));
        }
    }

    public static void checkAccess() {
        checkBackgroundThread();
    }

    /** Called from the main thread and from the database thread alike: no single rule to check. */
    public static void checkThread() {
    }

    public static void ensureReady() {
    }

    /** A Runnable whose failure is reported instead of ending the thread it runs on. */
    public abstract static class GuardedRunnable implements Runnable {
        @Override
        public final void run() {
            // Only RuntimeException is caught; an Error still propagates out of run.
            try {
                runGuarded();
            } catch (RuntimeException e) {
                DebugUtils.reportException(e);
            }
        }

        public abstract void runGuarded();
    }
}
