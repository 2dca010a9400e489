/*
 * Wraps a private preferences file named GalleryPreferences; intPreference hands back a typed
 * field that reads and writes one int key and falls back to the given default when the key is
 * missing.
 */
package com.cyrevia.mobile.client.gallery;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

/**
 * The gallery's own preferences file; each value is reached through a typed field object.
 */
public class GalleryPreferences extends SharedPreferencesHelper {
    public GalleryPreferences(Context context) {
        super(context.getSharedPreferences("GalleryPreferences", Context.MODE_PRIVATE));
    }

    public IntPrefField intPreference(String key, int defaultValue) {
        return intField(key, defaultValue);
    }
}
