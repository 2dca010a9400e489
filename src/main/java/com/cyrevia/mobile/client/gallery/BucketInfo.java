/*
 * A mutable per-bucket tally: the item count plus the date and uri of the newest item seen.
 */
package com.cyrevia.mobile.client.gallery;

import android.net.Uri;

/**
 * A media store bucket (album) as BucketLoader counts it.
 */
public final class BucketInfo {
    public String bucketId;
    public String bucketName;
    public int count;
    public long latestDate;
    public Uri latestUri;
}
