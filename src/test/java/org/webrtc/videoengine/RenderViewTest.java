package org.webrtc.videoengine;

import static org.junit.Assert.assertEquals;

import android.opengl.GLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class RenderViewTest {
    @Test
    public void clearsTheFrameWhileNoNativeRendererIsRegistered() {
        RenderView view = new RenderView(RuntimeEnvironment.getApplication());
        final List<String> gl = new ArrayList<>();
        GL10 gl10 = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> gl.add(method.getName() + (method.getName().equals("glClear") ? args[0] : "")));
        view.onDrawFrame(gl10);
        assertEquals("[glViewport, glClearColor, glClear16640]", gl.toString());
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, view.getRenderMode());
    }
}
