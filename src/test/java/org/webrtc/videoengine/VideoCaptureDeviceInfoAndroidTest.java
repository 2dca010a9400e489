/*
 * Tests how VideoCaptureDeviceInfoAndroid lists cameras from Robolectric's shadow camera. It
 * covers the cameras' unique names, the preview fps range chosen for a rate, and leaving out a
 * camera that has no preview sizes. addCameras registers a back and a front camera and is shared
 * with VideoCaptureTest. ShadowHeldCamera counts opens against releases only on the thread stored
 * in counted, so camera use from other threads does not change the count.
 */
package org.webrtc.videoengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class VideoCaptureDeviceInfoAndroidTest {
    /** Counts the cameras held open by the test's own thread; App's engine lists the cameras on its own. */
    @Implements(Camera.class)
    public static class ShadowHeldCamera extends ShadowCamera {
        static int held;
        static Thread counted;

        @Implementation
        protected static Camera open(int cameraId) {
            if (Thread.currentThread() == counted) held++;
            return ShadowCamera.open(cameraId);
        }

        @Implementation
        protected void release() {
            if (Thread.currentThread() == counted) held--;
            super.release();
        }
    }

    public static void addCameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Id 0 is a back camera at 90 degrees and id 1 a front camera at 270. The name and
        // orientation checks rely on these values.
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }

    @Test
    public void listsCamerasByUniqueName() {
        // Before any camera is added, creation returns null.
        assertNull(VideoCaptureDeviceInfoAndroid.CreateVideoCaptureDeviceInfoAndroid(0));
        addCameras();
        VideoCaptureDeviceInfoAndroid info = VideoCaptureDeviceInfoAndroid.CreateVideoCaptureDeviceInfoAndroid(0);
        assertEquals(2, info.GetNumberOfDevices());
        // The name is built from the id, the facing and the orientation. Id 2 is past the two
        // cameras and gives null.
        assertEquals("Camera 1, Facing front orientation:270", info.GetDeviceUniqueName(1));
        assertNull(info.GetDeviceUniqueName(2));
    }

    @Test
    public void picksNarrowestRangeHoldingTheRate() {
        addCameras();
        Camera.Parameters params = Camera.open(0).getParameters();
        // Ranges are in thousandths of a frame per second. For 15 fps the expected choice is
        // 10000–20000, not the fixed 15000–15000 range and not the wider 7000–30000.
        params.set("preview-fps-range-values", "(7000,30000),(15000,15000),(10000,20000)");
        assertArrayEquals(new int[]{10000, 20000}, VideoCaptureDeviceInfoAndroid.getIntervalForFps(params, 15));
        // The expected maximum is the 30000 upper bound divided by 1000.
        assertEquals(30, VideoCaptureDeviceInfoAndroid.getMaxFps(params));
    }

    @Test
    @Config(shadows = ShadowHeldCamera.class)
    public void aCameraWithoutPreviewSizesIsLeftOutAndReleased() {
        // held and counted are static, so they are reset and tied to this thread before anything
        // opens a camera.
        ShadowHeldCamera.held = 0;
        ShadowHeldCamera.counted = Thread.currentThread();
        addCameras();
        Camera back = Camera.open(0);
        // Preview-size-values is removed from the back camera's parameters before release, so the
        // listing should skip that camera.
        back.getParameters().remove("preview-size-values");
        back.release();
        VideoCaptureDeviceInfoAndroid info = VideoCaptureDeviceInfoAndroid.CreateVideoCaptureDeviceInfoAndroid(0);
        assertNotNull(info);
        assertEquals(1, info.GetNumberOfDevices());
        // A held count of 0 means every camera opened on this thread during listing, the skipped
        // one included, was released again.
        assertEquals(0, ShadowHeldCamera.held);
    }
}
