/*
 * Holds a list and a decoration and adds the decoration to the list when run. Each run makes one
 * more addItemDecoration call with the same decoration.
 */
package ru.pelraro.widget.list;

import android.support.v7.widget.RecyclerView;

/**
 * Adds the divider decoration to the list when run (posted, so the list is laid out first).
 */
public class DividerDecorationTask implements Runnable {
    private final RecyclerView recyclerView;
    private final RecyclerView.ItemDecoration decoration;

    public DividerDecorationTask(RecyclerView recyclerView, RecyclerView.ItemDecoration decoration) {
        this.recyclerView = recyclerView;
        this.decoration = decoration;
    }

    @Override
    public void run() {
        recyclerView.addItemDecoration(decoration);
    }
}
