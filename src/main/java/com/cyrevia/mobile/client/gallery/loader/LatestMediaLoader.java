/*
 * Finds the URI of the newest media item whose file still exists, and caches it until reset.
 * findLatestUri scans images newest first by DATE_TAKEN and stops at the first usable row. Unless
 * videos are excluded, it does the same for videos, then returns whichever of the two is newer.
 * Delivery, caching and observer handling follow the same storeResult, onStartLoading and onReset
 * pattern as the other loaders in this package.
 */
package com.cyrevia.mobile.client.gallery.loader;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.cyrevia.mobile.client.gallery.DataItem;

import java.io.File;

import ru.pelraro.instantmessanger.sharing.LocalMediaProvider;
import ru.pelraro.permissions.PermissionChecker;
import ru.pelraro.util.UriHelper;

/**
 * Loader of latest media item
 */
public final class LatestMediaLoader extends AsyncTaskLoader<Uri> {
    private final Loader<Uri>.ForceLoadContentObserver observer;
    /**
     * A null result counts as nothing cached, so each onStartLoading forces a new load while no
     * item has been found.
     */
    private Uri data;
    /**
     * One projection serves both the image and the video table; each column is looked up by name.
     */
    private String[] projection = new String[]{
            BaseColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.Images.Media.DATE_TAKEN };
    private final boolean excludeVideos;
    private final boolean excludeGifs;

    public LatestMediaLoader(Context context, boolean excludeVideos, boolean excludeGifs) {
        super(context);
        this.excludeVideos = excludeVideos;
        this.excludeGifs = excludeGifs;
        this.observer = new ForceLoadContentObserver();
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
        context.getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, observer);
        context.getContentResolver().registerContentObserver(LocalMediaProvider.CONTENT_URI, false, observer);
    }

    /**
     * Returns null without READ_EXTERNAL_STORAGE or when no row qualifies in either table.
     */
    private Uri findLatestUri() {
        LatestItem latestImage = null;
        LatestItem latestVideo = null;
        if (PermissionChecker.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Cursor images = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
            if (images != null) {
                try {
                    int idxDate = images.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                    int idxId = images.getColumnIndex(BaseColumns._ID);
                    // The cursor starts before the first row, so moveToNext visits every row from
                    // the first, and an empty cursor skips the loop.
                    while (images.moveToNext()) {
                        long id = images.getLong(idxId);
                        long date = images.isNull(idxDate)
                                ? 0
                                : images.getLong(idxDate);
                        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                        // A row whose path cannot be resolved reaches neither continue nor break,
                        // so the scan simply moves on to the next row.
                        String path = UriHelper.resolvePath(getContext(), uri);
                        if (path != null) {
                            // Rows whose file no longer exists are skipped.
                            if (!new File(path).exists()) {
                                continue;
                            }
                            // Reuses BucketItemsLoader.getMediaType to recognise GIFs from the
                            // path.
                            if (BucketItemsLoader.getMediaType(path) == DataItem.Type.GIF && excludeGifs) {
                                continue;
                            }
                            latestImage = new LatestItem(uri, date);
                            // Rows come newest first, so the first accepted row is the latest
                            // image and the scan can stop.
                            break;
                        }
                    }
                } finally {
                    images.close();
                }
            }

            if (!excludeVideos) {
                Cursor videos = getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
                if (videos != null) {
                    try {
                        int idxId = videos.getColumnIndex(BaseColumns._ID);
                        int idxDate = videos.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                        while (videos.moveToNext()) {
                            long id = videos.getLong(idxId);
                            long date = videos.isNull(idxDate)
                                    ? 0
                                    : videos.getLong(idxDate);
                            Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                            String path = UriHelper.resolvePath(getContext(), uri);
                            if (path != null) {
                                if (!new File(path).exists()) {
                                    continue;
                                }
                                latestVideo = new LatestItem(uri, date);
                                break;
                            }
                        }
                    } finally {
                        videos.close();
                    }
                }
            }
        }
        if (latestImage == null && latestVideo == null) {
            return null;
        }
        if (latestImage == null) {
            return latestVideo.uri;
        }
        // A tie goes to the image: an image at 100 and a video at 100 give the image, while a
        // video at 200 gives the video.
        return latestVideo == null || latestVideo.dateTaken <= latestImage.dateTaken ? latestImage.uri : latestVideo.uri;
    }

    /**
     * An abandoned loader drops the result and unregisters its observer; otherwise the result is
     * cached and forwarded only while started.
     */
    private void storeResult(Uri result) {
        if (isAbandoned()) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            return;
        }
        data = result;
        if (isStarted()) {
            super.deliverResult(result);
        }
    }

    @Override
    public void deliverResult(Uri data) {
        storeResult(data);
    }

    @Override
    public Uri loadInBackground() {
        return findLatestUri();
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Cancels any running load before the observer is removed for good.
        onStopLoading();
        getContext().getContentResolver().unregisterContentObserver(observer);
        if (data != null) {
            data = null;
        }
    }

    @Override
    protected void onStartLoading() {
        // Redelivers the cached URI, then reloads if content changed or nothing is cached.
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
        cancelLoad();
    }


    /**
     * Pairs a candidate URI with its date so the newest image and the newest video can be
     * compared.
     */
    private static final class LatestItem {
        Uri uri;
        long dateTaken;

        LatestItem(Uri uri, long dateTaken) {
            this.uri = uri;
            this.dateTaken = dateTaken;
        }
    }
}
