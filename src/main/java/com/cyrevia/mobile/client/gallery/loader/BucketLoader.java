/*
 * Builds the list of MediaStore buckets on a background thread, each with its item count and
 * newest item, and caches it until reset. buildBuckets groups image rows, then video rows unless
 * videos are excluded, into Bucket objects keyed by bucket id. It also copies every item into an
 * extra "-1" bucket of recent items. The grouped buckets become BucketInfo entries sorted newest
 * first, and the recent bucket is inserted at the front. Delivery, caching and the content
 * observer follow the same storeResult, onStartLoading and onReset sequence as BucketItemsLoader.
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

import com.cyrevia.mobile.client.gallery.BucketInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.instantmessanger.sharing.LocalMediaProvider;
import ru.pelraro.permissions.PermissionChecker;

/**
 * System buckets loader
 */
public final class BucketLoader extends AsyncTaskLoader<List<BucketInfo>> {
    /**
     * Images are not checked on disk, so unlike videoProjection this has no DATA column.
     */
    private static final String[] imageProjection = new String[]{
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media._ID,
    };
    /**
     * DATA and DURATION are read only to drop videos whose file is gone or whose length is zero.
     */
    private static final String[] videoProjection = new String[]{
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media._ID,
            MediaStore.Video.VideoColumns.DATE_TAKEN,
            MediaStore.Video.VideoColumns.DURATION,
    };
    /**
     * Last delivered list, redelivered by onStartLoading and cleared in onReset.
     */
    List<BucketInfo> data;
    /**
     * Registered in the constructor on both MediaStore tables, including descendants, and on
     * LocalMediaProvider.CONTENT_URI alone. A change forces a reload, or marks one for the next
     * start.
     */
    final Loader<List<BucketInfo>>.ForceLoadContentObserver observer;
    private final boolean excludeVideos;

