// Stand-in for the native VoIP engine behind its JNI facade ru.pelraro.voip2.Voip2: the engine (libvoip) cannot
// load here. It keeps the state the app hands it, answers signalling with session events, and does the engine's
// JNI host part: it starts OsMonitor, lists and runs cameras through VideoCaptureDeviceInfoAndroid/VideoCapture,
// registers render windows (RenderView, WindowEventsListener) and counts Bluetooth headsets. No media flows beyond
// the camera's still image, which goes to the observer's StillImageReady.
package ru.pelraro.voip2;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.SurfaceView;

import org.json.JSONObject;
import org.webrtc.videoengine.VideoEngineHost;
import org.webrtc.voiceengine.AudioEngineHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Voip2 {
    public interface Observer {
        void FrameSizeChanged(float frameHeightWidthRation);
        void AudioDeviceMuteChange(Types.DeviceType deviceType, boolean mute);
        void AudioDeviceSpeakerphoneChanged(boolean speakerphone);
        void AudioDeviceVolumeChange(Types.DeviceType deviceType, float level);
        void DeviceListChange(Types.DeviceType deviceType);
        void DeviceStatusChanged(Types.DeviceType deviceType, Types.DeviceStatus deviceStatus);
        boolean InternalCrashOccurred(String reason);
        void InterruptByGsmCall(boolean started);
        void MaskEngineInitStatus(boolean success);
        void MaskLoadStatus(String mask, boolean success);
        void MinimalBandwidthModeStateChanged(boolean minimalModeEnabled);
        void MissedCall(String accountId, String peerId, long offset);
        void RenderMouseTap(String accountId, String peerId, Types.MouseTap tapType, Types.ViewArea viewArea);
        void SessionEvent(String profileId, String peerId, Types.SessionEvent sessionEvent);
        void SnapRecordingStatusChanged(String videoFileName, Types.SnapRecordingStatus status, int width, int height);
        void StillImageReady(byte[] byteBuffer, int width, int height);
        void VideoDeviceCapabilityChanged(String deviceUid, VideoDeviceCapability videoDeviceCapability);
        void VideoStreamChanged(String accountId, String peerId, boolean haveVideo);
        void LayoutTypeChanged(Types.LayoutType layoutType);
    }

    public interface VoipConnection {
        void SendVoipMsg(String profileId, Types.VoipOutgoingMsg msg, byte[] data, int offset, int len);
    }

    public static class DeviceInfo {
        public String _devUid;
    }

    public static class VideoDeviceCapability {
        public boolean canFlash, canTorch, flashOn, flashAuto, torchOn;
    }

    public static class ChannelStatusContext {
    }

    public static class VisualEffectContext {
        public int _width, _height, _frameWidth, _frameHeight, _animationPeriodMs, _animation_curve_len;
        public float[] _geometry_animation_curve = new float[128];
        public int[] _color_bgra_animation_curve = new int[128];
    }

    public static class AvatarMain {
        public int _width, _height, _textWidth, _textHeight, _offsetVertical, _offsetLeft, _offsetTop;
        public int _logoOffsetT, _logoOffsetL, _logoOffsetB, _logoOffsetR;
        public float _connectingSizeRatio;
        public ChannelStatusContext _status;
        public Bitmap _logoImage;
        public VisualEffectContext[] _visualEffect = new VisualEffectContext[Types.VisualEffectTypes.kVisualEffectType_Total.get()];

        public AvatarMain() {
            for (int i = 0; i < _visualEffect.length; i++) _visualEffect[i] = new VisualEffectContext();
        }
    }

    public static class CameraFocusEffectContext {
        public Bitmap _image;
        public int _curveLen;
        public float[] _curve = new float[64];
    }

    public static class WindowSettings {
        public boolean _previewSelfieMode, _previewIsButton, _previewDisable, _previewRounded, _forcePrimaryVideoCropIfConference;
        public int _channelStatusDisplayW, _channelStatusDisplayH, _headerHeightPix, _gapWidthPix, _lentaBetweenChannelOffset;
        public int _blocksBetweenChannelOffset, _trayHeightPix, _avatarAnimationCurveLen, _detachedStreamMaxArea, _detachedStreamMinArea;
        public float _desiredAspectRatioInVideoconf;
        public float[] _avatarAnimationCurve = new float[128];
        public AvatarMain[] _avatarMain = new AvatarMain[Types.WindowThemeType.WindowTheme_Total.get()];
        public CameraFocusEffectContext _cameraFocusEffectContext = new CameraFocusEffectContext();

        public WindowSettings() {
            for (int i = 0; i < _avatarMain.length; i++) _avatarMain[i] = new AvatarMain();
        }
    }

    /** One window the app added: its settings and what was set on it since. */
    public static class Window {
        public WindowSettings settings;
        public Bitmap background;
        public Types.WindowThemeType theme;
        public Types.LayoutType layout;
        public int avatarPosition = -1;
        public String primaryPeer;
        public boolean controlsShown;
    }

    private final Context context;
    private Observer observer;
    private VoipConnection connection;
    private OsMonitor osMonitor;
    private final VideoEngineHost video;
    private final AudioEngineHost audio = new AudioEngineHost();

    public final boolean libraryLoaded;
    public String account;
    public final Set<String> peers = new LinkedHashSet<>();
    /** Peers whose invite rings here and is not accepted yet: their decline is a missed call. */
    private final Set<String> ringing = new LinkedHashSet<>();
    public final Map<SurfaceView, Window> windows = new HashMap<>();
    public final Map<Types.DeviceType, Boolean> mutes = new EnumMap<>(Types.DeviceType.class);
    public final Map<Types.SoundEvent, Object> sounds = new EnumMap<>(Types.SoundEvent.class);
    public final Map<String, Bitmap> avatars = new HashMap<>();
    public boolean outgoingVideo, incomingSoundsMuted, rtpDump, minimalBandwidth;
    public int aspectHeight, aspectWidth;
    public String maskEngineDir, mask, snapFile;

    Voip2(Context context, boolean libraryLoaded) {
        this.context = context;
        this.libraryLoaded = libraryLoaded;
        video = new VideoEngineHost(context, (data, width, height) -> events.execute(() -> observer.StillImageReady(data, width, height)));
    }

    /** Session events come on the engine's own thread, as from native code. */
    private final java.util.concurrent.ExecutorService events = java.util.concurrent.Executors.newSingleThreadExecutor();

    private void event(final String profileId, final String peerId, final Types.SessionEvent event) {
        events.execute(() -> observer.SessionEvent(profileId, peerId, event));
    }

    public String GetVoipVersion() {
        return "voip2 stand-in, native library loaded: " + libraryLoaded;
    }

    public void RegisterObservers(Observer observer, VoipConnection connection) {
        this.observer = observer;
        this.connection = connection;
    }

    /** Starts the OS monitor and the headset query, as the engine does through JNI. */
    public boolean Init() {
        osMonitor = new OsMonitor(context.getApplicationContext(), video.newHandle());
        osMonitor.start();
        audio.start(context, () -> observer.DeviceListChange(Types.DeviceType.AudioPlayback));
        return true;
    }

    public void SetMaskaradAspectRatio(int height, int width) {
        aspectHeight = height;
        aspectWidth = width;
    }

    public void EnableRtpDump(boolean enable) {
        rtpDump = enable;
    }

    // ---- signalling: the message data is {"peer": id, "video": bool} ----

    private void send(Types.VoipOutgoingMsg msg, String peerId, boolean withVideo) {
        byte[] data = ("{\"peer\":" + JSONObject.quote(peerId) + ",\"video\":" + withVideo + "}").getBytes(StandardCharsets.UTF_8);
        connection.SendVoipMsg(account, msg, data, 0, data.length);
    }

    public void CallStart(String accountId, String peerId, boolean withVideo) {
        account = accountId;
        peers.add(peerId);
        send(Types.VoipOutgoingMsg.Invite, peerId, withVideo);
    }

    public void CallAccept(String peerId, boolean withVideo) {
        ringing.remove(peerId);
        send(Types.VoipOutgoingMsg.Accept, peerId, withVideo);
        event(account, peerId, withVideo ? Types.SessionEvent.SE_INCOMING_ACCEPTED_VIDEO : Types.SessionEvent.SE_INCOMING_ACCEPTED_AUDIO);
        event(account, peerId, Types.SessionEvent.SE_CONNECTED);
    }

    public void ReadVoipMsg(String profileId, Types.VoipIncomingMsg msg, byte[] data, Object reserved) {
        String peerId;
        boolean withVideo;
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            peerId = json.getString("peer");
            withVideo = json.optBoolean("video");
        } catch (Exception e) {
            return;
        }
        account = profileId;
        switch (msg) {
            case Invite:
                peers.add(peerId);
                ringing.add(peerId);
                event(profileId, peerId, withVideo ? Types.SessionEvent.SE_INCOMING_INVITE_VIDEO : Types.SessionEvent.SE_INCOMING_INVITE_AUDIO);
                break;
            case Accept:
                if (peers.contains(peerId)) {
                    event(profileId, peerId, withVideo ? Types.SessionEvent.SE_OUTGOING_ACCEPTED_VIDEO : Types.SessionEvent.SE_OUTGOING_ACCEPTED_AUDIO);
                    event(profileId, peerId, Types.SessionEvent.SE_CONNECTED);
                }
                break;
            case Decline:
                if (peers.remove(peerId)) {
                    event(profileId, peerId, Types.SessionEvent.SE_CLOSED_BY_REMOTE_DECLINE);
                }
                if (ringing.remove(peerId)) {
                    final String profile = profileId;
                    events.execute(() -> observer.MissedCall(profile, peerId, 0));
                }
                break;
            default:
        }
    }

    public void ReadVoipAck(String profileId, int msgId, boolean success) {
    }

    public void CallDecline(String peerId, boolean busy) {
        if (peers.remove(peerId)) {
            send(Types.VoipOutgoingMsg.Decline, peerId, false);
            event(account, peerId, Types.SessionEvent.SE_CLOSED_BY_LOCAL_HANGUP);
        }
    }

    public void CallStop() {
        for (String peerId : new ArrayList<>(peers)) {
            CallDecline(peerId, false);
        }
        EnableOutgoingVideo(false);
    }

    public List<String> ShowIncomingConferenceParticipants(String profileId) {
        return new ArrayList<>();
    }

    public String GetCipherSAS(String profileId, String peerId) {
        return null;
    }

    public void EnableMinimalBandwithMode(boolean enable) {
        minimalBandwidth = enable;
    }

    // ---- sounds ----

    public void SetSystemSound(Types.SoundEvent event, byte[] data, int len, long[] vibrate, int vibrateLen) {
        sounds.put(event, data);
    }

    public void SetSystemSoundFileUri(Types.SoundEvent event, String uri, long[] vibrate, int vibrateLen) {
        sounds.put(event, uri);
    }

    public void MuteAllIncomingSoundNotifications(boolean mute) {
        incomingSoundsMuted = mute;
    }

    public void MuteIncomingSoundNotifications(String peerId, boolean mute) {
        incomingSoundsMuted = mute;
    }

    // ---- devices ----

    public int GetDevicesNumber(Types.DeviceType type) {
        return type == Types.DeviceType.VideoCapturing ? video.count() : 1;
    }

    public DeviceInfo GetDevice(Types.DeviceType type, int index) {
        DeviceInfo info = new DeviceInfo();
        info._devUid = type == Types.DeviceType.VideoCapturing ? video.name(index) : "default";
        return info;
    }

    public void SetDevice(Types.DeviceType type, String uid) {
        if (type == Types.DeviceType.VideoCapturing) {
            video.select(uid);
        }
    }

    public boolean GetDeviceMute(Types.DeviceType type) {
        return Boolean.TRUE.equals(mutes.get(type));
    }

    public void SetDeviceMute(Types.DeviceType type, boolean mute) {
        mutes.put(type, mute);
        observer.AudioDeviceMuteChange(type, mute);
    }

    /** The camera starts and stops with outgoing video. */
    public void EnableOutgoingVideo(boolean enable) {
        if (enable == outgoingVideo) {
            return;
        }
        outgoingVideo = enable;
        if (enable) {
            boolean started = video.start();
            observer.DeviceStatusChanged(Types.DeviceType.VideoCapturing, started ? Types.DeviceStatus.DeviceStatus_Started : Types.DeviceStatus.DeviceStatus_Stopped_StartFail);
        } else {
            video.stop();
        }
    }

    public void SetVideoDeviceParams(Types.VideoDeviceFlashFlags flash, Types.VideoDeviceTorchFlags torch, boolean focusLock) {
        video.setFlashAndTorch(flash.ordinal(), torch.ordinal());
        observer.VideoDeviceCapabilityChanged(video.selected(), video.capability(flash == Types.VideoDeviceFlashFlags.VideoDevice_FlashOn,
                flash == Types.VideoDeviceFlashFlags.VideoDevice_FlashAuto, torch == Types.VideoDeviceTorchFlags.VideoDevice_TorchOn));
    }

    // ---- masks, snaps, photo ----

    public void InitMaskEngine(String dir) {
        maskEngineDir = dir;
        observer.MaskEngineInitStatus(dir != null && new File(dir).isDirectory());
    }

    public void LoadMask(String path) {
        mask = path;
        observer.MaskLoadStatus(path, path == null || new File(path).exists());
    }

    public int GetMaskEngineVersion() {
        return 1;
    }

    public void StartSnapRecording(String file) {
        snapFile = file;
    }

    public void StopSnapRecording(String file, boolean delete) {
        snapFile = null;
        if (delete) {
            new File(file).delete();
        } else {
            observer.SnapRecordingStatusChanged(file, Types.SnapRecordingStatus.SnapRecording_Ready, aspectWidth, aspectHeight);
        }
    }

    public void CaptureStillImage() {
        video.stillImage();
    }

    // ---- windows ----

    public void WindowAdd(SurfaceView view, WindowSettings settings) {
        Window window = new Window();
        window.settings = settings;
        windows.put(view, window);
        video.addWindow(view);
    }

    public void WindowRemove(SurfaceView view) {
        if (windows.remove(view) != null) {
            video.removeWindow(view);
        }
    }

    private Window window(SurfaceView view) {
        Window window = windows.get(view);
        return window != null ? window : new Window();
    }

    public void WindowSetBackground(SurfaceView view, Bitmap background) {
        window(view).background = background;
    }

    public void WindowSetTheme(SurfaceView view, Types.WindowThemeType theme) {
        window(view).theme = theme;
    }

    public void WindowSetAvatarPosition(SurfaceView view, int position) {
        window(view).avatarPosition = position;
    }

    public void WindowSwitchAspectMode(SurfaceView view, String peerId) {
    }

    public void WindowSetAvatar(String peerId, Bitmap avatar, Types.AvatarType type, Types.WindowThemeType theme, int glow, int glowWidth, int glowAlpha) {
        avatars.put(peerId + "/" + type + "/" + theme, avatar);
    }

    public void WindowSetControlsStatus(SurfaceView view, boolean shown, int left, int top, int right, int bottom, int animationMs, boolean animate) {
        window(view).controlsShown = shown;
    }

    public void WindowSetPrimary(SurfaceView view, String peerId) {
        window(view).primaryPeer = peerId;
    }

    public void WindowSetLayoutType(SurfaceView view, Types.LayoutType layoutType) {
        window(view).layout = layoutType;
        observer.LayoutTypeChanged(layoutType);
    }
}
