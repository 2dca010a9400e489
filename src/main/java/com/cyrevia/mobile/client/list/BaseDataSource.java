/*
 * Base for list data sources: it holds the item listeners and turns balanced attach and detach
 * calls into start and stop hooks for subclasses.
 */
package com.cyrevia.mobile.client.list;

import ru.pelraro.event.listener.EventListenerHandle;
import ru.pelraro.event.listener.ListenerSet;
import ru.pelraro.event.listener.ProxyListenerSet;

/**
 * Counts attaches, so onFirstAttach fires on 0 to 1 and onDetached on 1 to 0.
 */
public abstract class BaseDataSource<T> implements DataSource<T> {
    protected final ListenerSet<ItemListener<? super T>> listeners = new ProxyListenerSet<>(ItemListener.class);
    private int attachCount;

    @Override
    public EventListenerHandle addListener(ItemListener<? super T> listener) {
        return listeners.register(listener);
    }

    @Override
    public void attach() {
        if (++attachCount == 1) {
            onFirstAttach();
        }
    }

    @Override
    public void detach() {
        // Each detach must follow an attach: an unmatched detach leaves the count at -1, so the
        // next attach reaches 0 and onFirstAttach does not run.
        if (--attachCount == 0) {
            onDetached();
        }
    }

    protected void onFirstAttach() {
    }

    protected void onDetached() {
    }
}
