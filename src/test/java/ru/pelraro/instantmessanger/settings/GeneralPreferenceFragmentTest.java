/*
 * Opens the settings activity under Robolectric and checks its general preference screen. It
 * covers which account entries appear for a profile with a phone, how the theme list shows and
 * stores a choice, and that an unknown stored theme does not stop the screen from opening. Each
 * test registers a profile first, since the screen's entries follow the current account.
 */
package ru.pelraro.instantmessanger.settings;

import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import ru.pelraro.components.AppComponents;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.icq.ICQProfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The general settings screen in its host activity. */
@RunWith(RobolectricTestRunner.class)
public class GeneralPreferenceFragmentTest {
    @Test
    public void themeChoiceIsStoredAndEntriesFollowTheAccount() {
        ICQProfile profile = new ICQProfile("100", "me");
        profile.info.phone = "+15550100";
        AppComponents.profiles.updateProfile(profile);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        GeneralPreferenceFragment screen = (GeneralPreferenceFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        assertEquals(0x7f0c0098, screen.getTheme());
        // With a phone set on the profile, the attach-phone entry is absent and the
        // replace-account entry is shown.
        assertNull(screen.findPreference("preference_attach_phone"));
        assertNotNull(screen.findPreference("preference_replace_account"));
        ListPreference theme = (ListPreference) screen.findPreference("prefs_ui_theme");
        assertEquals("Light", theme.getSummary());
        // The change listener is invoked directly, as a user change would trigger it, and the
        // value is set on the list. Idling the main looper then runs any work these steps posted
        // before the stored theme and screen theme are read back.
        theme.getOnPreferenceChangeListener().onPreferenceChange(theme, "dark");
        theme.setValue("dark");
        ShadowLooper.idleMainLooper();
        assertEquals("dark", App.getPreferences().getUiTheme());
        assertEquals(0x7f0c0099, screen.getTheme());
    }

    @Test
    public void aStoredThemeOutsideTheListStillOpensTheScreen() {
        AppComponents.profiles.updateProfile(new ICQProfile("100", "me"));
        App.getPreferences().edit().putString("prefs_ui_theme", "blue").commit();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        GeneralPreferenceFragment screen = (GeneralPreferenceFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // "blue" is not among the list's values, so no entry matches and the summary is null
        // rather than the screen failing to open.
        assertNull(screen.findPreference("prefs_ui_theme").getSummary());
    }
}
