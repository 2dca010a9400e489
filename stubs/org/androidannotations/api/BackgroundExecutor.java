// Stand-in for the forked AndroidAnnotations runtime class org.androidannotations.api.BackgroundExecutor
// (the app ships a fork with shrunk member names; the served 3.3.2 jar has no interceptor hook).
// Runs @Background tasks: an installed interceptor may take a task, otherwise it runs on a shared pool.
package org.androidannotations.api;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackgroundExecutor {
    /** The serial of the @Background task running on this thread (read by reflection by the app). */
    private static final ThreadLocal<String> dmu = new ThreadLocal<String>();
    private static final ExecutorService DEFAULT_EXECUTOR = Executors.newCachedThreadPool();
    private static volatile org.androidannotations.api.a_2 interceptor;
    private static volatile b_2 wrongThreadListener;

    private BackgroundExecutor() {
    }

    /** Installs the interceptor that may route tasks to the app's own executors. */
    public static void a(org.androidannotations.api.a_2 executorInterceptor) {
        interceptor = executorInterceptor;
    }

    /** Installs the listener told about calls made on the wrong thread. */
    public static void a(b_2 listener) {
        wrongThreadListener = listener;
    }

    /** Whether the caller runs on the UI (main looper) thread. */
    public static boolean aal() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /** Checks that the caller runs on the UI thread; otherwise tells the listener. */
    public static void aam() {
        b_2 listener = wrongThreadListener;
        if (!aal() && listener != null) {
            listener.aap();
        }
    }

    /** Runs a @Background task: on the interceptor's executor when it takes it, else on the default pool. */
    public static void execute(a_2 task) {
        org.androidannotations.api.a_2 current = interceptor;
        if (current == null || !current.intercept(task)) {
            DEFAULT_EXECUTOR.execute(task);
        }
    }

    /** Listener for thread-rule violations. */
    public interface b_2 {
        void d(String currentSerial, String... expectedSerials);

        void k(String... expectedExecutors);

        void aap();
    }

    /** A @Background task: serial and executor name (dmw) as the generated code gives them. */
    public abstract static class a_2 implements Runnable {
        public String serial;
        public String dmw;

        protected a_2(String executor, String serial) {
            this.dmw = executor;
            this.serial = serial;
        }

        @Override
        public void run() {
            String previous = dmu.get();
            dmu.set(serial);
            try {
                execute();
            } finally {
                dmu.set(previous);
            }
        }

        public abstract void execute();
    }
}
