/*
 * Wraps a data source with a visible flag and reports zero items while hidden. Clients register on
 * a local listener set, which receives the delegate's events through a broadcast registered on
 * first attach. hide and show send an invalidation only when the delegate has items, since an
 * empty delegate looks the same either way.
 */
package com.cyrevia.mobile.client.list;

import ru.pelraro.event.listener.EventListenerHandle;
import ru.pelraro.event.listener.ListenerSet;
import ru.pelraro.event.listener.ProxyListenerSet;

public class ToggleableDataSource<Item> extends DelegatingDataSource<Item> {
    private final ListenerSet<ItemListener<? super Item>> listeners = new ProxyListenerSet<>(ItemListener.class);
    private EventListenerHandle subscription;

    public ToggleableDataSource(DataSource<Item> dataSource) {
        super(dataSource);
    }

    @Override
    protected void onFirstAttach() {
        super.onFirstAttach();
        // super.addListener registers on the delegate. Clients that registered on the local set
        // before attach start getting events from here on.
        subscription = super.addListener(listeners.broadcast());
    }

    @Override
    public final EventListenerHandle addListener(ItemListener<? super Item> listener) {
        return listeners.register(listener);
    }

    private boolean visible = true;

    @Override
    public final int getItemCount() {
        // Only the count is hidden; getItem still forwards to the delegate.
        return visible ? super.getItemCount() : 0;
    }

    public final void hide() {
        if (visible) {
            visible = false;
            if (getDelegate().getItemCount() > 0) {
                listeners.broadcast().onInvalidated();
            }
        }
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        subscription.unregister();
    }

    public final void show() {
        if (!visible) {
            visible = true;
            if (getDelegate().getItemCount() > 0) {
                listeners.broadcast().onInvalidated();
            }
        }
    }
}
