/*
 * Owns the registration flow's saved state: the "registration" preferences file, read and written
 * through a small SharedPreferencesHelper subclass whose typed boolean fields callers make by key.
 */
package com.cyrevia.mobile.controller.account.verification;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

/** Saved state of the registration flow. */
public class RegistrationStorage {
    public final Preferences preferences;

    public RegistrationStorage(Context context) {
        // RegistrationController passes the application context, so the storage does not hold on
        // to an activity.
        preferences = new Preferences(context.getSharedPreferences("registration", Context.MODE_PRIVATE));
    }

    /** Typed access to the registration preferences. */
    public static final class Preferences extends SharedPreferencesHelper {
        Preferences(SharedPreferences prefs) {
            super(prefs);
        }

        public BooleanPrefField booleanPreference(String key, boolean defValue) {
            // booleanField is protected in the helper, and this wrapper lets code outside the
            // class make a field for any key; the default applies while the key is unset.
            return booleanField(key, defValue);
        }
    }
}
