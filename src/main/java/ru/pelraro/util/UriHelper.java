/*
 * Returns a file uri's path directly and queries any other uri through the content resolver; uri
 * must not be null.
 */
package ru.pelraro.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The file path behind a uri: the path of a file uri, or the DATA column of a content uri; null
 * when it has none.
 */
public final class UriHelper {

    private UriHelper() {
    }

    public static String resolvePath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only DATA is projected, so it is column 0. An empty result gives null, and finally
            // closes the cursor either way.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
