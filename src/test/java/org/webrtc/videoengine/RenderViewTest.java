/*
 * Tests RenderView's GL drawing and detach handling without a native renderer. ShadowRenderView
 * replaces the native detach call and records each renderer handle it receives in a shared static
 * list. The second test reads that list after removing the view from its window.
 */
package org.webrtc.videoengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class RenderViewTest {
    @Implements(className = "org.webrtc.videoengine.RenderView")
    public static class ShadowRenderView extends ShadowGLSurfaceView {
        /**
         * The list is static and never cleared, so entries from other tests in the same run can
         * remain. The test therefore only checks that 9 is present.
         */
        static final List<Long> detached = new CopyOnWriteArrayList<>();

        @Implementation
        protected void nativeOnDetachedFromWindow(long renderer) {
            detached.add(renderer);
        }
    }

    @Test
    public void clearsTheFrameWhileNoNativeRendererIsRegistered() {
        RenderView view = new RenderView(RuntimeEnvironment.getApplication());
        final List<String> gl = new ArrayList<>();
        // A proxy GL10 that records the name of each method called, with glClear's argument
        // appended. The call order and the clear mask can then be compared as one string.
        GL10 gl10 = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> gl.add(method.getName() + (method.getName().equals("glClear") ? args[0] : "")));
        view.onDrawFrame(gl10);
        // With no native object registered, a frame consists only of a viewport, a clear colour
        // and a clear, in that order. The view keeps rendering continuously.
        assertEquals("[glViewport, glClearColor, glClear16640]", gl.toString());
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, view.getRenderMode());
    }

    @Test
    @Config(shadows = ShadowRenderView.class)
    public void theRendererIsDetachedWhenTheViewLeavesItsWindow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RenderView view = new RenderView(activity);
        activity.setContentView(view);
        // Registering handle 9 and then removing the view from its parent must pass that same
        // handle to the detach call.
        view.RegisterNativeObject(9);
        ((ViewGroup) view.getParent()).removeView(view);
        assertTrue(ShadowRenderView.detached.contains(9L));
    }
}
