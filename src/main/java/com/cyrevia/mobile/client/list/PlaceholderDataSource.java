/*
 * Supplies filler items so a grid of columnCount columns ends on a full row. It subscribes to the
 * source on first attach and rebuilds its placeholders from the source's item count after each
 * source invalidation. Each item is a PlaceholderItem whose id is its 0-based index and whose view
 * type is always 0.
 */
package com.cyrevia.mobile.client.list;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.event.listener.EventListenerHandle;
import ru.pelraro.util.FastArrayList;

public final class PlaceholderDataSource<T> extends BaseDataSource implements ListSource {

    private List<PlaceholderItem> items = new ArrayList<>();
    private final BaseDataSource<T> source;
    private int columnCount;
    private EventListenerHandle subscription;

    public PlaceholderDataSource(@NonNull BaseDataSource<T> source, int columnCount) {
        this.source = source;
        this.columnCount = columnCount;
        rebuildPlaceholders();
    }

    @Override
    protected final void onFirstAttach() {
        super.onFirstAttach();
        // Only invalidations trigger a rebuild; onAllItemsChanged does nothing.
        subscription = source.addListener(new ItemListenerAdapter<T>() {
            @Override
            public void onAllItemsChanged() {
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
                rebuildPlaceholders();
            }
        });
    }

    // fills the last row up to columnCount
    final void rebuildPlaceholders() {
        // Example: 7 source items in 3 columns give missed 1, so 2 placeholders with indices 0 and
        // 1 are added; 6 items give none. A columnCount of 0 throws ArithmeticException here.
        int missed = source.getItemCount() % columnCount;
        items.clear();
        if (missed != 0) {
            for (int i = 0; i < columnCount - missed; ++i) {
                items.add(new PlaceholderItem(i));
            }
        }
    }


    @Override
    public final void copyItemsTo(FastArrayList list) {
        // Placeholders are appended after the items already copied, filling the last row.
        list.addAllItems(items);
    }

    @Override
    public final long getItemId(Object item) {
        // Ids are the placeholder indexes, so the same ids 0 to columnCount-2 recur after each
        // rebuild.
        return ((PlaceholderItem) item).index;
    }

    @Override
    public final int getItemViewType(Object item) {
        return 0;
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    protected final void onDetached() {
        // The null check lets detach run when no subscription exists. Resetting it lets the next
        // first attach subscribe again.
        if (subscription != null) {
            subscription.unregister();
            subscription = null;
        }
        super.onDetached();
    }
}
