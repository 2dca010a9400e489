/*
 * Shows a SoundListPreference dialog inside a plain activity, with two entries whose values are
 * "a" and "b". It taps the second item, presses the positive button and compares the listener's
 * log with a change followed by a confirmation of "b". The preference is placed on a
 * PreferenceScreen first because performClick takes the screen it belongs to.
 */
package ru.pelraro.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The sound picker's dialog: a tap reports the choice, OK confirms it and nothing else. */
@RunWith(RobolectricTestRunner.class)
public class SoundListPreferenceTest {
    @Test
    public void okConfirmsTheTappedSoundWithoutACancel() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final List<String> calls = new ArrayList<>();
        SoundListPreference pref = new SoundListPreference(activity);
        pref.setKey("sound");
        pref.setEntries(new CharSequence[]{"A", "B"});
        pref.setEntryValues(new CharSequence[]{"a", "b"});
        // Each listener method appends a tagged entry, so both the order of events and any stray
        // cancel show up in the final string.
        pref.listener = new SoundListPreference.SelectionListener() {
            public void onCancel() { calls.add("cancel"); }
            public void onSelectionChanged(String value) { calls.add("changed " + value); }
            public void onSelectionConfirmed(String value) { calls.add("confirmed " + value); }
        };
        PreferenceScreen screen = new PreferenceManager(activity, 0).createPreferenceScreen(activity);
        screen.addPreference(pref);
        pref.performClick(screen);
        AlertDialog dialog = (AlertDialog) pref.getDialog();
        // Index 1 is entry "B", whose value is "b".
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any posted callbacks, including one a dismiss might report
        // as a cancel, before the log is checked.
        ShadowLooper.idleMainLooper();
        assertEquals("[changed b, confirmed b]", calls.toString());
    }
}
