/*
 * Base for settings screens, with a helper that shows a list preference's chosen entry as its
 * summary.
 */
package ru.pelraro.instantmessanger.settings;

import android.preference.ListPreference;
import android.preference.Preference;

/** The settings screens' base under the name the screens use; a ListPreference's summary shows its entry. */
public abstract class BasePreferenceFragment extends BasePreferenceActivity {
    protected static void updateListSummary(Preference preference, Object value) {
        ListPreference list = (ListPreference) preference;
        // The value is compared as a string, so the Integer 2 matches "2". When nothing matches,
        // the summary is cleared.
        int index = list.findIndexOfValue(String.valueOf(value));
        list.setSummary(index >= 0 ? list.getEntries()[index] : null);
    }
}
