/*
 * Requests an immediate contacts sync for profile accounts. SyncTask walks every profile and runs
 * a ProfileSyncTask for each, one after another on its own thread, since run is called directly.
 * Each ProfileSyncTask builds the profile's Account and asks ContentResolver to sync it.
 */
package com.cyrevia.mobile.client.absync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.os.Bundle;

import ru.pelraro.R;
import ru.pelraro.components.AppComponents;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.icq.ICQProfile;

/**
 * Starts the address-book sync: asks the system to run the contacts sync adapter (SyncService)
 * for a profile's account at once.
 */
public final class AddressBookSync {
    private AddressBookSync() {
    }

    /** Syncs every own profile. */
    public static final class SyncTask implements Runnable {
        private final App app;

        public SyncTask(App app) {
            this.app = app;
        }

        @Override
        public void run() {
            for (ICQProfile profile : AppComponents.profiles.profiles) {
                new ProfileSyncTask(app, profile).run();
            }
        }
    }

    /** Syncs one profile. */
    public static final class ProfileSyncTask implements Runnable {
        private final App app;
        private final ICQProfile profile;

        public ProfileSyncTask(App app, ICQProfile profile) {
            this.app = app;
            this.profile = profile;
        }

        @Override
        public void run() {
            // The account type and the sync authority both come from resources; the system only
            // runs an adapter registered for that account type and authority pair.
            Account account = new Account(profile.getAccountName(), app.getString(R.string.account_type));
            Bundle extras = new Bundle();
            // Manual plus expedited asks the system to sync now, bypassing sync settings and
            // backoff and going to the front of the queue, instead of waiting for a normal
            // scheduled sync.
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            ContentResolver.requestSync(account, app.getString(R.string.sync_authority), extras);
        }
    }
}
