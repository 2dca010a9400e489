package ru.pelraro.instantmessanger.sharing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The media the app keeps itself (files under its "media" directory), listed and opened by name.
 * The gallery loaders watch CONTENT_URI so a change here reloads them.
 */
public class LocalMediaProvider extends ContentProvider {

    public static final String AUTHORITY = "ru.pelraro.instantmessanger.localmedia";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/media");

    private File dir() {
        return new File(getContext().getFilesDir(), "media");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA});
        File[] files = dir().listFiles();
        if (files != null) {
            for (File file : files) {
                cursor.addRow(new Object[]{file.getName(), file.getAbsolutePath()});
            }
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(dir(), uri.getLastPathSegment());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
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
