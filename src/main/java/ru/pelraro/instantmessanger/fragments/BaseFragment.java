/*
 * Base fragment that caches its host as a ContactHostActivity for the time it is attached, and
 * clears the cache when it detaches.
 */
package ru.pelraro.instantmessanger.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;

import ru.pelraro.instantmessanger.ui.base.ContactHostActivity;

/**
 * A fragment of the app's screens; hostActivity is its activity while attached to one.
 */
public class BaseFragment extends Fragment {
    public ContactHostActivity hostActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host of any other type leaves hostActivity null, so subclasses must check it before
        // use.
        hostActivity = context instanceof ContactHostActivity ? (ContactHostActivity) context : null;
    }

    @Override
    public void onDetach() {
        // Cleared before super.onDetach so no reference to the old activity outlives the
        // attachment.
        hostActivity = null;
        super.onDetach();
    }
}
