/*
 * A debug setting entry: the title to show and the value it starts with.
 */
package com.cyrevia.mobile.client.debug;

/** One entry of the debug settings screen. */
public interface SettingItem {
    Object getDefaultValue();

    String getTitle();
}
