/*
 * Persists the masks list state in the private preferences file "MaskState". getCachedAnswer reads
 * the stored raw JSON back into a MasksAnswer with the app's Gson, and getJsonEtag returns the
 * etag kept with it. Prefs reads fields by key; Editor, made fresh by each edit() call, writes
 * string, long and int fields. Callers must call apply() or commit() on the Editor for anything to
 * be saved.
 */
package com.cyrevia.mobile.masks;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

import ru.pelraro.instantmessanger.App;

/**
 * What MaskController keeps between runs: the last masks list (raw JSON), its etag, the engine
 * version it was fetched for, when it was fetched, and the preview URL of the newest mask.
 */
public class MaskState {

    public final Prefs preferences;

    public MaskState(Context context) {
        // The file is private to the app and is shared by every MaskState made with the same
        // context.
        preferences = new Prefs(context.getSharedPreferences("MaskState", Context.MODE_PRIVATE));
    }

    /** The stored list, or null when none was stored yet. */
    public MasksAnswer getCachedAnswer() {
        // The default is "", and TextUtils.isEmpty covers both a missing key and a stored empty
        // string, so neither one reaches Gson.
        String json = preferences.stringField("masksJson", "").get();
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // The JSON is parsed again on every call, so each caller gets a separate object; stored
        // JSON that Gson cannot parse makes this throw instead of returning null.
        return App.getGson().fromJson(json, MasksAnswer.class);
    }

    /** The etag of the stored list, or null when none was stored yet. */
    public String getJsonEtag() {
        // Null is the default here, so a missing etag can be told apart from one that is stored.
        return preferences.stringField("jsonEtag", null).get();
    }

    /** The preferences file with its fields opened by key. */
    public static final class Prefs extends SharedPreferencesHelper {
        Prefs(SharedPreferences preferences) {
            super(preferences);
        }

        /**
         * A public override that only passes to the helper, so MaskState and its users can read
         * string fields by key.
         */
        @Override
        public StringPrefField stringField(String key, String defaultValue) {
            return super.stringField(key, defaultValue);
        }

        public Editor edit() {
            return new Editor(getSharedPreferences());
        }
    }

    /**
     * A batch of writes to "MaskState"; the three overrides only expose the string, long and int
     * field setters, and nothing is saved until the batch is applied or committed.
     */
    public static final class Editor extends EditorHelper<Editor> {
        Editor(SharedPreferences preferences) {
            super(preferences);
        }

        @Override
        public StringPrefEditorField<Editor> stringField(String key) {
            return super.stringField(key);
        }

        @Override
        public LongPrefEditorField<Editor> longField(String key) {
            return super.longField(key);
        }

        @Override
        public IntPrefEditorField<Editor> intField(String key) {
            return super.intField(key);
        }
    }
}
