/*
 * Tests the gallery screen under Robolectric against media-store images made by MediaStoreFixture.
 * It checks that intent extras reach the activity's fields, that the album spinner and item grid
 * fill, and that the presenter allows a single selection. The adapters fill only after looper work
 * runs, so each count is checked through await.
 */
package com.cyrevia.mobile.client.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrevia.mobile.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class GalleryScreenTest {

    /** Runs the main looper until done holds (about 5 s at most): background work hands its results to the UI thread. */
    public static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds of idling, each with a 20 ms sleep. The final assert fails the test if
        // done never held.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void galleryListsTheAlbumsAndSelectsItems() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaStoreFixture.install(app);
        // Three images in two buckets: two in Camera and one in Download.
        MediaStoreFixture.addImage(app, "Camera", 300_000, Color.BLUE, "beach.jpg");
        MediaStoreFixture.addImage(app, "Camera", 100_000, Color.GREEN, "park.jpg");
        MediaStoreFixture.addImage(app, "Download", 200_000, Color.YELLOW, "poster.jpg");
        Intent intent = GalleryActivity_.intentBuilder(app).withPickMode().withRecipient("u1")
                .withExtraCameraStart().withMaxGalleryPhoto().get();
        GalleryActivity_ activity = Robolectric.buildActivity(GalleryActivity_.class, intent).setup().get();

        assertEquals(101, activity.pickMode);
        assertEquals("u1", activity.recipient);
        assertTrue(activity.cameraStart);
        assertNotNull(activity.swipeBackLayout);
        // A new intent carrying only clickType updates clickType and leaves recipient as the first
        // intent set it.
        activity.setIntent(new Intent().putExtra("clickType", 7));
        assertEquals(7, activity.clickType);
        assertEquals("u1", activity.recipient);

        Spinner spinner = activity.findViewById(R.id.gallery_albums);
        GalleryAdapter albums = (GalleryAdapter) spinner.getAdapter();
        // The count of 3 is the Recent photos entry checked at position 0 plus the two buckets.
        await(() -> albums.getCount() == 3);
        View collapsed = albums.getView(0, null, spinner);
        TextView title = collapsed.findViewById(R.id.abs__action_bar_title);
        assertEquals("Recent photos", title.getText().toString());
        // The collapsed spinner view hides the subtitle, while drop-down rows show the item count.
        assertEquals(View.GONE, collapsed.findViewById(R.id.abs__action_bar_subtitle).getVisibility());
        View row = albums.getDropDownView(1, null, spinner);
        TextView count = row.findViewById(R.id.abs__action_bar_subtitle);
        // Row 1 reports 2 items, which only the Camera bucket holds.
        assertEquals("2 items", count.getText().toString());
        assertEquals(View.VISIBLE, count.getVisibility());

        GridView grid = activity.findViewById(R.id.gallery_items);
        // The grid holds all three photos, whichever album they are in.
        await(() -> grid.getAdapter().getCount() == 3);
        SelectableItem first = (SelectableItem) grid.getAdapter().getItem(0);
        SelectableItem second = (SelectableItem) grid.getAdapter().getItem(1);
        assertTrue(activity.presenter.toggle(first));
        assertTrue(first.isSelected());
        assertFalse(activity.presenter.toggle(second)); // at most one photo in this picker
        // Equality and hash of SelectableItem follow the wrapped item, so a new wrapper of the
        // same item matches the selected one.
        assertEquals(first, new SelectableItem(first.item));
        assertEquals(first.hashCode(), new SelectableItem(first.item).hashCode());
        // Toggling the selected item again clears its selection.
        activity.presenter.toggle(first);
        assertFalse(first.isSelected());
    }
}
