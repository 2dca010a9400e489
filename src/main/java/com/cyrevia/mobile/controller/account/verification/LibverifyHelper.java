/*
 * Builds one helper per process, bound to the shared profile list and to the "libverify"
 * preferences. checkAccount writes a checked flag and the profile's phone to those preferences.
 * SessionListener is a one-shot hook: on the first session start of the profile it is attached to,
 * it removes itself and runs checkAccount.
 */
package com.cyrevia.mobile.controller.account.verification;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrevia.mobile.controller.Profiles;

import ru.pelraro.components.AppComponents;
import ru.pelraro.instantmessanger.icq.ICQProfile;

/**
 * Checks the own account's phone number with the phone-verification service once; the result is
 * kept in its preferences under "icq_libverify_account_checked". A plain stand-in: the service is
 * not reached from this build (see README).
 */
public class LibverifyHelper {
    private static volatile LibverifyHelper instance;
    /**
     * The field is static but is only assigned in the constructor, so getPreferences returns null
     * until init or getInstance has run.
     */
    private static volatile SharedPreferences preferences;

    public final Profiles profiles;

    LibverifyHelper(Context context) {
        // The helper reads the profile list from AppComponents, so that list must exist before the
        // first getInstance call.
        profiles = AppComponents.profiles;
        preferences = context.getApplicationContext().getSharedPreferences("libverify", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        getInstance(context);
    }

    public static LibverifyHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (LibverifyHelper.class) {
                if (instance == null) {
                    instance = new LibverifyHelper(context);
                }
            }
        }
        return instance;
    }

    public static SharedPreferences getPreferences() {
        return preferences;
    }

    /** Records the profile's phone number as checked; no verification service is reached from this build. */
    public void checkAccount(ICQProfile profile) {
        // apply saves in memory at once and writes to disk in the background; a later check
        // overwrites both values.
        preferences.edit().putBoolean("icq_libverify_account_checked", true)
                .putString("checked_phone", profile.info.phone).apply();
    }

    /** Runs the check when the profile's session has started. */
    public static class SessionListener implements ICQProfile.ConnectionListener {
        private final LibverifyHelper helper;

        public SessionListener(LibverifyHelper helper) {
            this.helper = helper;
        }

        @Override
        public void onSessionStarted(ICQProfile profile) {
            // The listener removes itself before checking, so later session starts of the same
            // profile do not run the check again.
            profile.connectionListeners.remove(this);
            helper.checkAccount(profile);
        }
    }
}
