/*
 * Runs one step of the sticker preload chain by passing the shared URL queue back to
 * Store.preloadFiles on whichever thread executes it.
 */
package ru.pelraro.instantmessanger.dao.persist.store;

import java.util.Queue;

final class PreloadRetryRunnable implements Runnable {
    private final Store store;
    private final Queue<String> stickers;

    PreloadRetryRunnable(Store store, Queue<String> stickers) {
        this.store = store;
        this.stickers = stickers;
    }

    @Override
    public void run() {
        store.preloadFiles(stickers);
    }
}
