/*
 * A no-op ItemListener, so subclasses override only the callback they need.
 */
package com.cyrevia.mobile.client.list;

public class ItemListenerAdapter<T> implements ItemListener<T> {
    @Override
    public void onAllItemsChanged() {
    }

    @Override
    public void onInvalidated() {
    }
}
