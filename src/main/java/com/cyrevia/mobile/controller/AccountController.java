/*
 * Looks the profile up through Profiles on every call instead of keeping it.
 */
package com.cyrevia.mobile.controller;

import android.content.Context;

import ru.pelraro.instantmessanger.icq.ICQProfile;

/**
 * The logged-in account: its profile and the user's own id.
 */
public class AccountController {

    Context context;

    public ICQProfile getProfile() {
        // context must be set first; AccountController_ sets it in its constructor.
        return Profiles.getInstance(context).getMyProfile();
    }

    /** The user's own id, or "" when nobody is logged in. */
    public String getSelfId() {
        ICQProfile profile = getProfile();
        return profile == null ? "" : profile.getAimId();
    }
}
