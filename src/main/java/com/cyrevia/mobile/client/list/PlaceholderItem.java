/*
 * A value object that marks an empty grid cell by its index.
 */
package com.cyrevia.mobile.client.list;

/**
 * An empty grid cell; index is its place among the placeholders.
 */
public final class PlaceholderItem {
    public final int index;

    public PlaceholderItem(int index) {
        this.index = index;
    }
}
