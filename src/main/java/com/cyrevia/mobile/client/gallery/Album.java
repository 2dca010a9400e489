/*
 * Turns a BucketInfo into spinner row data, with the cover uri turned into a string.
 */
package com.cyrevia.mobile.client.gallery;

/**
 * A row of the album spinner: title, item count and cover image.
 */
public final class Album {
    public final String bucketId;
    public final String title;
    public final int count;
    /** Uri of the newest item, or null for an album without a cover. */
    public final String cover;

    public Album(BucketInfo info) {
        this.bucketId = info.bucketId;
        this.title = info.bucketName;
        this.count = info.count;
        // Checked first because calling toString on a null uri would throw; an album with no
        // newest item keeps a null cover.
        this.cover = info.latestUri == null ? null : info.latestUri.toString();
    }
}
