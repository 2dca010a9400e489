/*
 * Refreshes the showcase packs from the store's short list with a blocking request and merges the
 * answer through applyShortList. On success it schedules itself again a day later. An IOException,
 * including a non-200 status, retries after five minutes; any other exception is reported and ends
 * the cycle.
 */
package ru.pelraro.instantmessanger.dao.persist.store;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import ru.pelraro.instantmessanger.scheduling.RetryScheduler;
import ru.pelraro.networking.store.StoreApi;
import ru.pelraro.util.DebugUtils;

final class StoreLoadRetry implements Runnable {
    private final StoreLoadTask task;

    StoreLoadRetry(StoreLoadTask storeLoadTask) {
        this.task = storeLoadTask;
    }

    @Override
    public void run() {
        try {
            ShortListAnswer result = (ShortListAnswer) StoreApi.getShortListRequest().getResponse().result;
            if (result.status != 200) {
                throw new IOException("Wrong status: 200");
            }
            task.store.applyShortList(result);
            RetryScheduler.getInstance().scheduleFor(Store.class, this, Store.DAY_MILLIS);
        } catch (IOException e) {
            RetryScheduler.getInstance().scheduleFor(Store.class, this, TimeUnit.MINUTES.toMillis(5));
        } catch (Exception e) {
            DebugUtils.handleException(e);
        }
    }
}
