/*
 * Reads on/off flags for debug setting groups from a private preferences file. When no value was
 * saved, it falls back to the group's own default.
 */
package ru.pelraro.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrevia.mobile.client.debug.SettingGroup;

/** Debug configuration: which setting groups are on, saved under the group's name. */
public class ConfigManager {
    private final SharedPreferences prefs;

    public ConfigManager(Context context) {
        prefs = context.getSharedPreferences("debug_config", Context.MODE_PRIVATE);
    }

    public boolean isEnabled(SettingGroup group) {
        // The key is group.name(), so a group whose name changes reads its default again.
        return prefs.getBoolean(group.name(), group.isDefaultOn());
    }
}
