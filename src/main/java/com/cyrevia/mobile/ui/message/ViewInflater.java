/*
 * Caches one inflated view per layout id for a row, so rebinding the row reuses its views instead
 * of inflating new ones.
 */
package com.cyrevia.mobile.ui.message;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates each layout once per row and keeps the view, so a rebind reuses it. A kept view that
 * was removed from the row is added back.
 */
public final class ViewInflater {

    public final SparseArray<View> inflatedViews = new SparseArray<>();

    public View getOrInflate(ViewGroup parent, int layoutId) {
        // Views are keyed by layout resource id, so one layout maps to at most one view per
        // inflater.
        View view = inflatedViews.get(layoutId);
        if (view == null) {
            // The parent is passed only for layout params, with attachToRoot false. Attaching
            // happens in the step below.
            view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            inflatedViews.put(layoutId, view);
        }
        // A view with no parent is added back. A view still attached anywhere, even to another
        // parent, is returned as is.
        if (view.getParent() == null) {
            parent.addView(view);
        }
        return view;
    }
}
