/*
 * A deprecated broadcast receiver whose onReceive does nothing, so every broadcast it gets is
 * ignored.
 */
package ru.pelraro.instantmessanger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

@Deprecated
public class IMNetworkStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
