/*
 * A content provider that answers every call with nothing. Queries return null, delete and update
 * report no rows, and insert throws.
 */
package ru.pelraro.instantmessanger.sharing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The authority of the app's own media. The gallery loaders watch CONTENT_URI so a change here
 * reloads them; nothing is stored under it, so it lists nothing.
 */
public class LocalMediaProvider extends ContentProvider {

    public static final String AUTHORITY = "ru.pelraro.instantmessanger.localmedia";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/media");

    @Override
    public boolean onCreate() {
        // Returning true tells the system the provider has loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Callers get null rather than an empty cursor and must check for it.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
