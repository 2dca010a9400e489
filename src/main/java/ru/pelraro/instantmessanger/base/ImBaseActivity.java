/*
 * Lets a fragment act like a screen. A nonzero getTheme wraps the inflater's context so layouts
 * use that style, and finish closes the host activity.
 */
package ru.pelraro.instantmessanger.base;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

/**
 * Base of the app's screens that live as fragments in a host activity: a screen gives its theme
 * through getTheme, finishes by closing its host, and keeps its inner fragments in its own manager.
 */
public abstract class ImBaseActivity extends Fragment {
    /** The style resource the screen is drawn with; 0 keeps the host's theme. */
    public int getTheme() {
        return 0;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        int theme = getTheme();
        // cloneInContext keeps the inflater's factories but resolves attributes against the themed
        // context.
        return theme == 0 ? inflater : inflater.cloneInContext(new ContextThemeWrapper(inflater.getContext(), theme));
    }

    public FragmentManager getSupportFragmentManager() {
        // Returns the child manager, so fragments added through it are nested in this fragment and
        // follow its lifecycle.
        return getChildFragmentManager();
    }

    public void finish() {
        // Does nothing when the fragment is detached, because getActivity is then null.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
