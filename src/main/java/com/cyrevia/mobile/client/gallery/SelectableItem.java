/*
 * Wraps a DataItem with a selection slot, where -1 means not selected. Equality and hash use only
 * the item's id and uri; the constructor rejects a null uri so both can use it.
 */
package com.cyrevia.mobile.client.gallery;

public final class SelectableItem {
    
    private static final int NO_SELECTED_POSITION = -1;
    
    final DataItem item;
    int selectedPosition = NO_SELECTED_POSITION;
    
    public SelectableItem(DataItem dataItem) {
        this.item = dataItem;
        if (item.uri == null) throw new NullPointerException("uri shouldn't be null");
    }
    
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SelectableItem selectableItem = (SelectableItem) o;
        if (item.id != selectableItem.item.id) {
            return false;
        }
        // The id and uri must both match; a matching id alone is not enough.
        if (!item.uri.equals(selectableItem.item.uri)) {
            return false;
        }
        return true;
    }
    
    public final void setSelectedPosition(int position) {
        if (selectedPosition != position) {
            selectedPosition = position;
        }
    }
    
    @Override
    public final int hashCode() {
        int result = item.uri.hashCode();
        long id = item.id;
        // Combines uri hash and id like Long.hashCode, so items equal under equals get the same
        // hash.
        return (31 * result) + ((int) (id ^ (id >>> 32)));
    }
    
    public final boolean isSelected() {
        return selectedPosition != NO_SELECTED_POSITION;
    }
}
