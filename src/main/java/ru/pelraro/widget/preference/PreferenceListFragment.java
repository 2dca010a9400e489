/*
 * Shows a PreferenceScreen in a plain ListView it creates itself, using a PreferenceManager built
 * in onCreate through PreferenceManagerHelper. Binding needs both the screen and the list.
 * onActivityCreated binds at once when hasPreferences is set, and a message with what 1 on the
 * main-thread handler binds later. onDestroyView drops the list and removes any pending messages
 * of that kind.
 */
package ru.pelraro.widget.preference;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/** Shows a PreferenceScreen in a list inside a support fragment; message 1 binds the screen to the list. */
public class PreferenceListFragment extends Fragment {
    public PreferenceManager preferenceManager;
    public boolean hasPreferences;
    public boolean initialized;
    private ListView list;
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                bindPreferences();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceManager = PreferenceManagerHelper.newManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new ListView(inflater.getContext());
        list.setId(android.R.id.list);
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initialized = true;
        if (hasPreferences) {
            bindPreferences();
        }
    }

    @Override
    public void onDestroyView() {
        list = null;
        initialized = false;
        // Removing the queued binds means none of them runs after the view is gone.
        // bindPreferences also checks list for null.
        handler.removeMessages(1);
        super.onDestroyView();
    }

    private void bindPreferences() {
        PreferenceScreen screen = PreferenceManagerHelper.getPreferenceScreen(preferenceManager);
        // Does nothing while no screen has been returned by the manager or no list exists.
        if (screen != null && list != null) {
            screen.bind(list);
        }
    }
}
