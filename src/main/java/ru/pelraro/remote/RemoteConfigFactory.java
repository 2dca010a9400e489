/*
 * Builds a RemoteConfig over the private preferences file "remote_config". Each call makes a new
 * wrapper over the same file.
 */
package ru.pelraro.remote;

import android.content.Context;

/** Makes the RemoteConfig over its cache file. */
public final class RemoteConfigFactory {
    private RemoteConfigFactory() {
    }

    public static RemoteConfig create(Context context) {
        return new RemoteConfig(context.getSharedPreferences("remote_config", Context.MODE_PRIVATE));
    }
}
