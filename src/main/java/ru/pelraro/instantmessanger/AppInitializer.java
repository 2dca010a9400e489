/*
 * Lets a caller block until the storage thread has worked through everything queued before the
 * call, by submitting an empty task and waiting for it to run.
 */
package ru.pelraro.instantmessanger;

import java.util.concurrent.ExecutionException;

import ru.pelraro.util.concurrency.ThreadPool;

/** Lets components started by the system wait for the app's start-up. */
public final class AppInitializer {
    private AppInitializer() {
    }

    /**
     * Returns once the start-up work that App.onCreate queued on the storage thread has run: the
     * storage thread runs its tasks in order, so an empty task queued now runs after it.
     */
    public static void awaitStartup() throws InterruptedException {
        try {
            // get blocks the calling thread; if that thread is interrupted while waiting,
            // InterruptedException goes to the caller and the empty task stays queued.
            ThreadPool.getInstance().getStorageTasksThread().submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get();
        } catch (ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }
}
