/*
 * Checks that ThrottledUpdater gathers requests and delivers them on the main looper after the
 * given delay, with the looper advanced in virtual time. The callback records each delivery in
 * calls. Each test ends with destroy on its updater.
 */
package com.cyrevia.mobile.client.list;

import static org.junit.Assert.assertEquals;


import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ThrottledUpdaterTest {
    final List<Object> calls = new ArrayList<>();
    /**
     * Records "all", "invalidate" or a copy of the updated set, so a later change to the passed
     * set cannot alter what was recorded.
     */
    final ThrottledUpdater.Callback<String> callback = new ThrottledUpdater.Callback<String>() {
        public void onUpdateAllItems() {
            calls.add("all");
        }

        public void onInvalidate() {
            calls.add("invalidate");
        }

        public void onItemsUpdated(Set<String> items) {
            calls.add(new HashSet<>(items));
        }
    };

    @Test
    public void updatesAreBatchedAndOnlyEscalate() {
        ThrottledUpdater<String> updater = new ThrottledUpdater<>(callback);
        updater.addItem("a", 300);
        updater.addItem("b", 300);
        updater.addItem("c", 300);
        // Three items within the same 300 ms window arrive as one onItemsUpdated holding all
        // three.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(1, calls.size());
        assertEquals(3, ((Set<?>) calls.get(0)).size());

        updater.scheduleUpdate(ThrottledUpdater.UpdateMode.Invalidate, 300);
        // An item added after an Invalidate request does not lower the mode: one "invalidate"
        // arrives and no item set.
        updater.addItem("d", 300);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("invalidate", calls.get(1));
        assertEquals(2, calls.size());
        updater.destroy();
    }

    @Test
    public void updatesWaitWhileTheAppIsPaused() {
        org.robolectric.android.controller.ActivityController<android.app.Activity> screen = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup();
        ThrottledUpdater<String> updater = new ThrottledUpdater<>(callback);
        // Pausing and stopping the only activity puts the app in the background.
        screen.pause().stop(); // the app goes to the background
        updater.addItem("a", 100);
        // Five times the delay passes with nothing delivered while in the background.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(0, calls.size());
        // Bringing the activity back delivers the waiting update by the time resume returns,
        // without idling the looper.
        screen.start().resume();
        assertEquals(1, calls.size());
        updater.destroy();
    }
}
