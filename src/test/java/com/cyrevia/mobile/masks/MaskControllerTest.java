/*
 * Runs MaskController against the loopback MessengerServer, which lists two masks, smile and hat,
 * with hat's archive given a wrong CRC. The controller's context, location provider and state are
 * set by hand. updateMasks then fetches the list, and refreshMasks downloads, checks and unpacks
 * the archives into masks_resources under the files directory. A second controller sharing the
 * same MaskState then plays a later start.
 */
package com.cyrevia.mobile.masks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import loopback.MessengerServer;
import ru.pelraro.location.LocationProvider;
import ru.pelraro.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class MaskControllerTest {
    private MessengerServer server;

    /**
     * Stops the server the test started, after every run.
     */
    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void masksAreListedDownloadedCheckedAndUnpacked() throws Exception {
        server = MessengerServer.start("dev", 0);
        server.masks.corruptCrc("hat");
        Application app = RuntimeEnvironment.getApplication();
        MaskController controller = new MaskController();
        controller.context = app;
        controller.locationProvider = new LocationProvider(app);
        controller.state = new MaskState(app);

        // Reads the list; getLastMaskPreview then gives smile's preview url.
        controller.updateMasks();
        assertEquals(2, controller.getMasks().size());
        assertEquals("https://api.example/masks/files/smile.png", controller.getLastMaskPreview());

        controller.refreshMasks();
        // Across updateMasks and refreshMasks, two list requests reach the server.
        assertEquals(2, server.masks.listRequests); // the second one answered 304
        assertTrue(controller.engineInitialized);
        Mask smile = controller.getMasks().get(0);
        Mask hat = controller.getMasks().get(1);
        assertTrue(controller.isMaskReady(smile));
        File resources = new File(app.getFilesDir(), "masks_resources");
        // smile is unpacked to content/mask.json, and its downloaded archive is removed
        // afterwards.
        assertEquals("{\"name\":\"smile\"}", AppUtils.readFile(new File(resources, "masks/smile/content/mask.json")));
        assertFalse(new File(resources, "masks/smile/archive.zip").exists());
        // the archive whose CRC does not match is dropped, and the mask is not ready
        assertFalse(controller.isMaskReady(hat));
        // hat fails its CRC check, so neither its archive nor any unpacked content remains.
        assertFalse(new File(resources, "masks/hat/archive.zip").exists());
        assertFalse(new File(resources, "masks/hat/content/mask.json").exists());

        // next start: the list no longer has the hat, so its directory is cleaned up
        server.masks.removeMask("hat");
        MaskController next = new MaskController();
        next.context = app;
        next.locationProvider = controller.locationProvider;
        // Sharing state lets the second controller see what the first left on disk.
        next.state = controller.state;
        next.updateMasks();
        assertEquals(1, next.getMasks().size());
        next.refreshMasks();
        // smile, unpacked earlier, is still ready after the refresh, while hat's whole directory
        // is deleted because the list no longer names it.
        assertTrue(next.isMaskReady(smile));
        assertFalse(new File(resources, "masks/hat").exists());
    }
}
