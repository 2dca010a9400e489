/*
 * Loads the media items of one gallery bucket, or of all buckets when the id is "-1", on a
 * background thread and caches them until reset. loadInBackground runs loadItems, which reads
 * image rows from MediaStore. Unless videos are excluded, it then appends video rows and sorts the
 * merged list newest first. Every result passes through storeResult, which caches it in data and
 * forwards it only while the loader is started. onStartLoading redelivers that cache and reloads
 * when nothing is cached or the observer has flagged a change.
 */
package com.cyrevia.mobile.client.gallery.loader;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.cyrevia.mobile.client.gallery.DataItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.pelraro.instantmessanger.sharing.LocalMediaProvider;
import ru.pelraro.permissions.PermissionChecker;
import ru.pelraro.util.AppUtils;
import ru.pelraro.util.mime.MimeTypeChecks;

public final class BucketItemsLoader extends AsyncTaskLoader<BucketItems> {

    /**
     * Column order does not matter, since each column is looked up by name with getColumnIndex.
     */
    private static final String[] imageProjection = new String[]{
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATE_ADDED
    };
    /**
     * Same columns as for images plus DURATION, which both filters out zero-length videos and
     * supplies each video's label.
     */
    private static final String[] videoProjection = new String[]{
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DURATION
    };

    private final String bucketId;
    private final boolean excludeVideos;
    private final boolean excludeGifs;

    /**
     * Registered in the constructor on both MediaStore tables, including descendant URIs, and on
     * LocalMediaProvider.CONTENT_URI as an exact URI only. A change forces a reload while the
     * loader is started, or is remembered for the next onStartLoading.
     */
    final Loader<BucketItems>.ForceLoadContentObserver observer;
    /**
     * Last result, kept for redelivery in onStartLoading and cleared in onReset.
     */
    private BucketItems data;

