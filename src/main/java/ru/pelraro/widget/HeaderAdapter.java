/*
 * The wrapped adapter's data-set observer turns every change into notifyDataSetChanged, so all
 * rows rebind. Count and view types come from the wrapped adapter. onCreateViewHolder only makes
 * the row view, and onBindViewHolder fills it by passing it to getView as the convert view. Click
 * and long-click listeners are set on each bind and look up the position when they fire.
 */
package ru.pelraro.widget;

import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Shows a ListView-style BaseAdapter in a RecyclerView. Rows are made by the adapter's
 * ItemViewFactory when it has one, else by its getView, and are rebound through getView.
 */
public class HeaderAdapter<A extends BaseAdapter> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public interface ItemLongClickListener {
        boolean onItemLongClick(int position);
    }

    public final A adapter;
    OnItemClickListener onItemClickListener;
    ItemLongClickListener onItemLongClickListener;

    public HeaderAdapter(A adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetChanged();
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(ItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return adapter.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = adapter instanceof ItemViewFactory
                ? ((ItemViewFactory) adapter).createView(parent, viewType)
                : null;
        // A factory may return null; then, as for any adapter without a factory, a blank View is
        // used.
        return new RecyclerView.ViewHolder(view != null ? view : new View(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The view getView returns is dropped, so the wrapped adapter must fill the convert view
        // in place. The parent is null while the row is not attached.
        adapter.getView(position, holder.itemView, (ViewGroup) holder.itemView.getParent());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so a row moved since binding reports where
                // it is now, and a row being removed reports nothing.
                int at = holder.getAdapterPosition();
                if (onItemClickListener != null && at != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(at);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int at = holder.getAdapterPosition();
                // Without a listener or a position, the long click is not consumed, so the view's
                // default handling goes on.
                return onItemLongClickListener != null && at != RecyclerView.NO_POSITION
                        && onItemLongClickListener.onItemLongClick(at);
            }
        });
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (adapter instanceof ItemViewFactory) {
            ((ItemViewFactory) adapter).onRecycle(holder.itemView);
        }
    }
}
