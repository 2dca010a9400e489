/*
 * Keeps the user's profiles in a thread-safe list and tells registered listeners when it changes.
 * The first profile in the list counts as the main one. Listeners hear nothing until init has run.
 * init then reports the whole list once, and after that every updateProfile reports it again.
 * getInstance builds a new holder whenever the application context differs, and the new holder
 * starts with an empty list and no listeners.
 */
package com.cyrevia.mobile.controller;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.instantmessanger.icq.ICQProfile;

/** The user's own profiles; the first one is the main ("my") profile. */
public class Profiles {
    private static volatile Profiles instance;

    public final Context context;
    /**
     * A copy-on-write list lets other threads read it, and lets notifyListeners loop over it,
     * while updateProfile appends; each loop sees a snapshot.
     */
    public final List<ICQProfile> profiles = new CopyOnWriteArrayList<>();
    /** The same list as profiles, under the name the sticker store reads. */
    public final List<ICQProfile> currentProfiles = profiles;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * The flag is volatile so that an init on one thread turns on notifications for updates made
     * on other threads.
     */
    private volatile boolean initialized;

    Profiles(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Profiles getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            synchronized (Profiles.class) {
                if (instance == null || instance.context != context.getApplicationContext()) {
                    instance = new Profiles(context);
                }
            }
        }
        return instance;
    }

    /** Marks the profiles ready at start-up and tells the listeners. */
    public void init() {
        // The flag must be set before notifying; otherwise notifyListeners would do nothing and
        // this first report would be lost.
        initialized = true;
        notifyListeners();
    }

    public boolean hasMyProfile() {
        return !profiles.isEmpty();
    }

    /** The main profile, or null when the user is not logged in. */
    public ICQProfile getMyProfile() {
        // An empty list means there is no main profile, and both getMyProfile and
        // getCurrentProfile return null.
        return profiles.isEmpty() ? null : profiles.get(0);
    }

    public ICQProfile getCurrentProfile() {
        return getMyProfile();
    }

    /** Tells the listeners that a profile changed, adding it when it is new. */
    public void updateProfile(ICQProfile profile) {
        // contains compares with equals, so a profile already in the list is not added twice, but
        // listeners are told either way.
        if (!profiles.contains(profile)) {
            profiles.add(profile);
        }
        notifyListeners();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    private void notifyListeners() {
        // Changes made before init are not reported one by one; the single report from init covers
        // them.
        if (initialized) {
            for (Listener listener : listeners) {
                // Each listener gets the live list itself, not a copy, so a listener that keeps it
                // will see later additions.
                listener.onProfilesChanged(profiles);
            }
        }
    }

    public interface Listener {
        void onProfilesChanged(List<ICQProfile> profiles);
    }
}
