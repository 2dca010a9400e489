// Stand-in for the forked AndroidAnnotations helper that runs a task on the UI thread
// and blocks the caller until its result is ready.
package org.androidannotations.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public final class UiThreadCall {
    private UiThreadCall() {
    }

    public static <T> T call(FutureTask<T> task) {
        if (BackgroundExecutor.isUiThread()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
        try {
            return task.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        }
    }
}
