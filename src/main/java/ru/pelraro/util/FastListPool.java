/*
 * A pool of raw FastArrayLists built on ObjectPool. create makes a fresh empty list, and
 * deactivate clears a list as it is returned. obtain and recycle, with their aliases acquire and
 * release, forward to get and put.
 */
package ru.pelraro.util;

import ru.pelraro.util.concurrency.ObjectPool;

/**
 * Reusable FastArrayLists for list building; a recycled list comes back empty.
 */
public final class FastListPool extends ObjectPool<FastArrayList> {
    public FastListPool() {
        super(16);
    }

    @Override
    public FastArrayList create() {
        return new FastArrayList();
    }

    @Override
    public void deactivate(FastArrayList list) {
        list.clear();
    }

    @SuppressWarnings("unchecked")
    public <T> FastArrayList<T> obtain() {
        // An unchecked cast: the pool holds raw lists, so the caller chooses T.
        return get();
    }

    public void recycle(FastArrayList list) {
        put(list);
    }

    /** The same as obtain, under the name the contact picker uses. */
    public <T> FastArrayList<T> acquire() {
        return obtain();
    }

    public void release(FastArrayList list) {
        recycle(list);
    }
}
