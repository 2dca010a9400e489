/*
 * Asks the user to rate a call and stores the answers in the private preferences file
 * "CallRating". showRating first records which contact the call was with, then shows a five-item
 * dialog on the activity in front, and stores the chosen value when the user taps one. Prefs and
 * Editor are thin subclasses of the AndroidAnnotations helpers whose overrides only expose int and
 * string fields by key, and every write goes through a new Editor.
 */
package com.cyrevia.mobile.controller.rating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.R;

/**
 * Asks the user to rate calls. Keeps the call counter that decides when to ask, the contact of the
 * call last asked about, and the last rating given.
 */
public class CallRatingController {
    /**
     * Set only inside the synchronized getInstance, so creation and reads share the class lock.
     */
    private static CallRatingController instance;

    public final Prefs prefs;

    private CallRatingController(Context context) {
        // The same preferences file is opened for the process's lifetime because the one
        // controller holds it.
        prefs = new Prefs(context.getSharedPreferences("CallRating", Context.MODE_PRIVATE));
    }

    public static synchronized CallRatingController getInstance(Context context) {
        if (instance == null) {
            // Built from the application context, so the singleton keeps no activity alive.
            instance = new CallRatingController(context.getApplicationContext());
        }
        return instance;
    }

    /** Asks for a 1 to 5 rating of the call with the contact on the screen in front, if any. */
    public static void showRating(String contactId) {
        final Prefs prefs = getInstance(App.getInstance()).prefs;
        // The contact is stored before the activity check, so it is kept even when no dialog can
        // be shown.
        prefs.edit().stringField("ratingContact").put(contactId).apply();
        Activity activity = App.getInstance().currentActivity;
        // There is no dialog without a live activity in front, because a dialog cannot be shown on
        // a missing or closing activity. The call is simply not rated.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.voip_rate_call)
                .setItems(new CharSequence[]{"1", "2", "3", "4", "5"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The index of the tapped item starts at 0, so tapping "3" gives which = 2
                        // and stores 3, and stored ratings run from 1 to 5. apply() writes in the
                        // background and returns at once.
                        prefs.edit().intField("lastRating").put(which + 1).apply();
                    }
                })
                .show();
    }

    /**
     * The helper over the "CallRating" file; its only added surface is public access to int fields
     * and a fresh Editor per edit() call.
     */
    public static final class Prefs extends SharedPreferencesHelper {
        Prefs(SharedPreferences preferences) {
            super(preferences);
        }

        @Override
        public IntPrefField intField(String key, int defaultValue) {
            return super.intField(key, defaultValue);
        }

        /**
         * Each call starts a separate batch of changes, and nothing is written until apply() or
         * commit() is called on it.
         */
        public Editor edit() {
            return new Editor(getSharedPreferences());
        }
    }

    public static final class Editor extends EditorHelper<Editor> {
        /**
         * Initialised after the helper's constructor has run, so getEditor() already returns the
         * editor of this preferences file.
         */
        public final SharedPreferences.Editor editor = getEditor();

        Editor(SharedPreferences preferences) {
            super(preferences);
        }

        @Override
        public IntPrefEditorField<Editor> intField(String key) {
            return super.intField(key);
        }

        @Override
        public StringPrefEditorField<Editor> stringField(String key) {
            return super.stringField(key);
        }
    }
}
