/*
 * Drives VideoCapture end to end against shadowed cameras: platform setup, device preparation,
 * starting capture, firing the surface callbacks, feeding preview frames and zooming.
 * ShadowVideoCapture replaces ProvideCameraFrame, so frames handed to the engine are recorded as
 * text instead of reaching native code. The other tests check how the correction angle follows the
 * surface orientation on a listed device, and how angles snap to quarter turns.
 */
package org.webrtc.videoengine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoCaptureTest.ShadowVideoCapture.class)
public class VideoCaptureTest {
    @Implements(VideoCapture.class)
    public static class ShadowVideoCapture {
        /**
         * Each frame is recorded as its length, capture id, width x height and photo flag. The
         * list is static and never cleared.
         */
        static final List<String> frames = new ArrayList<>();

        @Implementation
        protected void ProvideCameraFrame(byte[] data, int length, long capture, int width, int height, int rotate,
                                          boolean photo, boolean flash, long timestamp) {
            frames.add(length + " " + capture + " " + width + "x" + height + " " + photo);
        }
    }

    @Test
    public void previewFramesGoToTheEngine() {
        Application app = RuntimeEnvironment.getApplication();
        VideoCaptureDeviceInfoAndroidTest.addCameras();
        // SetPlatformObjects is private, so it is called by reflection to give VideoCapture the
        // application context before a device is prepared.
        ReflectionHelpers.callStaticMethod(VideoCapture.class, "SetPlatformObjects", ClassParameter.from(Context.class, app));
        VideoCaptureDeviceInfoAndroid info = VideoCaptureDeviceInfoAndroid.CreateVideoCaptureDeviceInfoAndroid(0);
        // The id 77 given here comes back as the capture id in every recorded frame.
        VideoCaptureDeviceInfoAndroid.AndroidVideoCaptureDevice device = info.prepareDevice(77, info.GetDeviceUniqueName(0));
        VideoCapture.destroy(); // a plain one: an engine made by an earlier test has put its own in
        VideoCapture capture = VideoCapture.Get();
        capture.SetParentFrameForCameraSurface(true, new FrameLayout(app));

        assertEquals(0, capture.StartCapture(device, 640, 480, 30));
        SurfaceView surface = ReflectionHelpers.getField(capture._surfaceEventsHandler, "_cameraSurface");
        SurfaceHolder holder = surface.getHolder();
        // The test calls surfaceCreated on each callback registered with the fake holder itself,
        // standing in for the surface becoming ready so the preview can start.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(capture, "_cameraWrapper"), "_camera");
        // 640 × 480 × 3 / 2 = 460800 bytes, the size of a 640×480 frame at 1.5 bytes per pixel,
        // and it is passed on. The 100 byte buffer produces no record, so exactly one entry is
        // expected, with width and height given as -1.
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        shadowOf(camera).invokePreviewCallback(new byte[100]);
        assertEquals("[460800 77 -1x-1 false]", ShadowVideoCapture.frames.toString());

        // a camera zooming 0..30: full zoom asks for step 30
        Object wrapper = ReflectionHelpers.getField(capture, "_cameraWrapper");
        // Zoom support and its 30 step maximum are written straight into the wrapper's private
        // fields before SetZoom reads them.
        ReflectionHelpers.setField(wrapper, "_zoomSupported", true);
        ReflectionHelpers.setField(wrapper, "_maxZoom", 30);
        ReflectionHelpers.callInstanceMethod(capture, "SetZoom", ClassParameter.from(float.class, 1f));
        assertEquals(30, camera.getParameters().getZoom());
        capture.StopCapture();
    }

    @Test
    public void aListedBuildHeldUprightIsTakenForPortrait() {
        // Sets the build's device name to one the capture code lists for its portrait handling.
        ShadowBuild.setDevice("GT-S5830");
        VideoCaptureDeviceInfoAndroidTest.addCameras();
        VideoCaptureDeviceInfoAndroid info = VideoCaptureDeviceInfoAndroid.CreateVideoCaptureDeviceInfoAndroid(0);
        VideoCapture capture = new VideoCapture();
        capture._videoCaptureDevice = info.prepareDevice(77, info.GetDeviceUniqueName(0));
        // For the back camera at 90 degrees, surface orientation 0 gives a correction of 90, and
        // orientation 90 gives 270.
        capture.cameraSurfaceOrientationChanged(0);
        assertEquals(90, (int) ReflectionHelpers.getField(capture, "_correctionAngle"));
        capture.cameraSurfaceOrientationChanged(90);
        assertEquals(270, (int) ReflectionHelpers.getField(capture, "_correctionAngle"));
    }

    @Test
    public void snapsAnglesToTheNearestQuarterTurn() {
        // Each angle goes to the nearest multiple of 90, with 360 wrapping to 0: 20 goes to 0, 100
        // to 90, 300 to 270 and 350 to 0. Both midpoints, 135 and 225, go to 180.
        assertEquals("0 90 180 180 180 270 0", VideoCapture.nearestAngle(20) + " " + VideoCapture.nearestAngle(100) + " "
                + VideoCapture.nearestAngle(135) + " " + VideoCapture.nearestAngle(200) + " " + VideoCapture.nearestAngle(225) + " "
                + VideoCapture.nearestAngle(300) + " " + VideoCapture.nearestAngle(350));
    }
}
