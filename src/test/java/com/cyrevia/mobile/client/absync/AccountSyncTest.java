/*
 * Robolectric tests for four behaviours. The system account tracks the profile list, and the
 * authenticator service answers addAccount once per account. The sync adapter service uploads
 * phone numbers to the loopback server, and profile and background syncs request contact syncs.
 * Profiles are put straight into AppComponents.profiles.profiles. Two string resources read by id
 * supply the account type and the sync authority used throughout.
 */
package com.cyrevia.mobile.client.absync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import loopback.MessengerServer;
import ru.pelraro.components.AppComponents;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.instantmessanger.icq.ProfileFlag;
import ru.pelraro.jproto.wim.dto.request.WimRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The system account kept in line with the profile, and the two services the manifest registers for it. */
@RunWith(RobolectricTestRunner.class)
public class AccountSyncTest {
    @Test
    public void accountFollowsTheProfile() {
        App app = App.getInstance();
        // Account reads and contact reads need these permissions granted on the shadow application
        // first.
        shadowOf(app).grantPermissions("android.permission.GET_ACCOUNTS", "android.permission.READ_CONTACTS");
        ICQProfile profile = new ICQProfile("100", "u@x");
        AppComponents.profiles.profiles.add(profile);
        // The string read here serves as the account type for every lookup below.
        String type = app.getString(2131362697);
        // Returns true because one account is created for the single profile.
        assertTrue(AccountHelper.syncAccounts(app));
        Account[] accounts = AccountManager.get(app).getAccountsByType(type);
        assertEquals(1, accounts.length);
        assertEquals("u@x", accounts[0].name);
        // Syncable state 1 for the authority shows that the new account was set up for syncing.
        assertEquals(1, ContentResolver.getIsSyncable(accounts[0], app.getString(2131362665)));
        // With the account already matching the profile, a second sync reports no change.
        assertFalse(AccountHelper.syncAccounts(app));
        new AccountRemovalRunnable(app, profile).run();
        // Idling the main looper runs anything the removal posted there before the account count
        // is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(0, AccountManager.get(app).getAccountsByType(type).length);
    }

