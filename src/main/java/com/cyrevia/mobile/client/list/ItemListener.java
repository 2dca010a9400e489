/*
 * Callbacks for data source changes: the whole list changed, or it was invalidated.
 */
package com.cyrevia.mobile.client.list;

/**
 * Told when a data source's items change.
 */
public interface ItemListener<T> {
    void onAllItemsChanged();

    void onInvalidated();
}
