/*
 * Checks the gallery loaders against the fixture's media store, calling loadInBackground directly
 * so each load is synchronous. setUp installs a fresh store, so every test starts from the same
 * rows. Camera holds beach (300_000), park (100_000) and the video clip (300_000). Download holds
 * poster (200_000).
 */
package com.cyrevia.mobile.client.gallery.loader;

import static com.cyrevia.mobile.client.gallery.MediaStoreFixture.addImage;
import static com.cyrevia.mobile.client.gallery.MediaStoreFixture.addVideo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.cyrevia.mobile.client.gallery.BucketInfo;
import com.cyrevia.mobile.client.gallery.DataItem;
import com.cyrevia.mobile.client.gallery.MediaStoreFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryLoadersTest {
    private Application app;
    private Uri beach, park, poster, clip;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MediaStoreFixture.install(app);
        // addImage always writes PNG bytes, so the extension only shows in the stored path.
        beach = addImage(app, "Camera", 300_000, Color.BLUE, "beach.jpg");
        park = addImage(app, "Camera", 100_000, Color.GREEN, "park.jpg");
        poster = addImage(app, "Download", 200_000, Color.YELLOW, "poster.gif");
        clip = addVideo(app, "Camera", 300_000, 5000, "clip.mp4");
    }

    @Test
    public void albumsAreCountedAndOrderedNewestFirstAfterTheRecentEntry() throws Exception {
        // Dated 900_000, this video would raise Camera's latest date to 900_000 if counted; the
        // later assertions of 300_000 and a Camera count of 3 show it is not.
        addVideo(app, "Camera", 900_000, 0, "empty.mp4"); // zero length: left out
        List<BucketInfo> albums = new BucketLoader(app, false).loadInBackground();
        // The recent entry with id "-1" comes first, counting all four items and with no latest
        // uri, then Camera (latest 300_000) before Download (latest 200_000).
        assertEquals(3, albums.size());
        assertEquals("-1", albums.get(0).bucketId);
        assertEquals(4, albums.get(0).count);
        assertNull(albums.get(0).latestUri);
        assertEquals("Camera", albums.get(1).bucketName);
        assertEquals(3, albums.get(1).count);
        assertEquals(300_000, albums.get(1).latestDate);
        assertEquals("Download", albums.get(2).bucketName);
        assertEquals(poster, albums.get(2).latestUri);

        // With the second argument true, Camera's count falls from 3 to 2.
        assertEquals(2, new BucketLoader(app, true).loadInBackground().get(1).count);
        // Without read permission the loader still returns the recent entry alone, counting 0.
        Shadows.shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        List<BucketInfo> denied = new BucketLoader(app, false).loadInBackground();
        assertEquals(1, denied.size());
        assertEquals(0, denied.get(0).count);
    }

    @Test
    public void aNewItemInTheMediaStoreMarksTheAlbumsChanged() {
        BucketLoader loader = new BucketLoader(app, false);
        // Row 7 does not exist; only the change notification matters. Idling the main looper
        // delivers it to the loader's observer, and since the loader was never started the change
        // is kept as a flag that takeContentChanged reads.
        app.getContentResolver().notifyChange(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7), null);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(loader.takeContentChanged());
    }

    @Test
    public void albumItemsAreTypedAndSortedByDateImagesFirstOnATie() {
        // Same derivation as the fixture's bucket_id.
        String camera = String.valueOf("Camera".hashCode());
        List<DataItem> items = new BucketItemsLoader(app, camera, false, false).loadInBackground().items;
        assertEquals(3, items.size());
        // beach and clip share 300_000 and the image sorts first; park, at 100_000, comes last.
        assertEquals(beach, items.get(0).uri);
        assertEquals(DataItem.Type.VIDEO, items.get(1).type);
        assertEquals(clip, items.get(1).uri);
        assertEquals(park, items.get(2).uri);

        List<DataItem> recent = new BucketItemsLoader(app, "-1", true, true).loadInBackground().items;
        assertEquals(2, recent.size());
        assertEquals(DataItem.Type.IMAGE, recent.get(1).type);
    }

    @Test
    public void latestMediaSkipsExcludedGifsAndPrefersTheImageOnATie() throws Exception {
        addImage(app, "Download", 1_000_000, Color.RED, "newest.gif");
        // newest.gif at 1_000_000 is skipped here, leaving beach and clip tied at 300_000, where
        // the image wins.
        assertEquals(beach, new LatestMediaLoader(app, false, true).loadInBackground());
        Uri newest = new LatestMediaLoader(app, true, false).loadInBackground();
        // The uri of newest.gif was not kept, so the row is identified by the file name of its
        // resolved path.
        assertEquals("newest.gif", new java.io.File(ru.pelraro.util.UriHelper.resolvePath(app, newest)).getName());
    }
}
