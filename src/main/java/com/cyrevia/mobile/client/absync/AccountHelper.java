/*
 * Keeps the device accounts of the app's account type matched to the one loaded profile.
 * syncAccounts acts only when exactly one profile exists. It removes accounts of a literal type
 * whose names lack "@", and removes accounts of the configured type that carry another name. If
 * none matches, it adds an account named by the profile's login, or by getAccountName when the
 * login is empty, and enables automatic sync for it. Removals go through removeAccountByName and
 * removeAccount, which block on the account manager and turn every failure into false.
 */
package com.cyrevia.mobile.client.absync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.List;

import net.hockeyapp.im.LimitedException;

import ru.pelraro.R;
import ru.pelraro.components.AppComponents;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.util.DebugUtils;
import ru.pelraro.util.Logger;

public final class AccountHelper {
    /**
     * Account equality uses name and type, so building one with the configured type is enough to
     * target an existing account without looking it up.
     */
    static boolean removeAccountByName(Context context, String accountName) {
        Account account = new Account(accountName, context.getString(R.string.account_type));
        return removeAccount(context, account);
    }

    /**
     * Returns true only when the account manager reports the removal; a missing READ_CONTACTS
     * grant, any of the four caught exceptions, or a false result all give false.
     */
    private static boolean removeAccount(Context context, Account account) {
        boolean success = false;
        if (ContextCompat.checkSelfPermission(context, "android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
            Logger.debug("Permission denied");
            return false;
        }
        try {
            AccountManager accountManager = AccountManager.get(context);
            // No callback or handler is passed, so getResult blocks until the removal finishes;
            // this must not run on the main thread.
            final AccountManagerFuture<Boolean> future = accountManager.removeAccount(account, null, null);
            success = future.getResult();
        } catch (SecurityException ex) {
            Logger.debug("Deleting account has failed: {}", ex);
            // Only SecurityException is also reported, wrapped in LimitedException; the other
            // failures are just logged.
            DebugUtils.reportException(new LimitedException(ex));
        } catch (OperationCanceledException ex) {
            Logger.debug("Deleting account has failed: {}", ex);
        } catch (IOException ex) {
            Logger.debug("Deleting account has failed: {}", ex);
        } catch (AuthenticatorException ex) {
            Logger.debug("Deleting account has failed: {}", ex);
        }
        if (success) {
            Logger.debug("Deleting account is successful!");
        } else {
            Logger.debug("Deleting account has failed!");
        }
        return success;
    }

    /**
     * Returns true only when a new account was added and made syncable. It returns false when the
     * profile count is not one, when GET_ACCOUNTS is not granted, when a matching account already
     * exists, or when adding fails.
     */
    public static boolean syncAccounts(Context context) {
        final List profiles = AppComponents.profiles.profiles;

        if (profiles.size() != 1) {
            return false;
        }

        ICQProfile profile = (ICQProfile) profiles.get(0);

        final AccountManager accountManager = AccountManager.get(context);
        String type = context.getString(R.string.account_type);
        String accountName = profile.profileInfo.login;
        // A null or empty login falls back to the profile's account name.
        if (TextUtils.isEmpty(accountName)) {
            accountName = profile.getAccountName();
        }
        if (ContextCompat.checkSelfPermission(context, "android.permission.GET_ACCOUNTS") != PackageManager.PERMISSION_GRANTED) {
            Logger.debug("Permission denied");
            return false;
        }
        // Accounts of this literal type are kept when their names contain "@"; every other one is
        // removed.
        for (Account account : accountManager.getAccountsByType("ru.pelraro")) {
            if (!account.name.contains("@")) {
                removeAccount(context, account);
            }
        }
        boolean addAccount = true;
        // Example: existing accounts "a" and "b" with accountName "b". Here "a" is removed,
        // addAccount becomes false, and the method returns false.
        for (Account account : accountManager.getAccountsByType(type)) {
            String curName = account.name;
            if (!curName.equals(accountName)) {
                removeAccountByName(context, curName);
            } else {
                addAccount = false;
            }
        }
        if (addAccount) {
            try {
                Account account = new Account(accountName, type);
                // addAccountExplicitly returns false when the account cannot be added, for example
                // when it already exists. Nothing is then made syncable.
                boolean accountCreated = accountManager.addAccountExplicitly(account, "", null);
                if (accountCreated) {
                    String authority = context.getString(R.string.sync_authority);
                    // A syncable value of 1 enables syncing for the authority, and automatic sync
                    // is switched on as well.
                    ContentResolver.setIsSyncable(account, authority, 1);
                    ContentResolver.setSyncAutomatically(account, authority, true);
                    return true;
                }
            } catch (IllegalArgumentException ex) {
                DebugUtils.reportException(ex);
            } catch (SecurityException ex) {
                Logger.debug("Failed to add account: {}", Log.getStackTraceString(ex));
            }
        }
        return false;
    }
}
