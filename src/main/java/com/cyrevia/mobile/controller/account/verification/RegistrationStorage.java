package com.cyrevia.mobile.controller.account.verification;

import android.content.Context;
import android.content.SharedPreferences;

/** Saved state of the registration flow. */
public class RegistrationStorage {
    public final Preferences preferences;

    public RegistrationStorage(Context context) {
        preferences = new Preferences(context.getSharedPreferences("registration", Context.MODE_PRIVATE));
    }

    /** Typed access to the registration preferences. */
    public static final class Preferences {
        public final SharedPreferences prefs;

        Preferences(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public BooleanPreference booleanPreference(String key, boolean defValue) {
            return new BooleanPreference(prefs, key, defValue);
        }
    }

    /** One boolean preference with its default. */
    public static final class BooleanPreference {
        private final SharedPreferences prefs;
        private final String key;
        private final boolean defValue;

        BooleanPreference(SharedPreferences prefs, String key, boolean defValue) {
            this.prefs = prefs;
            this.key = key;
            this.defValue = defValue;
        }

        public boolean get() {
            return prefs.getBoolean(key, defValue);
        }

        public void put(boolean value) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }
}
