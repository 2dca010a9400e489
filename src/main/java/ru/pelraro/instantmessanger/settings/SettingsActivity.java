/*
 * Picks the settings theme, then places the general settings fragment in a frame made in code.
 */
package ru.pelraro.instantmessanger.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.R;

/** Hosts the general settings screen. */
public class SettingsActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screens' own theme colours the toolbar; recreate() after a theme change applies the new one.
        setTheme("dark".equals(App.getPreferences().getUiTheme()) ? R.style.Theme_Settings_Dark : R.style.Theme_Settings_Light);
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        // The id lets the fragment transaction, and any later restore, find the container.
        root.setId(android.R.id.widget_frame);
        setContentView(root);
        // After recreation the fragment manager restores the fragment by itself; adding it again
        // would show two.
        if (savedInstanceState == null) {
            // commitNow adds the fragment before onCreate returns.
            getSupportFragmentManager().beginTransaction().add(android.R.id.widget_frame, new GeneralPreferenceFragment()).commitNow();
        }
    }
}
