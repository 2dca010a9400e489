/*
 * A list fragment that shows either its content container or an empty view, depending on whether
 * the list's adapter has rows. It also keeps event subscriptions that are dropped in onStop.
 * onViewCreated gives the list an observer whose onChanged re-runs updateEmptyView, and
 * setEmptyView re-runs it too. Subscriptions relays ContactChangedEvents from the app bus to
 * listeners, and unregisterAll removes every relay.
 */
package ru.pelraro.widget.list;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.R;
import ru.pelraro.data.access.DatabaseGuard;
import ru.pelraro.event.listener.EventListenerHandle;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.event.ContactChangedEvent;
import ru.pelraro.instantmessanger.fragments.BaseFragment;
import ru.pelraro.toolkit.bus.listener.ContactChangeListener;
import ru.pelraro.toolkit.events.bus.EventBus;
import ru.pelraro.util.AppUtils;

/**
 * A list screen: its layout holds the list (id "list") inside a container (id "content"). The
 * container shows while the list has rows; while it has none, the view given to setEmptyView
 * shows instead (which may be the container itself).
 */
public class SearchableListFragment extends BaseFragment {
    protected ListRecyclerView recyclerView;
    /** The same list as recyclerView. */
    protected ListRecyclerView listView;
    /** Listeners kept from onStart to onStop. */
    protected final Subscriptions subscriptions = new Subscriptions();
    private View content;
    private ViewGroup emptyView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        content = view.findViewById(R.id.content);
        recyclerView = view.findViewById(R.id.list);
        listView = recyclerView;
        // The observer is set here, before any adapter is given, because ListRecyclerView
        // registers it only inside setAdapter. Only onChanged is overridden, so item-range
        // notifications do not re-run updateEmptyView.
        recyclerView.dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateEmptyView();
            }
        };
    }

    @Override
    public void onStop() {
        subscriptions.unregisterAll();
        super.onStop();
    }

    public boolean shouldShowSearch() {
        return false;
    }

    public void setEmptyView(ViewGroup view) {
        emptyView = view;
        updateEmptyView();
    }

    void updateEmptyView() {
        RecyclerView.Adapter adapter = recyclerView == null ? null : recyclerView.getAdapter();
        // With rows, the container shows and a separate empty view hides. With no adapter or zero
        // rows, the empty view shows and the container hides, unless the container is the empty
        // view itself. If no empty view was set, nothing changes while the list is empty.
        if (adapter != null && adapter.getItemCount() > 0) {
            AppUtils.setVisible(content, true);
            if (emptyView != null && emptyView != content) {
                AppUtils.setVisible(emptyView, false);
            }
        } else if (emptyView != null) {
            AppUtils.setVisible(emptyView, true);
            if (emptyView != content) {
                AppUtils.setVisible(content, false);
            }
        }
    }

    public void finish() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public static final class Subscriptions {
        private final List<EventListenerHandle> handles = new ArrayList<>();

        public Subscriptions whileStarted() {
            return this;
        }

        public void add(EventListenerHandle handle) {
            handles.add(handle);
        }

        /** Hands ContactChangedEvents from the app's event bus to the listener on the UI thread. */
        public void register(final ContactChangeListener listener) {
            final EventBus.Listener relay = new EventBus.Listener() {
                @Override
                public void onEvent(final Object event) {
                    if (event instanceof ContactChangedEvent) {
                        // The listener is called through DatabaseGuard.runOnUi and never directly
                        // from the bus's call. Events of other types are dropped.
                        DatabaseGuard.runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                listener.onEvent(event);
                            }
                        });
                    }
                }
            };
            App.getEventBus().register(relay);
            // The handle keeps the relay object because unregister needs the same instance that
            // was registered.
            add(new EventListenerHandle() {
                @Override
                public void unregister() {
                    App.getEventBus().unregister(relay);
                }
            });
        }

        void unregisterAll() {
            for (EventListenerHandle handle : handles) {
                handle.unregister();
            }
            // Clearing after the loop means that a second unregisterAll, as on a later onStop,
            // does nothing.
            handles.clear();
        }
    }
}
