/*
 * Loads a list in the background and publishes it into a ListSnapshot for subclasses, which fill
 * the raw items and react in onDataChanged. start enables loading, and setFilter and invalidate
 * trigger reloads. fillData runs on the calling thread and filtering on the executor. The result
 * is applied inside a DatabaseGuard post, where the loading and reloadPending flags fold requests
 * made during a load into one follow-up load. A null filter means nothing is loaded.
 */
package com.cyrevia.mobile.client.list;

import com.google.common.base.Predicate;

import java.util.concurrent.Executor;

import ru.pelraro.components.AppComponents;
import ru.pelraro.data.access.DatabaseGuard;
import ru.pelraro.util.FastArrayList;

abstract class AsyncListLoader<Item> {

    final ListSnapshot<Item> result = new ListSnapshot<>();
    private final Executor executor;
    /**
     * loaded is true once result holds data for a non-null filter. started is set by start, and
     * until then invalidate does nothing.
     */
    boolean loaded, started;
    /**
     * loading is true while a request is in flight; reloadPending records that invalidate was
     * called during it.
     */
    private boolean loading, reloadPending;
    Predicate<? super Item> filter;

    public AsyncListLoader(Executor executor) {
        this.executor = executor;
    }

    private void requestData() {
        // The pooled list goes back to the pool in every branch of the delivery runnable.
        final FastArrayList list = AppComponents.listPool.obtain();
        fillData(list);

        // The filter is captured for the executor, while the delivery check reads the field as it
        // is then.
        final Predicate<? super Item> currentFilter = filter;

        // filter on the executor, then deliver the result through DatabaseGuard
        executor.execute(new Runnable() {
            @Override
            public void run() {
                list.filter(currentFilter, null);
                DatabaseGuard.post(new Runnable() {
                    @Override
                    public void run() {
                        // The filter was cleared meanwhile: the result is dropped and the
                        // unloaded state stands.
                        if (filter == null) {
                            loading = reloadPending = false;
                            AppComponents.listPool.recycle(list);
                            return;
                        }
                        // A pending reload discards this result and starts a new request while
                        // loading stays true. Example: three invalidate calls during one load lead
                        // to exactly one extra load.
                        if (reloadPending) {
                            reloadPending = false;
                            AppComponents.listPool.recycle(list);
                            requestData();
                            return;
                        }

                        loading = false;
                        result.set(list);
                        loaded = true;
                        onDataChanged();

                        AppComponents.listPool.recycle(list);
                    }
                });
            }
        });
    }

    /**
     * Fills the list with unfiltered items; the filter is applied on the executor.
     *
     * @param list collection to fill with unfiltered items
     */
    protected abstract void fillData(FastArrayList<Item> list);

    protected abstract void onDataChanged();

    public final void setFilter(Predicate<? super Item> filter) {
        // Only reference equality is checked, so an equal but distinct predicate still triggers a
        // reload.
        if (this.filter == filter) return;
        this.filter = filter;
        invalidate();
    }

    public final void start() {
        started = true;
        invalidate();
    }

    public final void invalidate() {
        if (!started) return;

        // A null filter marks the data unloaded and notifies at once. The snapshot itself is left
        // unchanged.
        if (filter == null) {
            loaded = false;
            onDataChanged();
            return;
        }

        // During a load, the request is only recorded; the in-flight delivery starts the reload.
        if (loading) {
            reloadPending = true;
            return;
        }

        loading = true;
        requestData();
    }
}
