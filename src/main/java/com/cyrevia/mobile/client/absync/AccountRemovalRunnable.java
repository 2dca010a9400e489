/*
 * Removes the device accounts tied to one profile, trying the profile's login and its profile id
 * as account names.
 */
package com.cyrevia.mobile.client.absync;

import android.content.Context;
import android.text.TextUtils;

import ru.pelraro.instantmessanger.icq.ICQProfile;

public final class AccountRemovalRunnable implements Runnable {
    final Context context;
    final ICQProfile profile;

    public AccountRemovalRunnable(Context context, ICQProfile profile) {
        this.context = context;
        this.profile = profile;
    }

    public final void run() {
        Context context = this.context;
        ICQProfile profile = this.profile;
        String login = profile.profileInfo.login;
        // Each identifier is tried only if non-empty. The two removals are independent, so either
        // one, both or neither may match an account.
        if (!TextUtils.isEmpty(login)) {
            AccountHelper.removeAccountByName(context, login);
        }
        String profileId = profile.profileInfo.profileId;
        if (!TextUtils.isEmpty(profileId)) {
            AccountHelper.removeAccountByName(context, profileId);
        }
    }
}
