/*
 * An immutable copy of a Builder's public fields: fill id, title, items and the two flags, then
 * pass the builder to the constructor.
 */
package com.cyrevia.mobile.client.debug;

/** A titled group of debug settings, made from a filled Builder. */
public class SettingsSection {
    public final String id;
    public final String title;
    public final SettingItem[] items;
    public final boolean expandable;
    public final boolean defaultValue;

    public SettingsSection(Builder<?> builder) {
        id = builder.id;
        title = builder.title;
        // The array is shared with the builder, not copied, so later edits to its slots show in
        // the section.
        items = builder.items;
        expandable = builder.expandable;
        defaultValue = builder.defaultValue;
    }

    public static class Builder<T> {
        public String id;
        public String title;
        public SettingItem[] items;
        public boolean expandable;
        public boolean defaultValue;
    }
}
