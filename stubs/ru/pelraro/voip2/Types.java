// Stand-in for the native VoIP engine's Java enums (ru.pelraro.voip2.Types of the engine's JNI facade).
package ru.pelraro.voip2;

public class Types {
    public enum SoundEvent {
        SoundEvent_WaitingForAccept_Confirmed, SoundEvent_HangupRemoteBusy, SoundEvent_Hold, SoundEvent_HangupByError,
        SoundEvent_HangupLocal, SoundEvent_HangupRemote, SoundEvent_HangupHandledByAnotherInstance, SoundEvent_Connected,
        SoundEvent_IncomingInvite, SoundEvent_WaitingForAccept, SoundEvent_Reconnecting, SoundEvent_Connecting
    }

    /** Signalling messages, named after the protocol's VoIP requests. */
    public enum VoipIncomingMsg { Allocate, Invite, Accept, Decline, Json }

    public enum VoipOutgoingMsg { Allocate, Invite, Accept, Decline, Json }

    public enum DeviceType { VideoCapturing, AudioPlayback, AudioRecording }

    public enum DeviceStatus { DeviceStatus_Started, DeviceStatus_Stopped_StartFail }

    /** Closing events come last, so their codes are the highest. */
    public enum SessionEvent {
        SE_CIPHER_ENABLED, SE_CIPHER_NOT_SUPPORTED_BY_PEER, SE_CIPHER_FAILED, SE_DISCONNECTED, SE_CONNECTED,
        SE_OUTGOING_ACCEPTED_AUDIO, SE_OUTGOING_ACCEPTED_VIDEO, SE_INCOMING_ACCEPTED_AUDIO, SE_INCOMING_ACCEPTED_VIDEO,
        SE_INCOMING_INVITE_AUDIO, SE_INCOMING_INVITE_VIDEO, SE_JOINED_AUDIO, SE_JOINED_VIDEO,
        SE_REMOTE_MIC_ON, SE_REMOTE_MIC_OFF, SE_REMOTE_CAM_ON, SE_REMOTE_CAM_OFF, SE_OUTGOING_VIDEO_DISABLED_LOW_BANDWIDTH,
        SE_CLOSED_BY_REMOTE_DECLINE, SE_CLOSED_BY_LOCAL_HANGUP;

        public int get() {
            return ordinal();
        }
    }

    public enum MouseTap { MouseTap_Single, MouseTap_Double, MouseTap_Long }

    public enum ViewArea { ViewArea_Primary, ViewArea_Detached }

    public enum SnapRecordingStatus { SnapRecording_Progress, SnapRecording_Ready }

    public enum VideoDeviceFlashFlags { VideoDevice_FlashOff, VideoDevice_FlashOn, VideoDevice_FlashAuto }

    public enum VideoDeviceTorchFlags { VideoDevice_TorchOff, VideoDevice_TorchOn, VideoDevice_TorchAuto }

    public enum LayoutType { LayoutType_One, LayoutType_Four }

    public enum WindowThemeType {
        WindowTheme_One, WindowTheme_Two, WindowTheme_Three, WindowTheme_Four, WindowTheme_Total;

        public int get() {
            return ordinal();
        }
    }

    public enum VisualEffectTypes {
        kVisualEffectType_Connecting, kVisualEffectType_Reconnecting, kVisualEffectType_Total;

        public int get() {
            return ordinal();
        }
    }

    public enum AvatarType { AvatarType_UserMain, AvatarType_UserText }
}
