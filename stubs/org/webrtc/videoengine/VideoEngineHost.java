// Stand-in for the native VoIP engine's video module, the part that drives the org.webrtc.videoengine Java classes
// through JNI: it lists cameras with VideoCaptureDeviceInfoAndroid, runs VideoCapture for the chosen one (JNI
// reaches private members, so reflection does here), and registers render windows with RenderView and
// WindowEventsListener. Gestures go to the classes' native methods, which have no engine behind them; of the camera
// frames that VideoCapture hands to its native ProvideCameraFrame, the still image goes back to the engine.
package org.webrtc.videoengine;

import android.content.Context;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import ru.pelraro.voip2.Voip2;

public class VideoEngineHost {
    private static final AtomicLong handles = new AtomicLong(0x1000);

    private final Context context;
    private VideoCaptureDeviceInfoAndroid devices;
    private String selected;
    private boolean capturing;
    private final Map<SurfaceView, WindowEventsListener> listeners = new HashMap<>();

    /** Takes the still image: its pixels and size. */
    public interface StillImages {
        void ready(byte[] data, int width, int height);
    }

    /** Binds VideoCapture's native ProvideCameraFrame, as the engine registers it through JNI. */
    public VideoEngineHost(Context context, final StillImages stillImages) {
        this.context = context;
        call(null, "SetPlatformObjects", new Class<?>[]{Context.class}, context);
        VideoCapture capture = new VideoCapture() {
            @Override
            void ProvideCameraFrame(byte[] data, int length, long nativeCapture, int width, int height, int rotate, boolean photo, boolean flash, long timestamp) {
                // a photo from the preview comes at the capture size, a JPEG one decoded with its own
                if (photo) {
                    stillImages.ready(Arrays.copyOf(data, length), width > 0 ? width : _currentCapability.width, height > 0 ? height : _currentCapability.height);
                }
            }
        };
        try {
            Field instance = VideoCapture.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, capture);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("instance", e);
        }
    }

    public long newHandle() {
        return handles.incrementAndGet();
    }

    private static Object call(Object target, String name, Class<?>[] types, Object... args) {
        try {
            Method method = VideoCapture.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(name, e);
        }
    }

    private VideoCaptureDeviceInfoAndroid devices() {
        if (devices == null) {
            devices = VideoCaptureDeviceInfoAndroid.CreateVideoCaptureDeviceInfoAndroid(0);
        }
        return devices;
    }

    public int count() {
        return devices() == null ? 0 : devices.GetNumberOfDevices();
    }

    public String name(int index) {
        return devices() == null ? null : devices.GetDeviceUniqueName(index);
    }

    public String selected() {
        return selected;
    }

    public void select(String uid) {
        boolean restart = capturing && !uid.equals(selected);
        if (restart) stop();
        selected = uid;
        if (restart) start();
    }

    /** Starts the selected camera with its first capability of at most 640 pixels width. */
    public boolean start() {
        if (devices() == null || selected == null) {
            return false;
        }
        VideoCaptureDeviceInfoAndroid.AndroidVideoCaptureDevice device = devices.prepareDevice(newHandle(), selected);
        CaptureCapabilityAndroid[] caps = devices.GetCapabilityArray(selected);
        if (device == null || caps == null || caps.length == 0) {
            return false;
        }
        CaptureCapabilityAndroid cap = caps[0];
        for (CaptureCapabilityAndroid c : caps) {
            if (c.width <= 640 && (cap.width > 640 || c.width > cap.width)) cap = c;
        }
        capturing = VideoCapture.Get().StartCapture(device, cap.width, cap.height, cap.maxFPS) == 0;
        return capturing;
    }

    public void stop() {
        if (capturing) {
            capturing = false;
            VideoCapture.Get().StopCapture();
        }
    }

    public void setFlashAndTorch(int flashMode, int torchMode) {
        call(VideoCapture.Get(), "SetFlashMode", new Class<?>[]{int.class}, flashMode);
        call(VideoCapture.Get(), "SetTorchMode", new Class<?>[]{int.class}, torchMode);
    }

    public void stillImage() {
        call(VideoCapture.Get(), "StillImageCapture", new Class<?>[0]);
    }

    /** What the selected camera can do, from the modes its parameters list. */
    public Voip2.VideoDeviceCapability capability(boolean flashOn, boolean flashAuto, boolean torchOn) {
        Voip2.VideoDeviceCapability capability = new Voip2.VideoDeviceCapability();
        VideoCaptureDeviceInfoAndroid.VideoCaptureSupportedMode modes = selected == null ? null : VideoCaptureDeviceInfoAndroid.GetSupportedModes(selected);
        if (modes != null) {
            capability.canFlash = modes.flashModeOn || modes.flashModeAuto;
            capability.canTorch = modes.torchModeOn;
            capability.flashOn = flashOn && capability.canFlash;
            capability.flashAuto = flashAuto && modes.flashModeAuto;
            capability.torchOn = torchOn && capability.canTorch;
        }
        return capability;
    }

    /** Registers the view for rendering and gestures; its parent frame also holds the camera preview. */
    public void addWindow(SurfaceView view) {
        long handle = newHandle();
        if (view instanceof RenderView) {
            ((RenderView) view).RegisterNativeObject(handle);
            ((RenderView) view).EnableRendering(true);
        }
        WindowEventsListener listener = WindowEventsListener.Create(context, handle);
        listener.StartObservingViewEvents(view);
        listeners.put(view, listener);
        if (view.getParent() instanceof ViewGroup) {
            VideoCapture.Get().SetParentFrameForCameraSurface(true, (ViewGroup) view.getParent());
        }
    }

    public void removeWindow(SurfaceView view) {
        WindowEventsListener listener = listeners.remove(view);
        if (listener != null) {
            listener.StopObservingViewEvents(view);
            listener.Destroy();
        }
        if (view instanceof RenderView) {
            ((RenderView) view).EnableRendering(false);
            ((RenderView) view).DeRegisterNativeObject();
        }
        if (view.getParent() instanceof ViewGroup) {
            VideoCapture.Get().SetParentFrameForCameraSurface(false, null);
        }
    }
}
