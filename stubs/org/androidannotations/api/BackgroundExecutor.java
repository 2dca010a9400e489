// Stand-in for the forked AndroidAnnotations runtime class org.androidannotations.api.BackgroundExecutor
// (the app ships a fork; the served 3.3.2 jar has no interceptor hook and no UI-thread query).
// Runs @Background tasks: an installed interceptor may take a task, otherwise it runs on a shared pool.
package org.androidannotations.api;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackgroundExecutor {
    /** The serial of the @Background task running on this thread (read by reflection by the app). */
    private static final ThreadLocal<String> CURRENT_SERIAL = new ThreadLocal<String>();
    /**
     * Unbounded cached pool; AndroidAnnotations uses a fixed scheduled pool of twice the processor
     * count.
     */
    private static final ExecutorService DEFAULT_EXECUTOR = Executors.newCachedThreadPool();
    private static volatile ExecutorInterceptor interceptor;
    private static volatile WrongThreadListener wrongThreadListener;

    private BackgroundExecutor() {
    }

    /** Installs the interceptor that may route tasks to the app's own executors. */
    public static void setInterceptor(ExecutorInterceptor executorInterceptor) {
        interceptor = executorInterceptor;
    }

    /** Installs the listener told about calls made on the wrong thread. */
    public static void setWrongThreadListener(WrongThreadListener listener) {
        wrongThreadListener = listener;
    }

    /** Whether the caller runs on the UI (main looper) thread. */
    public static boolean isUiThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /** Checks that the caller runs on the UI thread; otherwise tells the listener. */
    public static void checkUiThread() {
        WrongThreadListener listener = wrongThreadListener;
        // Without an installed listener this does nothing, unlike AndroidAnnotations, whose
        // default listener throws IllegalStateException.
        if (!isUiThread() && listener != null) {
            listener.onUiExpected();
        }
    }

    /** Runs a @Background task: on the interceptor's executor when it takes it, else on the default pool. */
    public static void execute(Task task) {
        ExecutorInterceptor current = interceptor;
        // No queueing by serial: same-serial tasks may overlap, whereas AndroidAnnotations runs
        // them one at a time.
        if (current == null || !current.intercept(task)) {
            DEFAULT_EXECUTOR.execute(task);
        }
    }

    /** Listener for thread-rule violations. */
    public interface WrongThreadListener {
        void onWrongBgSerial(String currentSerial, String... expectedSerials);

        void onBgExpected(String... expectedExecutors);

        void onUiExpected();
    }

    /** A @Background task: serial and executor name as the generated code gives them. */
    public abstract static class Task implements Runnable {
        public String serial;
        public String executor;

        protected Task(String executor, String serial) {
            this.executor = executor;
            this.serial = serial;
        }

        @Override
        public void run() {
            String previous = CURRENT_SERIAL.get();
            CURRENT_SERIAL.set(serial);
            try {
                execute();
            } finally {
                CURRENT_SERIAL.set(previous);
            }
        }

        public abstract void execute();
    }
}
