/*
 * Lists the device's cameras through the android.hardware.Camera API and caches one record per
 * camera. Each record holds a name built from the camera's index, facing and orientation, plus one
 * capture capability per supported preview size, all sharing a single maximum frame rate. The
 * factory builds an instance and runs init, which fills the cache. After that, name and index
 * lookups read the cache, and prepareDevice attaches a native capture handle to the matching
 * record. Static helpers read flash and focus support, and pick a preview frame-rate range for a
 * requested rate; the camera reports rates in thousandths of a frame per second.
 */
package org.webrtc.videoengine;

import android.annotation.SuppressLint;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;

import java.util.ArrayList;
import java.util.List;

public class VideoCaptureDeviceInfoAndroid
{

    private static String LOG_TAG = "vie@cap:dev_info";

    /**
     * Holds the flash and focus modes one camera supports. Every flag starts false, and only
     * GetSupportedModes sets any of them.
     */
    static class VideoCaptureSupportedMode
    {
        boolean flashModeOn = false;
        boolean flashModeAuto = false;
        boolean torchModeOn = false;
        boolean torchModeAuto = false;
        boolean focusModeManual = false;
        boolean focusModeLocked = false;
        boolean focusModeAuto = false;
        boolean focusModeContinuousAuto = false;
    };

    /**
     * Holds one cached camera. This is an inner, non-static class, so new records can only be
     * created through an instance of the outer class, as init does.
     */
    public class AndroidVideoCaptureDevice
    {
        /**
         * Holds one entry per supported preview size, in the order the camera parameters list
         * them, and every entry carries the same maxFPS.
         */
        public CaptureCapabilityAndroid[] captureCapabilities;
        /**
         * Serves as the key for every lookup by name, for example "Camera 1, Facing front
         * orientation:270".
         */
        public String deviceUniqueName;

        public int index;
        public int cameraOrientation;
        public boolean frontCamera;

        /**
         * Stays 0 until prepareDevice stores the caller's native handle here.
         */
        public long nativeCapture;
    }

    /**
     * Hands the record to the object returned by VideoCapture.Get() to close.
     */
    static void CloseDevice(AndroidVideoCaptureDevice capDevDriver)
    {
        VideoCapture driver = VideoCapture.Get();
        driver.closeDevice(capDevDriver);
    }

