/*
 * An immutable media row. The constructors derive id from the uri, and the gallery grid uses that
 * id as each cell's item id.
 */
package com.cyrevia.mobile.client.gallery;

import android.net.Uri;

/**
 * One media store row of an album: its uri, date, type and, for videos, the duration.
 */
public final class DataItem {

    public static final class Type {
        public static final int IMAGE = 1;
        public static final int GIF = 2;
        public static final int VIDEO = 3;
    }

    /** The media store row id, taken from the uri's last segment. */
    public final long id;
    public final Uri uri;
    public final long dateTaken;
    public final int type;
    public final String duration;

    public DataItem(Uri uri, long dateTaken, int type, String duration) {
        this(uri, dateTaken, type, duration, 0);
    }

    public DataItem(Uri uri, long dateTaken, int type, String duration, long durationMs) {
        this.uri = uri;
        // A null uri gives id -1 without calling parseId.
        this.id = uri == null ? -1 : parseId(uri);
        this.dateTaken = dateTaken;
        this.type = type;
        this.duration = duration;
    }

    /**
     * Reads the uri's last segment as a number: a uri ending in /42 gives 42, while one ending in
     * /abc, or one with no segment, gives -1.
     */
    private static long parseId(Uri uri) {
        try {
            String last = uri.getLastPathSegment();
            return last == null ? -1 : Long.parseLong(last);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
