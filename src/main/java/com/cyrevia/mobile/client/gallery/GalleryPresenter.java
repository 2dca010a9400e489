/*
 * Selection state for the picker: each selected item holds its 0-based place in selected, and
 * toggle keeps those places contiguous.
 */
package com.cyrevia.mobile.client.gallery;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the gallery's selection: items in the order they were picked, at most maxGalleryPhoto of
 * them when the activity sets a limit.
 */
public final class GalleryPresenter {

    private final GalleryActivity activity;
    final List<SelectableItem> selected = new ArrayList<>();

    public GalleryPresenter(GalleryActivity activity) {
        this.activity = activity;
    }

    /** Selects an unselected item or unselects a selected one; returns whether it is selected. */
    boolean toggle(SelectableItem item) {
        if (item.isSelected()) {
            selected.remove(item);
            item.setSelectedPosition(-1);
            // Renumbers the rest to close the gap: with A at 0, B at 1 and C at 2, unselecting B
            // leaves A at 0 and C at 1.
            for (int i = 0; i < selected.size(); i++) {
                selected.get(i).setSelectedPosition(i);
            }
            return false;
        }
        // A limit of 0 or less means no limit; with 3 allowed and 3 picked, a fourth item is
        // refused and stays unselected.
        if (activity.maxGalleryPhoto > 0 && selected.size() >= activity.maxGalleryPhoto) {
            return false;
        }
        item.setSelectedPosition(selected.size());
        selected.add(item);
        return true;
    }
}
