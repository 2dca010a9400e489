/*
 * Shows a toolbar above a preference list fragment and lets subclasses fill that list from a
 * resource. onCreateView builds the toolbar. It then either creates and synchronously commits a
 * new PreferenceListFragment or, after a state restore, finds the existing one by its container
 * id. The first onStart of each instance then calls the subclass's loadPreferences. The helpers
 * addPreferencesFromResource, findPreference and getPreferenceScreen all go through that
 * fragment's preferenceManager, so they depend on onCreateView having run first.
 */
package ru.pelraro.instantmessanger.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.base.ImBaseActivity;
import ru.pelraro.util.AppUtils;
import ru.pelraro.util.DeviceUtils;
import ru.pelraro.util.ShadowOutlineProvider;
import ru.pelraro.util.ThemeUtils;
import ru.pelraro.widget.preference.PreferenceListFragment;
import ru.pelraro.widget.preference.PreferenceManagerHelper;

public abstract class BasePreferenceActivity extends ImBaseActivity {
    /**
     * Assigned only in onCreateView; the helpers below dereference it without a null check.
     */
    protected PreferenceListFragment preferenceFragment;

    /**
     * Starts true on every instance, restored or not, and is cleared before the call so later
     * onStart calls do not load again.
     */
    private boolean preferencesPending = true;
    private Toolbar toolbar;

    /**
     * Called once from onStart, after the fragment has been committed; subclasses add and wire
     * their preferences here.
     */
    protected abstract void loadPreferences();

    protected final void addPreferencesFromResource(int resId) {
        PreferenceListFragment fragment = this.preferenceFragment;
        // Throws rather than inflating when the fragment has not yet set up its manager.
        if (fragment.preferenceManager == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }
        // Passes the current screen as the root to inflate into.
        PreferenceScreen screen = PreferenceManagerHelper.inflateFromResource(fragment.preferenceManager, fragment.getActivity(), resId, PreferenceManagerHelper.getPreferenceScreen(fragment.preferenceManager));
        // A false result skips flagging the fragment and queuing a bind.
        if (!PreferenceManagerHelper.setPreferences(fragment.preferenceManager, screen)) {
            return;
        }
        if (screen != null) {
            fragment.hasPreferences = true;
            // Bind the preferences once, unless a bind is already queued
            if (fragment.initialized && !fragment.handler.hasMessages(1)) {
                fragment.handler.obtainMessage(1).sendToTarget();
            }
        }
    }

    protected final Preference findPreference(CharSequence key) {
        PreferenceListFragment fragment = this.preferenceFragment;
        // Unlike addPreferencesFromResource, a manager that is not ready yields null instead of an
        // exception.
        if (fragment.preferenceManager == null) {
            return null;
        }
        return fragment.preferenceManager.findPreference(key);
    }

    protected final PreferenceScreen getPreferenceScreen() {
        return PreferenceManagerHelper.getPreferenceScreen(this.preferenceFragment.preferenceManager);
    }

    @Override
    public final int getTheme() {
        // Only the exact string "dark" counts as dark. Tablet landscape is checked first, so a
        // dark phone layout lands in the third branch.
        boolean dark = App.getPreferences().getUiTheme().equals("dark");
        if (AppUtils.isTabletLandscape(App.getInstance())) {
            if (dark) {
                return 2131493018;
            }
            return 2131493019;
        } else if (dark) {
            return 2131493017;
        } else {
            return 2131493016;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2130968789, container, false);
        this.toolbar = view.findViewById(2131820817);
        this.toolbar.setBackgroundColor(ThemeUtils.resolveColor(getContext(), 2130772104, 2131689619));
        // The navigation button closes this screen.
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                BasePreferenceActivity.this.finish();
            }
        });
        // setOutlineProvider exists only from Lollipop, so older devices get no outline provider.
        if (DeviceUtils.hasLollipop()) {
            this.toolbar.setOutlineProvider(new ShadowOutlineProvider());
        }
        // After a restore the framework has already re-added the old fragment, so it is looked up
        // rather than created and added a second time.
        if (savedInstanceState == null) {
            this.preferencesPending = true;
            this.preferenceFragment = new PreferenceListFragment();
        } else {
            this.preferenceFragment = (PreferenceListFragment) getSupportFragmentManager().findFragmentById(2131820816);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(2131820816, this.preferenceFragment).commit();
            // Runs the add now instead of on a later pass, so the fragment is attached by the time
            // onStart calls loadPreferences.
            getSupportFragmentManager().executePendingTransactions();
        }
        return view;
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (this.preferencesPending) {
            this.preferencesPending = false;
            loadPreferences();
        }
    }

    /**
     * Needs toolbar set by onCreateView; subclasses call it from loadPreferences during onStart.
     */
    public final void setTitle(int resId) {
        this.toolbar.setTitle(resId);
    }
}
