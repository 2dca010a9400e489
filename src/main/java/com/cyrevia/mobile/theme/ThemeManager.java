/*
 * Resolves theme colours from resources for chat rows. The reads-count colour is read once, when
 * the object is built. The info-text colour is looked up again on every call from the context
 * given.
 */
package com.cyrevia.mobile.theme;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.cyrevia.mobile.client.R;

/**
 * Colours of the chat rows that follow the theme.
 */
public final class ThemeManager {

    /** Colour of the reads count and its icon. */
    public int readsCountColor;

    public ThemeManager(Context context) {
        // Resolved once here, so a later theme or configuration change reaches this field only
        // when a new ThemeManager is created.
        readsCountColor = ContextCompat.getColor(context, R.color.gallery_recent_title);
    }

    /** Colour of secondary text: dates, names, times. */
    public int getInfoTextColor(Context context) {
        return ContextCompat.getColor(context, R.color.message_info_text);
    }
}
