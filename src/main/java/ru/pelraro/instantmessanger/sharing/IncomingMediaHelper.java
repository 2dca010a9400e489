/*
 * A single static converter for media locations.
 */
package ru.pelraro.instantmessanger.sharing;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * Turns a media location, a URL or a local path, into a URI string the image loader takes.
 */
public final class IncomingMediaHelper {
    private IncomingMediaHelper() {
    }

    public static String toUriString(String location) {
        if (TextUtils.isEmpty(location)) {
            return "";
        }
        return location.startsWith("/") ? Uri.fromFile(new File(location)).toString() : location;
    }
}
