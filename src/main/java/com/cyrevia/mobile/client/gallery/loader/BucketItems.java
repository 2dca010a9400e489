/*
 * Pairs a bucket id with its loaded items; BucketItemsLoader delivers it to the gallery grid.
 */
package com.cyrevia.mobile.client.gallery.loader;

import com.cyrevia.mobile.client.gallery.DataItem;

import java.util.List;

/**
 * The items of one bucket, newest first.
 */
public final class BucketItems {
    public final String bucketId;
    public final List<DataItem> items;

    public BucketItems(String bucketId, List<DataItem> items) {
        this.bucketId = bucketId;
        this.items = items;
    }
}
