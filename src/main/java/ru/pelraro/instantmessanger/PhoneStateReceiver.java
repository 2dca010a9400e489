/*
 * Keeps the last call state named by a PHONE_STATE broadcast, so that isIdle can be asked from any
 * thread.
 */
package ru.pelraro.instantmessanger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/** Follows the phone call state from the PHONE_STATE broadcast. */
public class PhoneStateReceiver extends BroadcastReceiver {
    private final App app;
    /**
     * Starts idle, so isIdle reports true before any broadcast arrives; volatile makes a new state
     * visible to other threads.
     */
    private volatile String state = TelephonyManager.EXTRA_STATE_IDLE;

    public PhoneStateReceiver(App app) {
        this.app = app;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String newState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // A broadcast without a state leaves the last known state in place.
        if (newState != null) {
            state = newState;
        }
    }

    /** True while there is no call ringing or going on. */
    public boolean isIdle() {
        return TelephonyManager.EXTRA_STATE_IDLE.equals(state);
    }
}
