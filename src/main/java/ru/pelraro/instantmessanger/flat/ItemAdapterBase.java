/*
 * Adapts a list of ListItems for list views and, through ItemViewFactory, builds row views by
 * type. setItems copies the pooled FastArrayList and shows every item. The Filter built by
 * getFilter computes a subset on Android's filter worker thread and swaps it in on the UI thread.
 * Two lists are kept: items is the full set the filter reads, and shown is what getCount and
 * getItemAt serve. createView turns a view type back into an ItemType by ordinal and asks it for a
 * holder.
 */
package ru.pelraro.instantmessanger.flat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.util.FastArrayList;
import ru.pelraro.widget.ItemViewFactory;

/**
 * A list adapter over ListItems with a name filter: a non-empty filter text keeps only the
 * contacts whose name contains it. As with ArrayAdapter, a result with rows notifies a change and
 * one without rows an invalidation. Rows are made by the item types.
 */
public abstract class ItemAdapterBase<T extends ListItem> extends BaseAdapter implements Filterable, ItemViewFactory {
    protected final Context context;
    /**
     * This is volatile because performFiltering reads it on the filter's worker thread while
     * setItems replaces it on the UI thread.
     */
    private volatile List<T> items = Collections.emptyList();
    /**
     * Only touched on the UI thread: by setItems, the getters and publishResults.
     */
    private List<T> shown = Collections.emptyList();
    private Filter filter;

    public ItemAdapterBase(Context context) {
        this.context = context;
    }

    /** Copies the items (the list may go back to its pool) and shows all of them. */
    @SuppressWarnings("unchecked")
    public void setItems(FastArrayList<? extends T> list) {
        // Only the first list.size slots of elements are copied. The unchecked cast is safe
        // because the list's element type extends T.
        List<T> copy = new ArrayList<>(list.size);
        for (int i = 0; i < list.size; i++) {
            copy.add((T) list.elements[i]);
        }
        items = copy;
        // Setting shown to the whole list drops any filter currently in effect, until the filter
        // runs again.
        shown = copy;
        notifyDataSetChanged();
    }

    public T getItemAt(int position) {
        return shown.get(position);
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // This returns the position, not the item's getId, so an id follows the slot and changes
        // when filtering or setItems moves items around.
        return position;
    }

    /** Ties the row view to the position it shows. */
    protected void bindPosition(ListItem.Holder holder, int position) {
        // A keyed tag is used so the plain tag, which holds the holder, is left alone.
        holder.getView().setTag(R.id.list_position, position);
    }

    @Override
    public View createView(ViewGroup parent, int viewType) {
        // viewType is an ItemType ordinal. For example, 2 gives ContactListSeparator, which makes
        // a HeaderItem.Holder. A number outside the enum throws ArrayIndexOutOfBoundsException.
        View view = ItemType.values()[viewType].createHolder(context, parent).getView();
        // RecyclerView.LayoutParams are set so the row fills the width and wraps its height.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    public void onRecycle(View view) {
    }

    @Override
    public Filter getFilter() {
        // The filter is created once and reused, so queued filter requests run one after another
        // on the same Filter.
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<T> all = items;
                    List<T> kept = all;
                    // A null or empty constraint keeps the full list object itself, with no copy
                    // made.
                    if (!TextUtils.isEmpty(constraint)) {
                        // Both sides are lowercased in the default locale. For example, "An"
                        // becomes "an" and matches "Anna" and "Ivan", but not "Bob".
                        String query = constraint.toString().toLowerCase(Locale.getDefault());
                        kept = new ArrayList<>();
                        for (T item : all) {
                            IMContact contact = item.getContact();
                            // Rows without a contact and contacts without a name never match a
                            // non-empty query.
                            if (contact != null && contact.getName() != null
                                    && contact.getName().toLowerCase(Locale.getDefault()).contains(query)) {
                                kept.add(item);
                            }
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = kept;
                    results.count = kept.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // The unchecked cast holds because performFiltering always stores a List<T> in
                    // values.
                    shown = (List<T>) results.values;
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
        }
        return filter;
    }
}
