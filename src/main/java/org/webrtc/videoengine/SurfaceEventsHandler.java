/*
 * Owns a SurfaceView used as a camera preview surface, inserts it into a parent view and forwards
 * its lifecycle events to a SurfaceEventsCallback. As an orientation listener it also works out a
 * rotation of 0, 90 or 270 and reports changes to the callback. With system auto-rotation on, the
 * rotation comes from the display; otherwise the sensor angle is used once per raised binding
 * flag, and later updates report nothing. Sensor events closer than 33 ms are coalesced into one
 * delayed check posted on the handler from setHandler, which must be set first.
 */
package org.webrtc.videoengine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

public class SurfaceEventsHandler extends OrientationEventListener {
    /**
     * Each layout pass sets _uiRotated so the next rotation update is reported.
     */
    private class CameraSurface extends SurfaceView {
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            _uiRotated = true;
        }

        private CameraSurface(Context context) {
            super(context);
        }
    }

    private static String LOG_TAG = "vie@cap:surfaceHandler";
    /**
     * 0xffffffff is the int -1, the "no value yet" marker for angles and rotation; it also equals
     * OrientationEventListener.ORIENTATION_UNKNOWN.
     */
    private static int kUnitialized = 0xffffffff;

    public  CameraSurface _cameraSurface;
    private SurfaceHolder _cameraSurfaceHolder;
    public  volatile boolean _cameraSurfaceCreated;

    public int _screenRotation;
    public int _sensorAngle;
    /**
     * The last angle reported by the sensor-binding branch; a new binding reports only when the
     * nearest angle differs from it.
     */
    private int _nearestSensorAngle;

    private long _deviceAnglePrevMs;

    /**
     * While true and auto-rotation is off, the next update binds to the sensor angle; the
     * constructor, surfaceDestroyed and stopListenOrientationEvents raise it.
     */
    public boolean _rotateOnceToBindNativeCameraOrientation;
    private boolean _activityRotationEnabled;

    /**
     * null means not yet read; surfaceDestroyed sets it back to null so the next surface re-reads
     * the setting.
     */
    public Boolean _systemAutoRotationEnabled;

    private Display _display;
    public volatile boolean _uiRotated; // keep track of UI rotation events
    private Handler _handler;
    public final Runnable _rotationCheckProc;
    private WeakReference<ViewGroup> _parentFrameRef;

    private final Context _context;
    public SurfaceEventsCallback  callback;

    private final Callback _surfaceTextureListener;

    static boolean UiThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Returns false, without caching, when the activity disables rotation. Otherwise the setting
     * is read once: missing (-1) or 0 means off, and so does a device that cannot detect
     * orientation.
     */
    private boolean isSystemAutoRotationEnabled() {
        if ( !_activityRotationEnabled )
            return false;

        if ( _systemAutoRotationEnabled != null )
            return _systemAutoRotationEnabled.booleanValue();

        int value = Settings.System.getInt(_context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, -1);
        boolean enabled = (value != -1 && value != 0) && canDetectOrientation();

        _systemAutoRotationEnabled = Boolean.valueOf(enabled);

        return _systemAutoRotationEnabled.booleanValue();
    }

    /**
     * ROTATION_90 gives 270, ROTATION_270 gives 90, and ROTATION_0 gives 360, not 0, because the
     * degrees are subtracted from 360.
     */
    private int getDefaultDisplayOrientation() {
        if (_context==null) {
            return kUnitialized;
        }
        int orientation = 0;
        Display display = ((WindowManager) _context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        switch (display.getRotation()) {
            case Surface.ROTATION_0:
                orientation = 0;
                break;
            case Surface.ROTATION_90:
                orientation = 90;
                break;
            case Surface.ROTATION_180:
                orientation = 180;
                break;
            case Surface.ROTATION_270:
                orientation = 270;
                break;
        }
        orientation = 360 - orientation;
        return orientation;
    }

    SurfaceEventsHandler(Context context) {
        super(context);
        this._uiRotated = true;
        this._screenRotation = kUnitialized;
        this._sensorAngle = kUnitialized;
        this._nearestSensorAngle = kUnitialized;
        this._activityRotationEnabled = true;
        this._rotateOnceToBindNativeCameraOrientation = true;

        this._surfaceTextureListener = new Callback() {
            public void surfaceChanged (SurfaceHolder holder,
                                        int format,
                                        int width,
                                        int height){
                String.format("onSurfaceTextureSizeChanged: w=%d,h=%d", width, height);
                _uiRotated = true;

                if ((callback != null) && (_cameraSurface != null))
                    callback.cameraSurfaceChanged(_cameraSurface.getHolder());
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                new StringBuilder().append("surfaceCreated holder=").append(holder);
                _cameraSurfaceCreated = true;
                if (callback != null)
                    callback.surfaceReady(holder);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Clears rotation state so the next surface starts with a fresh binding, and
                // cancels the pending check, which needs _handler set.
                _cameraSurfaceCreated = false;
                _uiRotated = false;
                _screenRotation = kUnitialized;
                _sensorAngle = kUnitialized;

                _systemAutoRotationEnabled = null;
                _rotateOnceToBindNativeCameraOrientation = true;

                unscheduleProc(_rotationCheckProc);

                if (callback != null)
                    callback.surfaceDestroyed();
            }
        };

        this._context = context;

        // The deferred half of the throttle applies the latest stored angle and does nothing when
        // that angle is kUnitialized.
        this._rotationCheckProc = new Runnable() {
            public void run() {
                if (_sensorAngle != kUnitialized) {
                    updateCameraSurfaceRotation(_sensorAngle);
                    return;
                }
            }
        };
    }

    private void insertCameraSurfaceIntoParent(ViewGroup parent, boolean insert)
    {
        // The else pairs with if (insert), so removal needs both parent and surface; the
        // indexOfChild checks stop a second add or remove of the same view.
        if (parent != null) if (this._cameraSurface != null) if (insert) {
            if (parent.indexOfChild(this._cameraSurface) < 0) parent.addView(this._cameraSurface);
        }
        else
            if (parent.indexOfChild(this._cameraSurface) >= 0) parent.removeView(this._cameraSurface);
    }

    /**
     * removeCallbacks clears any earlier posting, so a burst of events leaves one pending run.
     */
    private void scheduleProc(Runnable rp, int delayMs) {
        unscheduleProc(rp);
        this._handler.postDelayed(rp, delayMs);
    }

    private void unscheduleProc(Runnable rp) {
        this._handler.removeCallbacks(rp);
    }

    interface SurfaceEventsCallback {
        public void surfaceReady(SurfaceHolder holder);
        public void cameraSurfaceOrientationChanged(int orientation);
        public void cameraSurfaceChanged(SurfaceHolder surfaceHolder);
        public void surfaceDestroyed ();
    }

    final SurfaceHolder getSurfaceHolder() {
        return this._cameraSurfaceHolder;
    }

    final boolean cameraSurfaceCreated() {
        return this._cameraSurfaceCreated;
    }

    void setHandler(Handler handler) {
        this._handler = handler;
    }

    void setCallback(SurfaceEventsCallback callback) {
        this.callback = callback;
    }

    /**
     * Events at 0, 10 and 20 ms: the first is applied at once, the other two only store their
     * angle, and the check reposted at 20 ms runs at 53 ms with the 20 ms angle.
     */
    public void onOrientationChanged(int deviceAngle) {
        long timeNow = SystemClock.uptimeMillis();
        // more often than 33ms == 30fps;
        if (timeNow - this._deviceAnglePrevMs < 33) {
            this._sensorAngle = deviceAngle;
            scheduleProc(this._rotationCheckProc, 33);
            return;
        }
        this._deviceAnglePrevMs = timeNow;
        updateCameraSurfaceRotation(deviceAngle);
    }

    /**
     * Drops the cached display and sets _uiRotated so the next update reports; the cached setting
     * and binding flag stay as they are.
     */
    void reset() {
        this._display = null;
        this._uiRotated = true;
        this._screenRotation = kUnitialized;
        this._activityRotationEnabled = true;
    }

    private void updateCameraSurfaceRotation(int sensorAngle) {
        int rotation;
        boolean report = false;
        if (isSystemAutoRotationEnabled()) { // system orientation enabled
            if (_display==null) {
                WindowManager wm = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
                _display = wm.getDefaultDisplay();
            }
            // ROTATION_0 and ROTATION_180 both give 0; a report happens when the UI rotated or the
            // value differs from the last report.
            switch (_display.getRotation()) {
                case Surface.ROTATION_90:
                    rotation = 270;
                    break;
                case Surface.ROTATION_270:
                    rotation = 90;
                    break;
                default:
                    rotation = 0;
                    break;
            }
            report = this._uiRotated || rotation != this._screenRotation;
        } else if (this._rotateOnceToBindNativeCameraOrientation) { // system orientation disabled
            // The switch keeps 90 and 270 and turns any other nearest angle, 180 included, into 0;
            // a value equal to the last binding reports nothing, and the flag is cleared either
            // way.
            rotation = VideoCapture.nearestAngle(sensorAngle);
            if (rotation != this._nearestSensorAngle) {
                switch (rotation) {
                    case (90):
                        rotation = 90;
                        break;
                    case (270):
                        rotation = 270;
                        break;
                    default:
                        rotation = 0;
                        break;
                }
                this._nearestSensorAngle = rotation;
                report = true;
            } else {
                report = false;
                rotation = 0;
            }
            this._rotateOnceToBindNativeCameraOrientation = false;
        } else {
            rotation = 0;
        }

        if (report) {
            new StringBuilder()
                    .append("updateCameraSurfaceRotation")
                    .append(" sensorAngle=").append(sensorAngle)
                    .append(", screenRotationPrev=").append(rotation)
                    .append(", _screenRotation=").append(this._screenRotation)
                    .append(", _uiRotated=").append(this._uiRotated);

            // Clearing _uiRotated means an unchanged rotation is not reported again until the UI
            // rotates.
            this._screenRotation = rotation;
            this._uiRotated = false;
            if (this.callback != null) {
                this.callback.cameraSurfaceOrientationChanged(this._screenRotation);
            }
        }
    }

    /**
     * Views may only be changed on the UI thread. A non-null parent gets a new CameraSurface and
     * is held weakly; null removes the surface from that parent if it is still alive and drops all
     * references.
     */
    void setParentFrame(boolean activityRotationEnabled, ViewGroup parentView) {
        new StringBuilder()
                .append("SetParentFrameForCameraSurface")
                .append(" parentFrame=").append(parentView)
                .append(", UiThread=").append(UiThread());

        if (!UiThread())
            throw new RuntimeException("Must be called in Ui thread context only!");

        boolean removeOnly = parentView == null;
        if (!removeOnly) {
            this._parentFrameRef = new WeakReference<ViewGroup>(parentView);
            this._cameraSurface = new CameraSurface(this._context);
            insertCameraSurfaceIntoParent(parentView, true);
            this._cameraSurfaceHolder = this._cameraSurface.getHolder();
            this._cameraSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            this._cameraSurfaceHolder.addCallback(this._surfaceTextureListener);
        } else {
            ViewGroup parentFrame = null;
            if (this._parentFrameRef != null)
                parentFrame = this._parentFrameRef.get();
            insertCameraSurfaceIntoParent(parentFrame, false);
            this._cameraSurface = null;
            this._cameraSurfaceHolder = null;
            if (this._parentFrameRef != null) {
                this._parentFrameRef.clear();
            }
            this._parentFrameRef = null;
        }
        this._activityRotationEnabled = activityRotationEnabled;
    }

    /**
     * Feeds the current display orientation at once, so a first rotation is worked out without
     * waiting for a sensor event.
     */
    void startListenOrientationEvents() {
        enable();
        this.onOrientationChanged(getDefaultDisplayOrientation());
    }

    /**
     * A deferred check still pending finds _sensorAngle at kUnitialized and does nothing; the
     * raised flag makes the next start bind again.
     */
    void stopListenOrientationEvents() {
        disable();
        this._screenRotation = kUnitialized;
        this._sensorAngle = kUnitialized;
        this._nearestSensorAngle = kUnitialized;
        this._rotateOnceToBindNativeCameraOrientation = true;
    }
}
