/*
 * Completes Store's startup load: when the persisted StoreData arrives, onLoaded installs it in
 * the store and schedules StoreLoadRetry with no delay, starting the short-list refresh cycle.
 */
package ru.pelraro.instantmessanger.dao.persist.store;

import ru.pelraro.instantmessanger.dao.LoadTask;
import ru.pelraro.instantmessanger.dao.persist.task.PersistentObject;
import ru.pelraro.instantmessanger.scheduling.RetryScheduler;

final class StoreLoadTask extends LoadTask {
    final Store store;

    StoreLoadTask(Store store, Class persisttype) {
        super(persisttype);
        this.store = store;
    }

    @Override
    protected final void onLoaded(PersistentObject data) {
        store.storeData = (Store.StoreData) data;
        StoreLoadRetry storeLoadRetryTask = new StoreLoadRetry(this);
        RetryScheduler.getInstance().scheduleFor(Store.class, storeLoadRetryTask, 0L);
    }
}
