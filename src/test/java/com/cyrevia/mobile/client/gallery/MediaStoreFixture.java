/*
 * Sets up a Robolectric media store and fills it. install registers FakeMediaStore under the
 * "media" authority and grants storage read access. addImage and addVideo then write a file into
 * the cache directory, insert a row through the content resolver (which reaches that provider) and
 * register the file as the row's input stream. install must come first, or the inserts have no
 * provider to reach. startIntent chains these steps for the two media screens and builds their
 * launch intents.
 */
package com.cyrevia.mobile.client.gallery;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.cyrevia.mobile.camera.preview.PreviewExtras;
import com.cyrevia.mobile.photoeditor.PhotoEditorActivity_;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The device's media store for tests and the start command: a provider for the "media" authority
 * over an in-memory database with the images and video tables, and files it points at.
 */
public final class MediaStoreFixture {

    /** The media store provider: one table per media kind, rows by _id. */
    public static final class FakeMediaStore extends ContentProvider {
        /**
         * The provider's own in-memory database; each provider instance, and so each install call,
         * starts with empty tables.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path opens an in-memory database, so nothing outlives the provider.
            db = SQLiteDatabase.create(null);
            for (String table : new String[]{"images", "video"}) {
                // Both tables share one column set; images are inserted with duration 0.
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id TEXT,"
                        + " bucket_display_name TEXT, datetaken INTEGER, date_added INTEGER, duration INTEGER)");
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // For an external content uri the segments are external, then images or video, then
            // media, so segment 1 names the table; an appended row id makes a fourth segment.
            List<String> path = uri.getPathSegments();
            if (path.size() > 3) {
                // With an id present the caller's selection and arguments are replaced, so a uri
                // ending in /media/7 returns only row 7.
                selection = "_id=?";
                args = new String[]{path.get(3)};
            }
            return db.query(path.get(1), projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The table comes from segment 1 as in query; the returned uri is the table uri with
            // the new _id appended, which add hands back to tests.
            long id = db.insert(uri.getPathSegments().get(1), null, values);
            // Observers of the table uri, such as loaders watching the media store, hear about
            // every insert.
            getContext().getContentResolver().notifyChange(uri, null);
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(uri.getPathSegments().get(1), selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private MediaStoreFixture() {
    }

    /** Registers the media store, grants storage access and returns it empty. */
    public static FakeMediaStore install(Application app) {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The provider is created under the "media" authority, so resolver calls on the MediaStore
        // content uris reach it.
        return Robolectric.buildContentProvider(FakeMediaStore.class).create("media").get();
    }

    /** Writes a solid-colour PNG and adds it to the media store; returns its uri. */
    public static Uri addImage(Context context, String bucket, long date, int color, String name) throws IOException {
        File file = new File(context.getCacheDir(), name);
        // A 64 by 48 bitmap filled with one colour; PNG is lossless, so the quality argument has
        // no effect and decoded pixels match the colour.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return add(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file, bucket, date, 0);
    }

    /** Adds a video row (its file holds placeholder bytes) of the given duration in ms. */
    public static Uri addVideo(Context context, String bucket, long date, long duration, String name) throws IOException {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        return add(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file, bucket, date, duration);
    }

    /**
     * Inserts the row pointing at file and makes the returned uri readable as a stream; shared by
     * images and videos.
     */
    private static Uri add(Context context, Uri table, File file, String bucket, long date, long duration) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        // bucket_id is the decimal hashCode of the bucket name, so a test rebuilds it with
        // String.valueOf(name.hashCode()); a null bucket gives a null id and name.
        values.put("bucket_id", bucket == null ? null : String.valueOf(bucket.hashCode()));
        values.put("bucket_display_name", bucket);
        values.put("datetaken", date);
        // datetaken keeps milliseconds while date_added is in seconds: a date of 300_000 stores
        // 300.
        values.put("date_added", date / 1000);
        values.put("duration", duration);
        Uri uri = context.getContentResolver().insert(table, values);
        // The row's content is its file, as the device's media store serves it (a stream: file descriptors need java.io opened).
        Shadows.shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new java.io.FileInputStream(file);
            } catch (IOException e) {
                // The supplier cannot throw checked exceptions, so a missing file surfaces as
                // UncheckedIOException when the stream is opened.
                throw new java.io.UncheckedIOException(e);
            }
        });
        return uri;
    }

    /**
     * The intent the start command opens a media screen with: the gallery after a few photos and a
     * video are put into the media store, the editor with one photo and a recipient. Null for
     * other screens.
     */
    public static Intent startIntent(Application app, String screen) throws IOException {
        // Screens are matched by name suffix, so fully qualified and simple class names both work;
        // each branch reinstalls the store, which drops earlier rows.
        if (screen.endsWith("GalleryActivity_")) {
            install(app);
            // By date the gallery runs newest first as clip, beach, poster, park; Camera ends with
            // three items and Download with one.
            addImage(app, "Camera", 1_700_000_300_000L, Color.rgb(0x42, 0x85, 0xf4), "beach.png");
            addImage(app, "Camera", 1_700_000_100_000L, Color.rgb(0x34, 0xa8, 0x53), "park.png");
            addImage(app, "Download", 1_700_000_200_000L, Color.rgb(0xfb, 0xbc, 0x05), "poster.png");
            addVideo(app, "Camera", 1_700_000_400_000L, 5000, "clip.mp4");
            return GalleryActivity_.intentBuilder(app).withRecipient("100200300").get();
        }
        if (screen.endsWith("PhotoEditorActivity_")) {
            install(app);
            // The file name must match the path put into previewExtras below, which is rebuilt
            // from the cache directory.
            addImage(app, "Camera", 1_700_000_300_000L, Color.rgb(0x42, 0x85, 0xf4), "edit.png");
            return new Intent(app, PhotoEditorActivity_.class)
                    .putExtra("previewExtras", new PreviewExtras(new File(app.getCacheDir(), "edit.png").getPath()))
                    .putExtra("recipientId", "100200300");
        }
        return null;
    }
}
