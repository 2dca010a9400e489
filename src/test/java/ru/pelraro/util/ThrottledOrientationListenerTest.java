/*
 * Checks that onRotationStable fires once, and only after a half turn has held steady. Time is
 * driven by the paused main looper.
 */
package ru.pelraro.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ThrottledOrientationListenerTest {
    @Test
    public void aHalfTurnFiresOnceItHasSettled() {
        final int[] stable = new int[1];
        ThrottledOrientationListener listener = new ThrottledOrientationListener(Robolectric.buildActivity(Activity.class).get()) {
            @Override
            public void onRotationStable() {
                stable[0]++;
            }
        };
        // The clock is moved on before any reading arrives.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        listener.onOrientationChanged(10);
        // A single half-turn reading (10 to 190), even after 1100 ms, fires nothing. Only a
        // repeated reading at 190 followed by another 500 ms brings exactly one call.
        listener.onOrientationChanged(190);
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals(0, stable[0]);
        listener.onOrientationChanged(190);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(1, stable[0]);
    }
}
