/*
 * Checks that OsMonitor passes OS events on to the native engine. ShadowOsMonitor replaces the
 * native methods with recorders that add entries, prefixed by the handle, to a static list. The
 * test builds a monitor with handle 7 and fires a headset broadcast, two connectivity broadcasts,
 * an activity lifecycle and two memory trims. It then compares that monitor's recorded calls with
 * the expected sequence.
 */
package ru.pelraro.voip2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OsMonitorTest.ShadowOsMonitor.class)
public class OsMonitorTest {
    /** Records what reaches the engine through the native methods. */
    @Implements(OsMonitor.class)
    public static class ShadowOsMonitor extends ShadowBroadcastReceiver {
        /**
         * The list is static and never cleared, so it is shared by all instances; the test filters
         * on the "7 " prefix to keep only its own monitor's calls.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected void nativeOnAudioPathChanged(long handle, boolean headset) {
            calls.add(handle + " " + "audio " + headset);
        }

        @Implementation
        protected void nativeOnNetworkChanged(long handle, int type, int subtype) {
            calls.add(handle + " " + "net " + type + "," + subtype);
        }

        @Implementation
        protected void nativeOnGoneToBackground(long handle, boolean background) {
            calls.add(handle + " " + "background " + background);
        }

        @Implementation
        protected void nativeOnMemoryWarning(long handle, boolean low, int level, int total, int avail) {
            // Only the trim level is recorded; the other memory figures are ignored.
            calls.add(handle + " " + "memory " + level);
        }
    }

    @Test
    public void passesOsEventsToTheEngine() {
        Application app = RuntimeEnvironment.getApplication();
        OsMonitor monitor = new OsMonitor(app, 7);
        monitor.start();
        // A state of 1 must be reported as headset true.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Two connectivity broadcasts lead to a single net entry, so a repeat for the same network
        // is not passed on again.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts are delivered on the main looper, so idling it runs the receiver before the
        // activity steps.
        shadowOf(Looper.getMainLooper()).idle();
        // The activity goes to resumed and then stopped. The two idles let any delayed reports
        // through, and the expected order is foreground first, then background.
        Robolectric.buildActivity(Activity.class).create().start().resume().pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        // Two trims at the same level yield a single memory entry.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);

        // The expected net entry is built from the active network's type and subtype as
        // Robolectric reports them.
        NetworkInfo net = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        assertEquals(Arrays.asList("7 audio true", "7 net " + net.getType() + "," + net.getSubtype(), "7 background false",
                "7 background true", "7 memory " + ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW),
                ShadowOsMonitor.calls.stream().filter(c -> c.startsWith("7 ")).collect(Collectors.toList()));
    }
}
