/*
 * A vertical RecyclerView that keeps click and long-click listeners. Whenever a listener or the
 * adapter changes, it passes them to the adapter if that adapter is a HeaderAdapter. setAdapter
 * also moves dataObserver from the old adapter to the new one, so the observer follows whichever
 * adapter the list shows.
 */
package ru.pelraro.widget.list;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import ru.pelraro.widget.HeaderAdapter;

/**
 * A vertical list that hands its row click and long-click listeners to its HeaderAdapter, and
 * tells an observer of every change of the adapter's rows.
 */
public class ListRecyclerView extends RecyclerView {
    private HeaderAdapter.ItemClickListener itemClickListener;
    private HeaderAdapter.ItemLongClickListener itemLongClickListener;
    /**
     * Package-visible so that a fragment in this package can set it. It is registered only by a
     * later setAdapter call.
     */
    AdapterDataObserver dataObserver;

    public ListRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }

    public void setOnItemClickListener(HeaderAdapter.ItemClickListener listener) {
        itemClickListener = listener;
        applyListeners();
    }

    public void setOnItemLongClickListener(HeaderAdapter.ItemLongClickListener listener) {
        itemLongClickListener = listener;
        applyListeners();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregistering happens before super.setAdapter, while getAdapter still returns the old
        // adapter, so the replaced adapter stops reporting changes.
        if (getAdapter() != null && dataObserver != null) {
            getAdapter().unregisterAdapterDataObserver(dataObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null && dataObserver != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        applyListeners();
    }

    private void applyListeners() {
        if (getAdapter() instanceof HeaderAdapter) {
            HeaderAdapter<?> adapter = (HeaderAdapter<?>) getAdapter();
            final HeaderAdapter.ItemClickListener click = itemClickListener;
            // The ItemClickListener is wrapped in an OnItemClickListener that forwards the
            // position. A null listener clears the adapter's listener instead of being wrapped.
            adapter.setOnItemClickListener(click == null ? null : new HeaderAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    click.onItemClick(position);
                }
            });
            adapter.setOnItemLongClickListener(itemLongClickListener);
        }
    }
}