    public BucketItemsLoader(Context context, String bucketId, boolean excludeVideos, boolean excludeGifs) {
        super(context);
        this.bucketId = bucketId;
        this.excludeGifs = excludeGifs;
        this.excludeVideos = excludeVideos;
        observer = new ForceLoadContentObserver();
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
        context.getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, observer);
        context.getContentResolver().registerContentObserver(LocalMediaProvider.CONTENT_URI, false, observer);
    }

    /**
     * Needs READ_EXTERNAL_STORAGE; without it the result is an empty list for the bucket. Images
     * already arrive newest first from the query, so sorting is only needed once videos are
     * appended.
     */
    private BucketItems loadItems() {
        boolean orderByDESC = false;
        Context context = getContext();
        String select = null;
        String[] whereArgs = null;
        // "-1" is the bucket of all recent items, so no bucket filter is applied
        if (!"-1".equals(bucketId)) {
            select = "bucket_id=?";
            whereArgs = new String[]{bucketId};
        }

        List<DataItem> orderedItems = new ArrayList<DataItem>();
        if (PermissionChecker.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection, select, whereArgs,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (c != null) {
                try {
                    int idx_data = c.getColumnIndex(MediaStore.Images.Media.DATA);
                    int idx_id = c.getColumnIndex(MediaStore.Images.Media._ID);
                    int idx_dateAdded = c.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);

                    if (c.moveToFirst()) {
                        do {
                            String data = c.getString(idx_data);
                            // Rows with an empty file path are skipped.
                            if (!TextUtils.isEmpty(data)) {
                                long id = c.getLong(idx_id);
                                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                                long date = c.isNull(idx_dateAdded)
                                        ? 0
                                        : c.getLong(idx_dateAdded);

                                // A type of 0 means the path's MIME type is unknown or not media,
                                // and the row is dropped. An image row whose path reads as video
                                // is kept with the VIDEO type.
                                int type = getMediaType(data);
                                if (type != 0) {
                                    if (type == DataItem.Type.GIF && excludeGifs) {
                                        // Inside a do-while, continue jumps to the moveToNext
                                        // condition, so a skipped GIF still advances the cursor.
                                        continue;
                                    }
                                    // Images carry an empty duration label.
                                    orderedItems.add(new DataItem(uri, date, type, ""));
                                }
                            }
                        } while (c.moveToNext());
                    }
                } finally {
                    c.close();
                }
            }


            if (!excludeVideos) {
                // images and videos are merged, so the combined list needs sorting
                orderByDESC = true;

                c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection,
                        select, whereArgs,
                        MediaStore.Video.Media.DATE_ADDED + " DESC");
                if (c != null) {
                    try {
                        int idx_data = c.getColumnIndex(MediaStore.Video.Media.DATA);
                        int idx_id = c.getColumnIndex(MediaStore.Video.Media._ID);
                        int idx_dateAdded = c.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);
                        int idx_duration = c.getColumnIndex(MediaStore.Video.Media.DURATION);
                        if (c.moveToFirst()) {
                            do {
                                String data = c.getString(idx_data);
                                if (!TextUtils.isEmpty(data)) {
                                    long id = c.getLong(idx_id);
                                    long currentDuration = c.getLong(idx_duration);
                                    String formattedDuration = AppUtils.formatDuration(currentDuration);
                                    // Zero-length videos are dropped; continue lands on
                                    // moveToNext, as in the image loop.
                                    if (currentDuration == 0) {
                                        continue;
                                    }
                                    Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                                    long date = c.isNull(idx_dateAdded)
                                            ? 0
                                            : c.getLong(idx_dateAdded);
                                    orderedItems.add(new DataItem(uri, date, DataItem.Type.VIDEO, formattedDuration, currentDuration));
                                }
                            } while (c.moveToNext());
                        }
                    } finally {
                        c.close();
                    }
                }
            }
        }

        // Sorts descending by dateTaken: for dates 5 and 9, compare(5, 9) returns 1, so the item
        // dated 9 comes first. Collections.sort is stable, so items with equal dates keep their
        // query order, images before videos.
        if (orderByDESC) {
            Collections.sort(orderedItems, new Comparator<DataItem>() {
                @Override
                public int compare(DataItem lhs, DataItem rhs) {
                    return lhs.dateTaken < rhs.dateTaken ? 1 : (lhs.dateTaken == rhs.dateTaken ? 0 : -1);
                }
            });
        }
        return new BucketItems(bucketId, orderedItems);
    }

    /**
     * Common sink for every delivery. An abandoned loader drops the result and unregisters its
     * observer. Otherwise the result is cached even while stopped, but forwarded only while
     * started.
     */
    private void storeResult(BucketItems result) {
        if (isAbandoned()) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            return;
        }
        data = result;
        if (isStarted()) {
            super.deliverResult(result);
        }
    }

    /**
     * Returns the media type for the given file path, or 0 when it is not a supported type.
     */
    public static int getMediaType(String data) {
        // GIF is tested before image, so GIF wins whenever both checks would accept a MIME type.
        int type;
        String mimeType = MimeTypeChecks.getMimeType(data);
        if (mimeType != null) {
            if (MimeTypeChecks.isGif(mimeType)) {
                type = DataItem.Type.GIF;
            } else if (MimeTypeChecks.isImage(mimeType)) {
                type = DataItem.Type.IMAGE;
            } else if (MimeTypeChecks.isVideo(mimeType)) {
                type = DataItem.Type.VIDEO;
            } else {
                type = 0;
            }
        } else {
            type = 0;
        }
        return type;
    }

    @Override
    public void deliverResult(BucketItems data) {
        storeResult(data);
    }

    @Override
    public BucketItems loadInBackground() {
        return loadItems();
    }

    @Override
    protected void onReset() {
        // Stopping cancels any running load before the observer is removed. Only the constructor
        // registers it, so a reset loader no longer reacts to content changes.
        super.onReset();
        onStopLoading();
        getContext().getContentResolver().unregisterContentObserver(observer);
        if (data != null) {
            data = null;
        }
    }

    @Override
    protected void onStartLoading() {
        // Hands out the cached result at once, then forces a reload if content changed in the
        // meantime or nothing is cached yet.
        if (data != null) {
            storeResult(data);
        }
        if (takeContentChanged() || data == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        // A cancelled background task's result goes to onCanceled instead of deliverResult.
        cancelLoad();
    }
}
