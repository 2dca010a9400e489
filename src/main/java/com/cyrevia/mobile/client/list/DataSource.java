/*
 * The contract for one list section: items are read by count and position or copied in bulk,
 * listeners register through a handle, and attach and detach bracket its use.
 */
package com.cyrevia.mobile.client.list;

import ru.pelraro.event.listener.EventListenerHandle;
import ru.pelraro.util.FastArrayList;

/**
 * A section of list items that list screens copy into their adapter lists.
 */
public interface DataSource<Item> {
    void copyItemsTo(FastArrayList<? super Item> list);

    int getItemCount();

    Item getItem(int position);

    EventListenerHandle addListener(ItemListener<? super Item> listener);

    void attach();

    void detach();
}
