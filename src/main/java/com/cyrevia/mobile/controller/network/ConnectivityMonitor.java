/*
 * Follows the device's network state through the platform ConnectivityManager. The constructor
 * registers a receiver for connectivity broadcasts, and each broadcast re-reads the active network
 * and passes the result to every listener, even when nothing has changed. The type queries read
 * the active network again on each call.
 */
package com.cyrevia.mobile.controller.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.CopyOnWriteArrayList;

/** Follows the device's network connection and tells the listeners when it changes. */
public class ConnectivityMonitor {
    private final Context context;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    @SuppressWarnings("deprecation")
    public ConnectivityMonitor(Context context) {
        // The application context ties the receiver to the process rather than to the caller's
        // activity.
        this.context = context.getApplicationContext();
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                boolean online = isOnline();
                // CopyOnWriteArrayList lets listeners be added during delivery, and this loop sees
                // the list as it was when the loop began.
                for (Listener listener : listeners) {
                    listener.onConnectivityChanged(online);
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void addListener(Listener listener) {
        // A listener that is already registered is not added a second time.
        listeners.addIfAbsent(listener);
    }

    @SuppressWarnings("deprecation")
    private NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service is unavailable or no network is active, and every query below then
        // returns false.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    @SuppressWarnings("deprecation")
    public boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public boolean isOnline() {
        return isConnected();
    }

    @SuppressWarnings("deprecation")
    public boolean isMobile() {
        NetworkInfo info = activeNetwork();
        // Checks only the network type, not whether the network is connected.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    @SuppressWarnings("deprecation")
    public boolean isWifi() {
        NetworkInfo info = activeNetwork();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public interface Listener {
        void onConnectivityChanged(boolean hasConnectivity);
    }
}
