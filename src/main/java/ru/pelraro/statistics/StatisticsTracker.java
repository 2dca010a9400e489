/*
 * Mirrors the number of the account's profiles into a static field that the profiles listener
 * keeps current.
 */
package ru.pelraro.statistics;

import com.cyrevia.mobile.controller.Profiles;

import java.util.List;

import ru.pelraro.instantmessanger.icq.ICQProfile;

/** Tracks statistics of the user's account. */
public final class StatisticsTracker {
    /** Number of own profiles last seen; reported with the statistics. */
    public static volatile int profileCount;

    private StatisticsTracker() {
    }

    /** Follows the own profiles for the statistics. */
    public static class ProfileListener implements Profiles.Listener {
        @Override
        public void onProfilesChanged(List<ICQProfile> profiles) {
            // Each change overwrites the count with the new list's size, so an empty list gives 0.
            // volatile lets any thread read the latest value.
            profileCount = profiles.size();
        }
    }
}
