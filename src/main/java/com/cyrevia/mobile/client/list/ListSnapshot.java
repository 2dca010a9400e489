/*
 * A private copy of the last delivered list that outlives the pooled original.
 */
package com.cyrevia.mobile.client.list;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.util.FastArrayList;

/**
 * The last delivered list. set copies, because the given list goes back to the pool.
 */
public final class ListSnapshot<Item> {
    final List<Item> items = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public void set(FastArrayList list) {
        items.clear();
        // Copies entries 0 to list.size - 1; because the cast is unchecked, a wrong item type
        // fails only where an item is later used as Item.
        for (int i = 0; i < list.size; i++) {
            items.add((Item) list.get(i));
        }
    }
}
