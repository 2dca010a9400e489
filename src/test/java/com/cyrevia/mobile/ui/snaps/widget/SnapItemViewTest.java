/*
 * Checks that one SnapItemView cell can be rebound to each kind of snap item, and that each bind
 * sets the content description, visibility and name for that kind. The first test walks a single
 * cell through the make-story button, the user's own story loaded from a file, another user's
 * story, and an item of no known kind, which bind rejects. The second test gives the cell an
 * account controller and rebinds it from a story with text to one without. It checks that the old
 * name does not stay behind.
 */
package com.cyrevia.mobile.ui.snaps.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.cyrevia.mobile.client.gallery.GalleryScreenTest;
import com.cyrevia.mobile.controller.AccountController;
import com.cyrevia.mobile.controller.snap.MakeStorySnap;
import com.cyrevia.mobile.controller.snap.SelfSnap;
import com.cyrevia.mobile.controller.snap.SnapInfo;
import com.cyrevia.mobile.controller.snap.SnapItem;
import com.cyrevia.mobile.controller.snap.UserSnap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import ru.pelraro.instantmessanger.icq.ICQProfile;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnapItemViewTest {

    @Test
    public void cellsShowTheButtonTheOwnStoryAndOthersStories() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SnapItemView cell = InflatedSnapItemView.create(context, true);
        // The layout width is 82 dp converted to pixels by the screen density, with one pixel of
        // slack allowed.
        assertEquals(82 * context.getResources().getDisplayMetrics().density, cell.getLayoutParams().width, 1);

        cell.bind(new SnapItemHolder(new MakeStorySnap()));
        assertEquals("make_snap_button", cell.getContentDescription());
        assertEquals(View.VISIBLE, cell.placeholderView.getVisibility());
        assertEquals(View.GONE, cell.photoView.getVisibility());

        // A real 40×60 PNG in the cache directory, so the own-story photo has a file to load from
        // its path.
        File story = new File(context.getCacheDir(), "story.png");
        try (FileOutputStream out = new FileOutputStream(story)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        cell.bind(new SnapItemHolder(new SelfSnap(story.getPath())));
        assertEquals("self_snap", cell.getContentDescription());
        // The photo is not yet in place when bind returns, so the test waits until the view holds
        // a bitmap before checking visibility.
        GalleryScreenTest.await(() -> cell.photoView.getBitmap() != null);
        assertEquals(View.VISIBLE, cell.photoView.getVisibility());

        cell.bind(new SnapItemHolder(new UserSnap("u2", "https://api.example/snap/1", new SnapInfo("u3", "Trip"))));
        // The description is built from the story's own user id, u2, not from the u3 inside its
        // SnapInfo.
        assertEquals("contact_snap_u2", cell.getContentDescription());
        assertEquals(View.VISIBLE, cell.overlayView.getVisibility());
        cell.recycle();

        try {
            // An anonymous SnapItem matches none of the kinds bind handles, so bind must throw
            // IllegalStateException instead of showing anything.
            cell.bind(new SnapItemHolder(new SnapItem() { }));
            fail();
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().startsWith("Unknown snap item"));
        }
    }

    @Test
    public void aStoryWithoutTextOfAnUnknownContactReplacesTheOldName() {
        ICQProfile me = new ICQProfile("100", "u@x");
        SnapItemView cell = InflatedSnapItemView.create(RuntimeEnvironment.getApplication(), false);
        cell.accountController = new AccountController() {
            @Override
            public ICQProfile getProfile() {
                return me;
            }
        };
        cell.bind(new SnapItemHolder(new UserSnap("u2", "https://api.example/snap/1", new SnapInfo("u3", "Trip"))));
        assertEquals("Trip", cell.nameView.getText().toString());
        // Rebinding the same cell to a story with empty text must clear the name view. It must not
        // leave Trip there from the earlier bind.
        cell.bind(new SnapItemHolder(new UserSnap("u4", "https://api.example/snap/2", new SnapInfo("u5", ""))));
        assertEquals("", cell.nameView.getText().toString());
    }
}
