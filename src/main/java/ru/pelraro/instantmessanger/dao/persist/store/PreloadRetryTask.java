/*
 * Sends a preload retry back to Store's scheduler: when run, from any thread, it queues a
 * PreloadRetryRunnable with the same store and URL queue there.
 */
package ru.pelraro.instantmessanger.dao.persist.store;

import java.util.Queue;

final class PreloadRetryTask implements Runnable {
    private final Store store;
    private final Queue<String> stickers;

    PreloadRetryTask(Store store, Queue<String> stickers) {
        this.store = store;
        this.stickers = stickers;
    }

    @Override
    public void run() {
        store.scheduler.execute(new PreloadRetryRunnable(store, stickers));
    }
}
