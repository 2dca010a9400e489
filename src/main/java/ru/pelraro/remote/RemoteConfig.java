/*
 * Holds the preferences that cache server-fetched configuration. Its only operation empties that
 * cache so the next fetch starts from nothing.
 */
package ru.pelraro.remote;

import android.content.SharedPreferences;

/** Configuration fetched from the server and cached in preferences. */
public class RemoteConfig {
    final SharedPreferences cache;

    RemoteConfig(SharedPreferences cache) {
        this.cache = cache;
    }

    /** After an app upgrade the cached configuration is dropped, so it is fetched anew. */
    public void onUpgrade() {
        // apply empties the in-memory preferences at once and writes the file in the background,
        // so reads made right after this already see no keys.
        cache.edit().clear().apply();
    }
}
