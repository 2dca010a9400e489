/*
 * Account authenticator whose only working operation is addAccount; every other callback returns
 * null. addAccount delegates to AccountHelper.syncAccounts. When that reports a newly added
 * account, it answers with the first account of the configured type.
 */
package com.cyrevia.mobile.client.absync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import ru.pelraro.R;
import ru.pelraro.util.Logger;

public final class StubAccountAuthenticator extends AbstractAccountAuthenticator {

    private Context context;

    public StubAccountAuthenticator(Context context) {
        super(context);
        // The application context is used later for syncAccounts, the account manager, the
        // permission check and string resources.
        this.context = context.getApplicationContext();
    }

    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures,
                             Bundle options) {
        // Any false from syncAccounts makes this return null. That includes the case where a
        // matching account already existed.
        if (AccountHelper.syncAccounts(context)) {
            AccountManager accountManager = AccountManager.get(context);
            if (ContextCompat.checkSelfPermission(context, "android.permission.GET_ACCOUNTS") != PackageManager.PERMISSION_GRANTED) {
                Logger.verbose("Permission denied");
            } else {
                Account[] accountsByType = accountManager.getAccountsByType(context.getString(R.string.account_type));
                // Only the first account in the array is reported. Its name comes from the
                // account, while the type comes from the accountType argument.
                if (accountsByType.length > 0 && accountsByType[0] != null) {
                    final Bundle result = new Bundle();
                    result.putString(AccountManager.KEY_ACCOUNT_NAME, accountsByType[0].name);
                    result.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
                    // The bundle is passed to the response and also returned.
                    response.onResult(result);
                    return result;
                }
            }
        }
        // Reached on any failure path; null is returned without calling the response.
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        return null;
    }

}
