/*
 * Turns a contact's extra info into a badge image URL by URL-encoding it between a fixed host
 * prefix and a ".png" suffix.
 */
package com.cyrevia.mobile.theme;

import android.net.Uri;

/**
 * The badge shown beside a sender's name. A contact's extra info names its badge, and the icon is
 * served from the app's badge host.
 */
public final class HonorIcons {

    private static final String ICON_HOST = "https://api.example/honor/";

    private HonorIcons() {
    }

    public static String getIconUrl(String extraInfo) {
        // Uri.encode percent-escapes everything outside the unreserved characters. For example,
        // "gold star" becomes ICON_HOST + "gold%20star.png".
        return ICON_HOST + Uri.encode(extraInfo) + ".png";
    }
}
