/*
 * Gives a list adapter each item's stable id and view type.
 */
package com.cyrevia.mobile.client.list;

public interface ItemsProvider<Item> {
    long getItemId(Item item);

    int getItemViewType(Item item);
}