    public BucketLoader(Context context, boolean excludeVideos) {
        super(context);
        this.excludeVideos = excludeVideos;
        this.observer = new ForceLoadContentObserver();
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
        context.getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, observer);
        context.getContentResolver().registerContentObserver(LocalMediaProvider.CONTENT_URI, false, observer);
    }

    /**
     * Without READ_EXTERNAL_STORAGE the result holds only the empty recent bucket. Both queries
     * are unsorted and unfiltered; ordering is done afterwards from DATE_TAKEN, where a missing
     * date reads as 0 and so counts as oldest.
     */
    private List<BucketInfo> buildBuckets() {
        final Context context = getContext();
        Map<String, Bucket> buckets = new HashMap<String, Bucket>();
        // "-1" is the id of the bucket holding all recent items
        Bucket recentItemsBucket = new Bucket("-1", "Recent photos");
        if (PermissionChecker.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection, null, null, null);
            if (c != null) {
                try {
                    final int bucketNameIndex = c.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                    final int bucketIdIndex = c.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                    final int idIndex = c.getColumnIndex(MediaStore.Images.Media._ID);
                    final int dateTakenIndex = c.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);

                    if (c.moveToFirst()) {
                        do {
                            long id = c.getLong(idIndex);
                            long date = c.isNull(dateTakenIndex)
                                    ? 0
                                    : c.getLong(dateTakenIndex);
                            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                            // The first row seen for a bucket id fixes that bucket's name.
                            Bucket bucket = getOrCreateBucket(buckets, c.getString(bucketIdIndex), c.getString(bucketNameIndex));
                            bucket.items.add(new MediaItem(uri, date));
                            // Each item goes into both its own bucket and the recent bucket, so
                            // the recent count equals the sum of all bucket counts.
                            recentItemsBucket.items.add(new MediaItem(uri, date));
                        } while (c.moveToNext());
                    }
                } finally {
                    c.close();
                }
            }
            if (!excludeVideos) {


                c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection, null, null, null);
                if (c != null) {
                    try {
                        final int bucketNameIndex = c.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                        final int bucketIdIndex = c.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
                        final int dateTakenIndex = c.getColumnIndex(MediaStore.Video.VideoColumns.DATE_TAKEN);
                        final int idIndex = c.getColumnIndex(MediaStore.Video.Media._ID);
                        final int durationIndex = c.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
                        final int dataIndex = c.getColumnIndex(MediaStore.Video.Media.DATA);

                        if (c.moveToFirst()) {
                            do {
                                long id = c.getLong(idIndex);
                                long date = c.isNull(dateTakenIndex)
                                        ? 0
                                        : c.getLong(dateTakenIndex);
                                Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                                String bucketId = c.getString(bucketIdIndex);
                                String bucketName = c.getString(bucketNameIndex);
                                long currentDuration = c.getLong(durationIndex);
                                String path = c.getString(dataIndex);
                                File file = path != null ? new File(path) : null;
                                // A video counts only if its path is non-null, its file still
                                // exists and its duration is non-zero; otherwise it is added to no
                                // bucket, not even the recent one.
                                if (file != null && file.exists() && currentDuration != 0) {
                                    Bucket bucket = getOrCreateBucket(buckets, bucketId, bucketName);
                                    bucket.items.add(new MediaItem(uri, date));
                                    recentItemsBucket.items.add(new MediaItem(uri, date));
                                }
                            } while (c.moveToNext());
                        }
                    } finally {
                        c.close();
                    }
                }
            }
        }

        // Ascending by dateTaken, so Collections.max returns a bucket's newest item.
        Comparator<MediaItem> cmpr = new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem lhs, MediaItem rhs) {
                return lhs.dateTaken < rhs.dateTaken ? -1 : (lhs.dateTaken == rhs.dateTaken ? 0 : 1);
            }
        };
        // HashMap iteration order is arbitrary; the sort below sets the final order.
        final Collection<Bucket> values = buckets.values();
        List<BucketInfo> result = new ArrayList<BucketInfo>(values.size());
        for (Bucket b : values) {
            BucketInfo info = new BucketInfo();
            info.bucketId = b.id;
            info.bucketName = b.name;
            info.count = b.items.size();
            // Always true for buckets from the map, because a bucket is created only right before
            // an item is added to it.
            if (b.items.size() > 0) {
                MediaItem max = Collections.max(b.items, cmpr);
                info.latestDate = max.dateTaken;
                info.latestUri = max.uri;
            }
            result.add(info);
        }

        Collections.sort(result, new Comparator<BucketInfo>() {
            @Override
            public int compare(BucketInfo lhs, BucketInfo rhs) {
                // Buckets with a null id are placed ahead of those with an id. Otherwise the
                // newest latestDate comes first, so buckets dated 300 and 100 sort as 300, 100.
                if (rhs.bucketId == null || lhs.bucketId == null) {
                    return rhs.bucketId != null ? -1 : 1;
                }
                return lhs.latestDate < rhs.latestDate ? 1 : (lhs.latestDate == rhs.latestDate ? 0 : -1);
            }
        });

        // The recent bucket gets only id, name and count, with no latestDate or latestUri. It is
        // inserted at index 0 after the sort, so it always leads the list.
        BucketInfo recentBucket = new BucketInfo();
        recentBucket.bucketId = recentItemsBucket.id;
        recentBucket.bucketName = recentItemsBucket.name;
        recentBucket.count = recentItemsBucket.items.size();
        result.add(0, recentBucket);
        return result;
    }

    /**
     * HashMap accepts a null key, so rows without a bucket id share one bucket.
     */
    private static Bucket getOrCreateBucket(Map<String, Bucket> buckets, String bucketId, String bucketName) {
        Bucket bucket;
        if (buckets.containsKey(bucketId)) {
            bucket = buckets.get(bucketId);
        } else {
            bucket = new Bucket(bucketId, bucketName);
            buckets.put(bucketId, bucket);
        }
        return bucket;
    }

    /**
     * An abandoned loader drops the result and unregisters its observer; otherwise the result is
     * cached and forwarded only while started.
     */
    private void storeResult(List<BucketInfo> result) {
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
    public void deliverResult(List<BucketInfo> data) {
        storeResult(data);
    }

    @Override
    public List<BucketInfo> loadInBackground() {
        return buildBuckets();
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Cancels a running load before the observer is unregistered; nothing registers it again
        // after reset.
        onStopLoading();
        getContext().getContentResolver().unregisterContentObserver(observer);
        if (data != null) {
            data = null;
        }
    }

    @Override
    protected void onStartLoading() {
        // Redelivers the cache, then reloads if content changed or nothing is cached.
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
        // A cancelled task's result goes to onCanceled rather than deliverResult.
        cancelLoad();
    }


    /**
     * Working group for one bucket during buildBuckets; only its id, name, item count and newest
     * item reach the BucketInfo.
     */
    private static final class Bucket {
        String id;
        String name;
        List<MediaItem> items;

        Bucket(String id, String name) {
            this.id = id;
            this.name = name;
            this.items = new ArrayList<MediaItem>();
        }
    }

    /**
     * Minimal record used only to count items and to find each bucket's newest one.
     */
    private static final class MediaItem {
        Uri uri;
        long dateTaken;

        MediaItem(Uri uri, long dateTaken) {
            this.uri = uri;
            this.dateTaken = dateTaken;
        }
    }
}
