/*
 * Classifies MIME types by prefix or exact match, all null-safe, and looks up a path's type
 * through the platform MimeTypeMap.
 */
package ru.pelraro.util.mime;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/** Media kinds by MIME type, and the MIME type of a file path by its extension. */
public final class MimeTypeChecks {
    private MimeTypeChecks() {
    }

    public static boolean isImage(String mimeType) {
        return mimeType != null && mimeType.startsWith("image/");
    }

    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }

    public static boolean isGif(String mimeType) {
        return "image/gif".equals(mimeType);
    }

    /** The MIME type for the path's extension, or null when it has none or it is unknown. */
    public static String getMimeType(String path) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        // A dot before the last slash lies in a directory name, so "/a.b/file" yields null.
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return null;
        }
        // Locale.US keeps lower-casing independent of the device locale, so "PHOTO.JPG" is looked
        // up as "jpg".
        String extension = path.substring(dot + 1).toLowerCase(Locale.US);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
