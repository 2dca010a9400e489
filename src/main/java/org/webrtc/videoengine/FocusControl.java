/*
 * Drives the focus of one open android.hardware.Camera. onStart switches to continuous video focus
 * when the camera offers it, and onStop cancels any focus run. onMoveFocus turns a preview point
 * into a camera focus area, switches to auto focus and starts a focus run. The focus callback then
 * reports the point to the listener by posting to the handler. onRotated stores the rotation that
 * later onMoveFocus calls apply.
 */
package org.webrtc.videoengine;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;

import java.util.Collections;
import java.util.List;

/**
 * Focus of an open camera: continuous focus while capturing, and a focus point that the camera
 * focuses on and reports back to the listener. Points are 0..1 of the preview, x to the right and
 * y down.
 */
public class FocusControl {
    public interface FocusListener {
        void onCameraFocus(float x, float y);
    }

    /** Half the side of the focus area, in the camera's -1000..1000 coordinates. */
    private static final int AREA_HALF = 100;

    private final FocusListener listener;
    private final Camera camera;
    private final boolean front;
    private final Handler handler;
    /**
     * Always 0, 90, 180 or 270 after onRotated. Before the first onRotated call it is 0, so no
     * turn is applied.
     */
    private int rotation;

    public FocusControl(FocusListener listener, Camera camera, Context context, boolean front, Handler handler) {
        this.listener = listener;
        this.camera = camera;
        this.front = front;
        this.handler = handler;
    }

    /**
     * Returns false, leaving params unchanged, when the camera lists no focus modes or lacks this
     * one. Callers then skip writing the parameters.
     */
    private boolean setFocusMode(Camera.Parameters params, String mode) {
        List<String> modes = params.getSupportedFocusModes();
        if (modes == null || !modes.contains(mode)) {
            return false;
        }
        params.setFocusMode(mode);
        return true;
    }

    public void onStart() {
        Camera.Parameters params = camera.getParameters();
        if (setFocusMode(params, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            // Parameters are written back only when the mode was accepted.
            VideoCapture.setCameraParametersSafe(camera, params);
        }
    }

    public void onStop() {
        try {
            // cancelAutoFocus throws RuntimeException in some states; it is swallowed so stopping
            // never fails.
            camera.cancelAutoFocus();
        } catch (RuntimeException e) {
            // the camera was not focusing
        }
    }

    /**
     * Focuses on the point, turned by the frame rotation and mirrored for the front camera, and
     * tells the listener the point once the camera has focused.
     */
    public void onMoveFocus(final float x, final float y) {
        Camera.Parameters params = camera.getParameters();
        // Returns without changes when the camera has no focus areas or no auto mode; the listener
        // is then never called.
        if (params.getMaxNumFocusAreas() == 0 || !setFocusMode(params, Camera.Parameters.FOCUS_MODE_AUTO)) {
            return;
        }
        float px = x, py = y;
        // Each turn maps (px, py) to (py, 1 - px). For rotation 90, (0.2, 0.3) becomes (0.3, 0.8).
        // Integer division means a rotation below 90 gives no turn.
        for (int turns = rotation / 90; turns > 0; turns--) {
            float t = px;
            px = py;
            py = 1f - t;
        }
        if (front) {
            px = 1f - px;
        }
        // Maps 0..1 onto -1000..1000. For example, 0.3 gives -400 and 0.8 gives 600.
        int cx = Math.round(px * 2000f - 1000f);
        int cy = Math.round(py * 2000f - 1000f);
        // Builds a 200-wide square around the centre, clipped at the edges. Centre (-400, 600)
        // gives (-500, 500, -300, 700). Centre (1000, 0) gives left 900, right 1000.
        Rect area = new Rect(Math.max(-1000, cx - AREA_HALF), Math.max(-1000, cy - AREA_HALF),
                Math.min(1000, cx + AREA_HALF), Math.min(1000, cy + AREA_HALF));
        params.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
        VideoCapture.setCameraParametersSafe(camera, params);
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera c) {
                // The callback thread is not assumed to be the listener's, so the report is posted
                // to the handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reports the caller's x and y, not the turned point, even when focusing
                        // failed.
                        listener.onCameraFocus(x, y);
                    }
                });
            }
        });
    }

    public void containerSizeChanged() {
    }

    public void onRotated(int newRotation) {
        // Brings any angle into 0..359. For example, -90 gives 270 and 450 gives 90.
        rotation = ((newRotation % 360) + 360) % 360;
    }
}
