package com.cyrevia.mobile.client.gallery;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The gallery's own preferences file; each value is reached through a typed field object.
 */
public class GalleryPreferences {
    public final class IntPreference {
        private final String key;
        private final int defaultValue;

        IntPreference(String key, int defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public int get() {
            return preferences.getInt(key, defaultValue);
        }

        public void put(int value) {
            preferences.edit().putInt(key, value).apply();
        }
    }

    private final SharedPreferences preferences;

    public GalleryPreferences(Context context) {
        preferences = context.getSharedPreferences("GalleryPreferences", Context.MODE_PRIVATE);
    }

    public IntPreference intPreference(String key, int defaultValue) {
        return new IntPreference(key, defaultValue);
    }
}
