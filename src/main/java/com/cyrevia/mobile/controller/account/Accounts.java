/*
 * Gives the account view of the user's profiles. Every query goes through AppComponents.profiles,
 * which holds the profile list, so Accounts keeps no profile state of its own. getInstance builds
 * a new instance whenever the application context changes. InstanceLoader wraps that call as a
 * Callable, so whichever thread runs it builds the instance.
 */
package com.cyrevia.mobile.controller.account;

import android.content.Context;

import java.util.concurrent.Callable;

import ru.pelraro.components.AppComponents;
import ru.pelraro.instantmessanger.icq.ICQProfile;

/** The user's accounts; made on the UI thread. */
public class Accounts {
    private static volatile Accounts instance;

    public final Context context;

    Accounts(Context context) {
        this.context = context.getApplicationContext();
    }

    /** @param inBackground whether the caller is off the UI thread (App makes it on the UI thread) */
    public static Accounts getInstance(Context context, boolean inBackground) {
        // The inBackground argument has no effect on how the instance is built; the choice depends
        // only on the null check and the application-context check.
        if (instance == null || instance.context != context.getApplicationContext()) {
            synchronized (Accounts.class) {
                if (instance == null || instance.context != context.getApplicationContext()) {
                    instance = new Accounts(context);
                }
            }
        }
        return instance;
    }

    /** The profile of the main account, or null when logged out. */
    public ICQProfile getMainProfile() {
        // The profile list's getMyProfile returns its first profile, or null when the list is
        // empty.
        return AppComponents.profiles.getMyProfile();
    }

    /** A phone can be attached while the main profile has none. */
    public boolean canAttachPhone() {
        ICQProfile profile = getMainProfile();
        // A phone can be attached only when there is a main profile whose phone is null or empty;
        // a profile with phone "12345" gives false, and so does having no profile.
        return profile != null && android.text.TextUtils.isEmpty(profile.info.phone);
    }

    /** Another account can replace the main one once there is one. */
    public boolean canReplaceAccount() {
        return getMainProfile() != null;
    }

    /** Tells the profile's listeners that it changed. */
    public void updateProfile(ICQProfile profile) {
        // Profiles adds the profile if it is not already in the list and notifies its listeners,
        // but only after its own init has run.
        AppComponents.profiles.updateProfile(profile);
    }

    /** Makes the Accounts instance on the thread that runs it (App hands it to the UI thread). */
    public static final class InstanceLoader implements Callable<Accounts> {
        private final Context context;

        public InstanceLoader(Context context) {
            // The context is kept as given; getInstance reduces it to the application context when
            // call runs.
            this.context = context;
        }

        @Override
        public Accounts call() {
            // The loader always passes false, whatever thread it ends up on.
            return getInstance(context, false);
        }
    }
}
