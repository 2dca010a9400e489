/*
 * Bound service that creates one SyncAdapter on the application context in onCreate and returns
 * its binder to the sync framework from onBind.
 */
package com.cyrevia.mobile.client.absync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service to run sync adapter
 */
public class SyncService extends Service {
    private SyncAdapter syncAdapter;

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }

    @Override
    public void onCreate() {
        syncAdapter = new SyncAdapter(getApplicationContext());
    }
}