    @Test
    public void authenticatorReportsANewAccountOnlyOnce() throws Exception {
        shadowOf(App.getInstance()).grantPermissions("android.permission.GET_ACCOUNTS", "android.permission.READ_CONTACTS",
                "android.permission.ACCOUNT_MANAGER");
        AppComponents.profiles.profiles.add(new ICQProfile("100", "u@x"));
        // Results are stored as name/type strings and errors as boxed Integer codes, so the
        // asserts can tell the two apart in one list.
        final List<Object> answers = new ArrayList<Object>();
        IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
            public void onResult(Bundle result) {
                answers.add(result.getString(AccountManager.KEY_ACCOUNT_NAME) + "/" + result.getString(AccountManager.KEY_ACCOUNT_TYPE));
            }

            public void onRequestContinued() {
            }

            public void onError(int code, String message) {
                answers.add(code);
            }
        };
        // The service is bound with the authenticator action, and its binder is wrapped through
        // Stub.asInterface, so the test calls it through the binder interface.
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(Robolectric.buildService(ICQAccountAuthenticatorService.class)
                .create().get().onBind(new Intent("android.accounts.AccountAuthenticator")));
        authenticator.addAccount(response, "caller.type", null, null, new Bundle());
        // The answer pairs the account name with the account type the caller passed in, not the
        // app's own type.
        assertEquals("u@x/caller.type", answers.get(0));
        authenticator.addAccount(response, "caller.type", null, null, new Bundle());
        // The second request for the same profile ends in an error. The int constant is boxed so
        // that it equals the Integer stored in the list.
        assertEquals(AccountManager.ERROR_CODE_INVALID_RESPONSE, answers.get(answers.size() - 1));
    }

    @Test
    public void syncAdapterUploadsTheAddressBookOfSyncEnabledProfiles() throws Exception {
        App app = App.getInstance();
        MessengerServer server = MessengerServer.start(WimRequest.defaultSessionKey, 0);
        try {
            // The server account uses the profile's id, 100, which the final assert reads back.
            server.addAccount("100", "tok100", "key100", "+7100", "Ann");
            ICQProfile profile = new ICQProfile("100", "u@x");
            profile.setFlag(ProfileFlag.SYNC_ENABLED, true);
            AppComponents.profiles.profiles.add(profile);
            ru.pelraro.util.ContactActionsTest.startSession(profile);
            ShadowContentResolver.registerProviderInternal(app.getString(2131362665), new ContentProvider() {
                public boolean onCreate() {
                    return true;
                }

                public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                    // The cursor reuses whatever projection the caller asks for, and the single
                    // row fills three columns. A projection of any other length makes addRow
                    // throw.
                    MatrixCursor phones = new MatrixCursor(projection);
                    phones.addRow(new Object[]{"Bob", "+7200", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE});
                    return phones;
                }

                public String getType(Uri uri) {
                    return null;
                }

                public Uri insert(Uri uri, ContentValues values) {
                    return null;
                }

                public int delete(Uri uri, String selection, String[] args) {
                    return 0;
                }

                public int update(Uri uri, ContentValues values, String selection, String[] args) {
                    return 0;
                }
            });
            final CountDownLatch finished = new CountDownLatch(1);
            // Makes the binder call appear to come from the system uid before startSync.
            ShadowBinder.setCallingUid(Process.SYSTEM_UID);
            ISyncAdapter.Stub.asInterface(Robolectric.buildService(SyncService.class).create().get().onBind(new Intent("android.content.SyncAdapter")))
                    .startSync(new ISyncContext.Stub() {
                        public void sendHeartbeat() {
                        }

                        public void onFinished(SyncResult result) {
                            finished.countDown();
                        }
                    }, app.getString(2131362665), new Account("u@x", app.getString(2131362697)), new Bundle());
            // Waits up to 10 s for onFinished. After that, the server's address book must hold
            // exactly the one phone number from the fake provider.
            assertTrue(finished.await(10, TimeUnit.SECONDS));
            assertEquals(Collections.singleton("+7200"), server.account("100").addressBook);
        } finally {
            // Stops the server even when an assert above fails.
            server.stop();
        }
    }

    @Test
    public void profileAndBackgroundSyncsRequestContactsSyncs() throws InterruptedException {
        App app = App.getInstance();
        ICQProfile first = new ICQProfile("100", "u@x");
        // Named from the profile and typed with the same account type string as the other tests.
        Account firstAccount = new Account(first.getAccountName(), app.getString(2131362697));
        app.syncProfile(first);
        awaitSyncRequests(firstAccount, 1);
        AppComponents.profiles.profiles.addAll(Arrays.asList(first, new ICQProfile("200", "v@x")));
        app.syncContactsInBackground();
        // Sync request counts add up per account, so the first account now expects 2 (1 + 1) and
        // the second account only 1.
        awaitSyncRequests(firstAccount, 2);
        awaitSyncRequests(new Account("v@x", app.getString(2131362697)), 1);
    }

    /**
     * Polls up to 100 times, 20 ms apart (about 2 s), until a status exists and its request count
     * reaches expected. It then asserts that the count equals expected exactly, so too many
     * requests also fail.
     */
    private static void awaitSyncRequests(Account account, int expected) throws InterruptedException {
        String authority = App.getInstance().getString(2131362665);
        for (int i = 0; i < 100 && (ShadowContentResolver.getStatus(account, authority) == null
                || ShadowContentResolver.getStatus(account, authority).syncRequests < expected); i++) {
            Thread.sleep(20);
        }
        assertEquals(expected, ShadowContentResolver.getStatus(account, authority).syncRequests);
    }
}
