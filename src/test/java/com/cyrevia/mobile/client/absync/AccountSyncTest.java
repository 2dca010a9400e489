package com.cyrevia.mobile.client.absync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import ru.pelraro.components.AppComponents;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.icq.ICQProfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The system account kept in line with the profile, and the two services the manifest registers for it. */
@RunWith(RobolectricTestRunner.class)
public class AccountSyncTest {
    @Test
    public void accountFollowsTheProfile() {
        App app = App.getInstance();
        shadowOf(app).grantPermissions("android.permission.GET_ACCOUNTS", "android.permission.READ_CONTACTS");
        ICQProfile profile = new ICQProfile("100", "u@x");
        AppComponents.profiles.profiles.add(profile);
        String type = app.getString(2131362697);
        assertTrue(AccountHelper.syncAccounts(app));
        Account[] accounts = AccountManager.get(app).getAccountsByType(type);
        assertEquals(1, accounts.length);
        assertEquals("u@x", accounts[0].name);
        assertEquals(1, ContentResolver.getIsSyncable(accounts[0], app.getString(2131362665)));
        assertFalse(AccountHelper.syncAccounts(app));
        new AccountRemovalRunnable(app, profile).run();
        ShadowLooper.idleMainLooper();
        assertEquals(0, AccountManager.get(app).getAccountsByType(type).length);
    }

    @Test
    public void authenticatorAndSyncServicesBind() {
        assertNotNull(Robolectric.buildService(ICQAccountAuthenticatorService.class).create().get()
                .onBind(new Intent("android.accounts.AccountAuthenticator")));
        assertNotNull(Robolectric.buildService(SyncService.class).create().get().onBind(new Intent("android.content.SyncAdapter")));
    }

    @Test
    public void profileSyncRequestsAContactsSync() throws InterruptedException {
        App app = App.getInstance();
        ICQProfile profile = new ICQProfile("100", "u@x");
        app.syncProfile(profile);
        Account account = new Account(profile.getAccountName(), app.getString(2131362697));
        for (int i = 0; i < 100 && ShadowContentResolver.getStatus(account, app.getString(2131362665)) == null; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, ShadowContentResolver.getStatus(account, app.getString(2131362665)).syncRequests);
    }
}
