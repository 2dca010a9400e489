/*
 * Checks that a tap on a view observed by a WindowEventsListener reaches its native mouse
 * callbacks, carrying the handler value passed to Create. A Robolectric shadow replaces
 * nativeOnMouseDown and nativeOnMouseUp, so each call is logged as text instead of entering native
 * code. The test then dispatches a down and an up event and compares the log.
 */
package org.webrtc.videoengine;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WindowEventsListenerTest.ShadowListener.class)
public class WindowEventsListenerTest {
    @Implements(className = "org.webrtc.videoengine.WindowEventsListener")
    public static class ShadowListener {
        /**
         * Static, so every shadow instance writes to one log. Only the handler and x are recorded,
         * so the expected string never depends on y.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected void nativeOnMouseDown(long handler, View view, float x, float y) {
            calls.add("down " + handler + " " + x);
        }

        @Implementation
        protected void nativeOnMouseUp(long handler, View view, float x, float y) {
            calls.add("up " + handler + " " + x);
        }
    }

    @Test
    public void tapOnAnObservedViewReachesTheEngine() {
        View view = new View(RuntimeEnvironment.getApplication());
        // The listener must observe the view before any event is dispatched, or the shadowed
        // callbacks are never reached.
        WindowEventsListener.Create(RuntimeEnvironment.getApplication(), 5).StartObservingViewEvents(view);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10f, 20f, 0));
        // The 5 given to Create appears as the handler in both entries, and 10.0 is the x of both
        // the down and the up event, in dispatch order.
        assertEquals("[down 5 10.0, up 5 10.0]", ShadowListener.calls.toString());
    }
}
