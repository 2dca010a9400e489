/*
 * Shows rendered video in a GLSurfaceView whose GL thread calls onDrawFrame continuously, sleeping
 * to cap the frame rate. Each frame goes to a native renderer registered by handle, or the view is
 * cleared to black when no renderer is registered, rendering is off or no surface exists yet. One
 * lock guards the handle and the enable flag, so registration changes wait for a native draw in
 * progress. Attach and visibility changes notify the native side, and detach is queued onto the GL
 * thread and awaited. The static GLES version set in the constructor drives both the context
 * factory and the config chooser.
 */
package org.webrtc.videoengine;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.SurfaceHolder;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class RenderView extends GLSurfaceView implements GLSurfaceView.Renderer {
    private static String LOG_TAG = "RenderView";
    private boolean _surfaceCreated = false;
    /**
     * Static, so it is shared by every instance; 41 ms caps drawing near 24 frames per second
     * (1000 / 41 ≈ 24.4).
     */
    private static int _screen_update_period_ms = 41;
    /**
     * Static, so the most recently constructed view decides both the client version ContextFactory
     * asks for and the renderable type ConfigChooser demands.
     */
    private static int _glesVersion = 1;

    /**
     * Held by onDrawFrame across the native draw, so RegisterNativeObject or
     * DeRegisterNativeObject on another thread waits until the frame in progress finishes.
     */
    private ReentrantLock _nativeFunctionLock = new ReentrantLock();
    /**
     * 0 means no renderer: frames are cleared and attach/detach notifications are skipped.
     */
    public long _nativeRender = 0;
    private boolean _renderingEnabled = false;  //turn on/off rendering loop.
    private int _viewWidth=0;
    private int _viewHeight=0;
    private boolean _threadPrioritySet=false;
    private long _prevDrawTimeMs = 0;
    /**
     * When non-null, offered as the share context to each new EGL context; ContextFactory clears
     * it if a shared creation fails.
     */
    private static EGLContext _sharedEGLContext = null;

    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("RenderView.onWindowVisibilityChanged visible=");
        boolean visible = true;
        boolean attach = true;
        if (visibility != VISIBLE) {
            visible = false;
        }
        stringBuilder.append(visible);
        if (visibility != VISIBLE) attach = false;
        // Any state other than VISIBLE counts as a detach, so the native side loses its window
        // while hidden and is attached again when shown.
        attachNativeContext(attach);
    }

    protected void DeRegisterNativeObject () {
        _nativeFunctionLock.lock();
        _nativeRender = 0;
        _nativeFunctionLock.unlock();
    }

    protected void RegisterNativeObject (long nativeObject) {
        _nativeFunctionLock.lock();
        _nativeRender = nativeObject;
        _nativeFunctionLock.unlock();
    }

    protected void EnableRendering (boolean enable){
        _nativeFunctionLock.lock();
        this._renderingEnabled = enable;
        _nativeFunctionLock.unlock();
    }

    /**
     * Zero or negative fps is ignored. Integer division: 30 fps gives 33 ms, 60 gives 16 ms, and
     * anything above 1000 gives 0, which turns off the sleep in onDrawFrame for all instances.
     */
    protected void SetMaxRenderFps (int fps) {
        if (fps > 0) {
            _screen_update_period_ms = 1000 / fps;
        }

    }

    /**
     * Before onSurfaceCreated has run, the request is dropped rather than queued.
     */
    protected void PulseRendering () {
        if (this._surfaceCreated) {
            requestRender();
        }

    }

    public RenderView (Context context) {
        super(context);
        boolean useShaders = nativeUseShaders();
        int glesVersion = 1;
        // Shaders need an OpenGL ES 2 context; otherwise ES 1 is requested.
        if (useShaders) {
            glesVersion = 2;
        }
        _glesVersion = glesVersion;

        // The factory and chooser must be installed before setRenderer starts the GL thread;
        // GLSurfaceView rejects them afterwards.
        super.setEGLContextFactory(new ContextFactory());
        super.setEGLConfigChooser(new ConfigChooser());
        super.setRenderer(this);
        // RENDERMODE_CONTINUOUSLY must come after setRenderer; the pacing is done by
        // the sleep in onDrawFrame.
        super.setRenderMode(RENDERMODE_CONTINUOUSLY);
        // The API 11 call; false lets the EGL context be destroyed on pause, so ContextFactory
        // creates a new one on resume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setPreserveEGLContextOnPause(false);
        }
    }
    private native void nativeOnDrawFrame(long nativeRender, int width, int height);
    private native void nativeOnAttachedToWindow(long nativeRender);
    private native void nativeOnDetachedFromWindow(long nativeRender);
    private static native boolean nativeUseShaders();

    protected void onAttachedToWindow () {
        super.onAttachedToWindow();
        attachNativeContext(true);
    }

    protected void onDetachedFromWindow() {
        // The superclass stops the GL thread, so the queued detach is awaited before; the bound
        // covers a GL thread that has already died.
        attachNativeContext(false);
        // queueEvent runs runnables in order, so this one counts down only after the queued native
        // detach has run.
        final CountDownLatch detached = new CountDownLatch(1);
        queueEvent(new Runnable() {
            public void run() {
                detached.countDown();
            }
        });
        try {
            detached.await(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
        }
        super.onDetachedFromWindow();
    }

    public void onDrawFrame(GL10 gl10) {
        // With a 41 ms period and 10 ms elapsed, the thread sleeps 31 ms; an elapsed value of zero
        // or below sleeps period minus period, that is 0 ms.
        int elapsedMs = (int) (System.currentTimeMillis() - _prevDrawTimeMs);

        if (elapsedMs < _screen_update_period_ms) try {
            Thread.sleep(_screen_update_period_ms - ((elapsedMs > 0) ? elapsedMs : _screen_update_period_ms));
        } catch (InterruptedException e) {
        }
        if (!_threadPrioritySet) {
            try {
                // It is applied once to the GL thread, and a
                // failure is not retried.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
            } catch(Exception ex) {
            }
            _threadPrioritySet = true;
        }
        _nativeFunctionLock.lock();
        // In any other case the viewport is cleared to opaque black so stale content is not shown.
        if (0L != _nativeRender && _renderingEnabled && _surfaceCreated) {
            nativeOnDrawFrame(_nativeRender, _viewWidth, _viewHeight);
        } else {
                gl10.glViewport(0, 0, _viewWidth, _viewHeight);
                gl10.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
                gl10.glClear(16640);
        }
        _nativeFunctionLock.unlock();
        // Taken after the draw, so the pacing gap counts from the end of this frame.
        _prevDrawTimeMs = System.currentTimeMillis();
    }
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("RenderView.onSurfaceChanged w=");
        stringBuilder.append(width);
        stringBuilder.append(", h=");
        stringBuilder.append(height);

        _viewWidth=width;
        _viewHeight=height;
    }

    public void onSurfaceCreated(GL10 gl10, EGLConfig config) {
        // Only ever set to true; it enables PulseRendering and is one condition for native
        // drawing.
        _surfaceCreated = true;
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
    }

    /**
     * Captures whatever EGL context is current on the calling thread as the share context for
     * contexts created later; existing contexts are unaffected.
     */
    private static void SetupSharedEGLContext() {
        final EGL10 egl = (EGL10) EGLContext.getEGL();
        _sharedEGLContext = egl.eglGetCurrentContext();
    }

    private static void ReleaseSharedEGLContext() {
        _sharedEGLContext = null;
    }

    /**
     * The lock keeps the handle from being swapped between the zero check and the call. Detach
     * runs on the GL thread, where the GL context is current; the queued runnable reads
     * _nativeRender again when it runs.
     */
    private void attachNativeContext(boolean attach) {
        this._nativeFunctionLock.lock();
        if (0L != this._nativeRender) {
            if (!attach) {
                queueEvent(new Runnable() {
                    public void run() {
                        RenderView.this.nativeOnDetachedFromWindow(RenderView.this._nativeRender);
                    }
                });
            } else {
                nativeOnAttachedToWindow(this._nativeRender);
            }
        }

        this._nativeFunctionLock.unlock();
    }

    private static class ContextFactory
            implements GLSurfaceView.EGLContextFactory {
        private static int EGL_CONTEXT_CLIENT_VERSION = 12440;

        /**
         * eglGetError returns and resets the thread's last EGL error, so this reflects only the
         * call just before it.
         */
        private static boolean checkEglError(String prompt, EGL10 egl) {
            int err = egl.eglGetError();
            boolean result = err == EGL10.EGL_SUCCESS;
            if (!result) {
                new StringBuilder("checkEglError -- error, prompt=").append(prompt).append(", errCode=").append(err);
            }
            return result;
        }

        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
            int[] attrib_list = { EGL_CONTEXT_CLIENT_VERSION, RenderView._glesVersion, EGL10.EGL_NONE };
            EGLContext context;
            if (RenderView._sharedEGLContext != null)
                context = RenderView._sharedEGLContext;
            else
                context = EGL10.EGL_NO_CONTEXT;

            EGLContext eglContext = egl.eglCreateContext(display, eglConfig, context, attrib_list);
            // If the context creation failed, retry without a shared context.
            if (!checkEglError("ContextFactory eglCreateContext", egl)) {
                // Clearing the static share context sends later contexts straight to unshared
                // creation.
                RenderView._sharedEGLContext = null;
                eglContext = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
            }
            new StringBuilder("createContext eglContext=").append(eglContext).append(", _sharedEGLContext=")
                    .append(RenderView._sharedEGLContext);
            return eglContext;
        }

        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext eglContext) {
            egl.eglDestroyContext(display, eglContext);
        }
    }

    private static class ConfigChooser
            implements GLSurfaceView.EGLConfigChooser {
        private static int EGL_OPENGL_ES_BIT = 1;
        private static int EGL_OPENGL_ES2_BIT = 4;

        /**
         * Returns def when the query fails, so an unreadable colour size counts as 0 and cannot
         * match 5/6/5.
         */
        private static int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig eglConfig, int attribVal, int def) {
            int[] value = new int[1];
            boolean ok = egl.eglGetConfigAttrib(display, eglConfig, attribVal, value);
            if (ok) {
                return value[0];
            }
            return def;
        }

        /**
         * Asks for at least 4 bits per colour channel and returns the first exact RGB565 config
         * with no alpha, or else the first match. It throws when nothing matches the spec at all.
         */
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            int renderableType = _glesVersion == 1 ? EGL_OPENGL_ES_BIT : EGL_OPENGL_ES2_BIT;
            int[] configAttribs = { EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4, EGL10.EGL_RENDERABLE_TYPE, renderableType, EGL10.EGL_NONE };
            int[] num_config = new int[1];

            // A null array returns only the number of matches; the second call fills an array of
            // that size.
            egl.eglChooseConfig(display, configAttribs, null, 0, num_config);
            int total_confs = num_config[0];

            if (total_confs <= 0) {
                throw new IllegalArgumentException("No configs match configSpec");
            }

            EGLConfig[] configs = new EGLConfig[total_confs];
            egl.eglChooseConfig(display, configAttribs, configs, total_confs, num_config);
            for (int idx = 0; idx < total_confs; idx++) {
                EGLConfig curConfig = configs[idx];
                int depthSize = findConfigAttrib(egl, display, curConfig, EGL10.EGL_DEPTH_SIZE, 0);
                int stencilSize = findConfigAttrib(egl, display, curConfig, EGL10.EGL_STENCIL_SIZE, 0);
                if ( ((depthSize >= 0) && (stencilSize >= 0)) ) {
                    int r = findConfigAttrib(egl, display, curConfig, EGL10.EGL_RED_SIZE, 0);
                    int g = findConfigAttrib(egl, display, curConfig, EGL10.EGL_GREEN_SIZE, 0);
                    int b = findConfigAttrib(egl, display, curConfig, EGL10.EGL_BLUE_SIZE, 0);
                    int a = findConfigAttrib(egl, display, curConfig, EGL10.EGL_ALPHA_SIZE, 0);
                    // An 8/8/8/8 config is passed over, while a 5/6/5 config with alpha 0 is
                    // returned at once; with no such config, the first one EGL listed is used.
                    if ((r == 5) && (g == 6) && (b == 5) && (a == 0)) {
                        return curConfig;
                    }
                }
            }
            return configs[0];
        }
    }
}
