/*
 * Sync adapter that the system runs for the app's accounts. Each run waits for app startup, then
 * asks ContactSyncScheduler to sync each loaded profile that has sync enabled, logging each
 * profile's outcome.
 */
package com.cyrevia.mobile.client.absync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import java.util.List;

import ru.pelraro.components.AppComponents;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.instantmessanger.scheduler.tasks.ContactSyncScheduler;
import ru.pelraro.toolkit.ResultCallback;
import ru.pelraro.util.Logger;

public final class SyncAdapter extends AbstractThreadedSyncAdapter {
    public SyncAdapter(Context context) {
        // autoInitialize is true, so an initialization request makes the framework mark the
        // account syncable when its state is still unknown.
        super(context, true);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        try {
            // Waits for startup so the profile list is populated. On interrupt, the flag is
            // restored and the run goes on with whatever profiles are loaded.
            ru.pelraro.instantmessanger.AppInitializer.awaitStartup();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        final List profiles = AppComponents.profiles.profiles;
        Logger.verbose("Profiles to sync {}", profiles.size());
        // An empty list ends the run with only a log line.
        if (profiles.isEmpty()) {
            Logger.verbose("App started from syncAdapter");

        } else {
            for (final ICQProfile profile : (List<ICQProfile>) profiles) {
                Logger.verbose("SyncAdapter begins sync for id {}, sync enabled {}", profile.profileInfo.profileId, profile.isSyncEnabled());
                if (profile.isSyncEnabled()) {
                    // The callback only logs the boolean result against the profile id.
                    ContactSyncScheduler.getInstance().syncProfile(profile, new ResultCallback() {
                        public void onResult(boolean result) {
                            Logger.verbose("SyncAdapter sync for id {} successful {}", profile.profileInfo.profileId, result);
                        }
                    });
                }
            }
        }
    }
}
