/*
 * Runs AccountHelper.syncAccounts with the stored context and discards the boolean result.
 */
package com.cyrevia.mobile.client.absync;

import android.content.Context;

public final class AccountSyncRunnable implements Runnable {
    final Context context;

    public AccountSyncRunnable(Context context) {
        this.context = context;
    }

    public final void run() {
        AccountHelper.syncAccounts(context);
    }
}
