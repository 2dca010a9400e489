/*
 * Keeps an adapter and a row-click listener until the view exists, and hands each to the list
 * whichever order they arrive in. setAdapter and setOnItemClickListener may run before or after
 * onViewCreated. The later call passes the stored listener to the adapter and the stored adapter
 * to the list.
 */
package ru.pelraro.widget.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ru.pelraro.R;
import ru.pelraro.widget.HeaderAdapter;

/**
 * A fragment whose layout holds a RecyclerView with the id "list", fed by a HeaderAdapter.
 */
public class BaseListFragment extends Fragment {
    protected RecyclerView recyclerView;
    private HeaderAdapter adapter;
    private HeaderAdapter.OnItemClickListener onItemClickListener;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    public void setAdapter(HeaderAdapter adapter) {
        this.adapter = adapter;
        // Expects a non-null adapter. The stored listener, possibly null, is passed on so that a
        // listener set earlier still reaches it.
        adapter.setOnItemClickListener(onItemClickListener);
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    public void setOnItemClickListener(HeaderAdapter.OnItemClickListener listener) {
        onItemClickListener = listener;
        if (adapter != null) {
            adapter.setOnItemClickListener(listener);
        }
    }
}