    /**
     * Returns null when no camera's parameters are found or any step throws; otherwise it returns
     * flags read from that camera's flash and focus mode lists.
     */
    static VideoCaptureSupportedMode GetSupportedModes(String deviceUniqueName)
    {
        VideoCaptureSupportedMode captureSuppModes = null;

        VideoCapture videoCapture = VideoCapture.Get();

        Camera.Parameters cameraParameters = null;
        try
        {
            for (int i = 0; i < Camera.getNumberOfCameras(); i++)
            {
                Camera.CameraInfo info =  new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);

                // When a VideoCapture object exists, its parameters for the name are used on every
                // pass regardless of i, so the first pass decides. Otherwise each camera is
                // opened, its built name is compared without regard to case, and the camera is
                // released.
                if (videoCapture != null)
                {
                    cameraParameters = videoCapture.getCameraParameters(deviceUniqueName);
                }
                else
                {
                    Camera cCam = Camera.open(i);

                    String currentUid = getCameraDeviceUid(i, info);
                    if (deviceUniqueName.equalsIgnoreCase(currentUid))
                        cameraParameters = cCam.getParameters();

                    cCam.release();
                }

                if (cameraParameters != null)
                {
                    break;
                }
            }
            if (cameraParameters != null)
            {
                captureSuppModes = new VideoCaptureSupportedMode();

                // Either list can be null when the camera reports no such modes, which is why both
                // are checked before looping.
                List<String> supportedFlashModes
                    = cameraParameters.getSupportedFlashModes();
                List<String> supportedFocusModes
                    = cameraParameters.getSupportedFocusModes();

                if (supportedFlashModes != null)
                {
                    for (String flashMode : supportedFlashModes)
                    {
                        if (flashMode.equalsIgnoreCase(
                                Camera.Parameters.FLASH_MODE_ON))
                        {
                            captureSuppModes.flashModeOn = true;
                        }
                        else if (flashMode.equalsIgnoreCase(
                                 Camera.Parameters.FLASH_MODE_OFF))
                        {
                            // no op
                        }
                        else if (flashMode.equalsIgnoreCase(
                                 Camera.Parameters.FLASH_MODE_AUTO))
                        {
                            captureSuppModes.flashModeAuto = true;
                        }
                        else if (flashMode.equalsIgnoreCase(
                                 Camera.Parameters.FLASH_MODE_TORCH))
                        {
                            captureSuppModes.torchModeOn = true;
                        }
                    }
                }
                // Auto flash or torch also counts as flash on, so a camera listing only "torch"
                // ends with both torchModeOn and flashModeOn true.
                captureSuppModes.flashModeOn |=
                        captureSuppModes.flashModeAuto ||
                        captureSuppModes.torchModeOn;

                // Continuous-video and continuous-picture focus set the same flag. "fixed" and any
                // unrecognised mode leave every focus flag unchanged.
                if (supportedFocusModes != null)
                {
                    for (String focusMode : supportedFocusModes)
                    {
                        if (focusMode.equalsIgnoreCase(
                                Camera.Parameters.FOCUS_MODE_AUTO))
                        {
                            captureSuppModes.focusModeAuto = true;
                        }
                        else if (focusMode.equalsIgnoreCase(
                                 Camera.Parameters.FOCUS_MODE_FIXED))
                        {
                            // no op
                        }
                        else
                        {
                            if (focusMode.equalsIgnoreCase(
                                Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
                            {
                                captureSuppModes.focusModeContinuousAuto = true;
                            }
                            else if (focusMode.equalsIgnoreCase(
                                Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                            {
                                captureSuppModes.focusModeContinuousAuto = true;
                            }
                       }
                    }
                }
            }
        } catch (Exception ex)
        {
            //Error
            captureSuppModes = null;
        }

        return captureSuppModes;
    }

    /**
     * Returns null when init lists no camera, so callers must check the result before use.
     */
    public static VideoCaptureDeviceInfoAndroid CreateVideoCaptureDeviceInfoAndroid(int in_id)
    {
        VideoCaptureDeviceInfoAndroid self
            = new VideoCaptureDeviceInfoAndroid(in_id);
        if(self.init())
        {
            return self;
        }else
        {
            return null;
        }
    }

    /**
     * Construction only sets up an empty list. The factory must call init before any lookup
     * returns data.
     */
    private VideoCaptureDeviceInfoAndroid(int in_id)
    {
        id = in_id;
        inited = false;
        deviceInfoList=new ArrayList<AndroidVideoCaptureDevice>();
    }

    /**
     * Builds one capability per preview size from the Size's width and height, with maxFPS
     * computed once for the whole camera. For example, sizes 640x480 and 320x240 with a top range
     * bound of 30000 give two entries, both at 30 fps.
     */
    private void addDeviceInfo(
           AndroidVideoCaptureDevice deviceInfo, Camera.Parameters parameters)
    {
        int maxfps = getMaxFps(parameters);
        List<Size> sizes = parameters.getSupportedPreviewSizes();
        deviceInfo.captureCapabilities = new CaptureCapabilityAndroid[sizes.size()];
        for(int i = 0; i < sizes.size(); i++)
        {
            Camera.Size s = sizes.get(i);
            deviceInfo.captureCapabilities[i] = new CaptureCapabilityAndroid ();
            deviceInfo.captureCapabilities[i].height = s.height;
            deviceInfo.captureCapabilities[i].width = s.width;
            deviceInfo.captureCapabilities[i].maxFPS = maxfps;
        }
    }

    /**
     * The name depends only on index, facing and orientation. The lint suppression covers
     * String.format using the default locale.
     */
    @SuppressLint("DefaultLocale")
    private static String getCameraDeviceUid(int cameraIndex,
                                             Camera.CameraInfo info)
    {
        boolean frontCam = (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
        String facing =  frontCam ? "front" : "back";

        return
            String.format(
                "Camera %d, Facing %s orientation:%d",
                 cameraIndex, facing, info.orientation);
    }

    /**
     * Once a call has succeeded, later calls return true at once. A camera that fails to open or
     * to report parameters is skipped. The instance counts as initialised only if at least one
     * camera was added.
     */
    private boolean init()
    {
        if (inited)
            return true;
        inited=true;
        deviceInfoList.clear();

        for (int i = 0; i < Camera.getNumberOfCameras(); i++)
        {
            try
            {
                AndroidVideoCaptureDevice newCaptureDevice =
                        new AndroidVideoCaptureDevice();
                Camera.CameraInfo info =  new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);

                newCaptureDevice.index = i;
                newCaptureDevice.cameraOrientation = info.orientation;
                newCaptureDevice.frontCamera
                   = (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
                newCaptureDevice.deviceUniqueName = getCameraDeviceUid(i, info);

                Camera cCam = Camera.open(i);
                // The finally block releases the camera even when reading its parameters throws,
                // so that camera is not left open.
                try {
                    Parameters parameters = cCam.getParameters();
                    addDeviceInfo(newCaptureDevice, parameters);
                } finally {
                    cCam.release();
                }

                // A record is added only after its parameters were read, so every listed device
                // has a capabilities array.
                deviceInfoList.add(newCaptureDevice);
            }
            catch (Exception ex)
            {
                inited = false;
            }
        }

        // The result depends only on whether any camera was listed. For example, two cameras where
        // one fails to open still give true.
        inited = (deviceInfoList.size() > 0) ? true : false;
        return inited;
    }

    /**
     * Takes the highest upper bound among the supported preview fps ranges and converts it from
     * thousandths to whole fps by integer division. It falls back to 25 when the list is null or
     * every bound is 0. For example, ranges [15000,15000] and [7500,30000] give 30000, which
     * becomes 30.
     */
    static int getMaxFps(Parameters parameters)
    {
        int maxFps = 25;

        List<int[]> frameRatesToCheck = parameters.getSupportedPreviewFpsRange();
        if (frameRatesToCheck != null)
        {
            maxFps = 0;
            for (int[] range : frameRatesToCheck)
            {
                maxFps = (range[1] > maxFps) ? range[1] : maxFps;
            }
        }

        if (maxFps > 0) {
            maxFps /= 1000;
        } else
        {
            // take safe value
            maxFps = 25;
        }

        return maxFps;
    }

    /**
     * Picks a preview range for chosenfps, compared in thousandths. It prefers the narrowest
     * non-fixed range containing the target; the first range wins ties. For example, with
     * chosenfps 15 and ranges [15000,15000], [7500,30000] and [24000,30000], the fixed range is
     * skipped, the third range does not contain 15000, and the result is [7500,30000].
     */
    static int[] getIntervalForFps(Parameters parameters, int chosenfps)
    {
        int fpsPrecFactor = 1000;
        int chosenfpsAmp = fpsPrecFactor * chosenfps;
        int[] frameRatesMax = new int[] {0, 0};
        int[] frameRatesMinimal = new int[] {0, 0};
        int[] result = new int[]{0, 0};

        List<int[]> frameRatesToCheck = parameters.getSupportedPreviewFpsRange();
        int diffMin = Integer.MAX_VALUE;
        int maxFrameRate = 0;
        int minimalFrameRate = Integer.MAX_VALUE;
        if (frameRatesToCheck != null)
        {
            for (int[] range : frameRatesToCheck)
            {
                int diff = range[1] - range[0];
                if (diffMin > diff &&
                    chosenfpsAmp >= range[0] &&
                    chosenfpsAmp <= range[1] &&
                    range[0] != range[1] // skip fixed intervals
                    )
                {
                    diffMin = diff;
                    result[0] = range[0];
                    result[1] = range[1];
                }

                if (maxFrameRate < range[1])
                {
                    maxFrameRate = range[1];
                    frameRatesMax[0] = range[0];
                    frameRatesMax[1] = range[1];
                }
                if (minimalFrameRate > range[0])
                {
                    minimalFrameRate = range[0];
                    frameRatesMinimal[0] = range[0];
                    frameRatesMinimal[1] = range[1];
                }
            }
        }

        // Zeros mean no range matched. The fallback takes the range with the highest top if the
        // target exceeds half that top, otherwise the range with the lowest bottom. For example,
        // 30 fps with only fixed ranges [15000,15000] and [30000,30000] gives [30000,30000]. A
        // null list returns {0,0}.
        if (result[0] == 0 && result[1] == 0)
        {
            if (chosenfpsAmp > maxFrameRate / 2)
            {
                result[0] = frameRatesMax[0];
                result[1] = frameRatesMax[1];
            } else
            {
                result[0] = frameRatesMinimal[0];
                result[1] = frameRatesMinimal[1];
            }
        }

        return result;
    }

    /**
     * Matches the name exactly, with case counted, unlike the comparison in GetSupportedModes.
     * Returns null when no record matches.
     */
    CaptureCapabilityAndroid[] GetCapabilityArray (String deviceUniqueId)
    {
        for (AndroidVideoCaptureDevice device: deviceInfoList)
        {
            if(device.deviceUniqueName.equals(deviceUniqueId))
                return device.captureCapabilities;
        }

        return null;
    }

    /**
     * Positions follow the list order, which matches camera indices only when every camera was
     * added.
     */
    String GetDeviceUniqueName(int deviceNumber)
    {
        if(deviceNumber >= 0 && deviceNumber < deviceInfoList.size())
            return deviceInfoList.get(deviceNumber).deviceUniqueName;
        else
            return null;
    }

    int GetNumberOfDevices()
    {
        return deviceInfoList.size();
    }

    /**
     * Returns null and stores nothing when no name matches. The handle is written onto the cached
     * record, so a later call for the same name overwrites it.
     */
    AndroidVideoCaptureDevice
       prepareDevice(long nativeCapture, String deviceUniqueName)
    {
        AndroidVideoCaptureDevice result = null;
        for (AndroidVideoCaptureDevice device: deviceInfoList)
        {
            if(device.deviceUniqueName.equals(deviceUniqueName))
            {
                device.nativeCapture = nativeCapture;
                result = device;
                break;
            }
        }

        return result;
    }

    private int id;
    private boolean inited;
    /**
     * Filled by init. It stays empty when no camera could be read.
     */
    private List<AndroidVideoCaptureDevice> deviceInfoList;

}
