/*
 * Bound service that hands the system the binder of a StubAccountAuthenticator. The authenticator
 * is created in onCreate, which runs before onBind.
 */
package com.cyrevia.mobile.client.absync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ICQAccountAuthenticatorService extends Service {
    private StubAccountAuthenticator authenticator;

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    @Override
    public void onCreate() {
        authenticator = new StubAccountAuthenticator(this);
    }
}
