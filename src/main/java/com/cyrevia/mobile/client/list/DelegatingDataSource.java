/*
 * DataSource that forwards item access, listener registration and attach or detach to a wrapped
 * source through getDelegate, which subclasses may override. It counts attaches so subclasses get
 * onFirstAttach when the count goes from zero to one, and onDetached when it falls back to zero.
 */
package com.cyrevia.mobile.client.list;

import android.support.annotation.CallSuper;

import ru.pelraro.event.listener.EventListenerHandle;
import ru.pelraro.util.FastArrayList;

public class DelegatingDataSource<Item> implements DataSource<Item> {

    private final DataSource<Item> delegate;

    @Override
    public final void copyItemsTo(FastArrayList<? super Item> fastArrayList) {
        getDelegate().copyItemsTo(fastArrayList);
    }

    public DelegatingDataSource(DataSource<Item> delegate) {
        this.delegate = delegate;
    }

    @Override
    public int getItemCount() {
        return getDelegate().getItemCount();
    }

    @Override
    public final Item getItem(int position) {
        return getDelegate().getItem(position);
    }

    @Override
    public EventListenerHandle addListener(ItemListener<? super Item> listener) {
        return getDelegate().addListener(listener);
    }

    private int attachCount;

    @Override
    public void attach() {
        // The hook runs before the delegate's attach. Example: two attaches fire onFirstAttach
        // once but attach the delegate twice.
        ++attachCount;
        if (attachCount == 1) {
            onFirstAttach();
        }
        getDelegate().attach();
    }

    /**
     * Callback for tracking first attach event
     */
    @CallSuper
    protected void onFirstAttach() {}

    protected DataSource<Item> getDelegate() {
        return delegate;
    }

    @Override
    public void detach() {
        // onDetached runs before the delegate's detach, and only when the count reaches exactly
        // zero.
        --attachCount;
        if (attachCount == 0) {
            onDetached();
        }
        getDelegate().detach();
    }

    /**
     * Callback for tracking detached event
     */
    @CallSuper
    protected void onDetached() {}
}
