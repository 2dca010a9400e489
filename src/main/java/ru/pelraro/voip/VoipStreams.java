/*
 * update folds engine session events into the connection and incoming-video flags, the setters
 * record user and camera choices, and reset clears everything between calls. Each flag is
 * volatile, so a read on another thread sees the latest single write.
 */
package ru.pelraro.voip;

import ru.pelraro.voip2.Types;

/**
 * Media state of the current call as the engine's session events and the user's choices left it.
 */
public class VoipStreams {
    private volatile boolean connected;
    private volatile boolean video;
    private volatile boolean videoOut;
    private volatile boolean videoIn;
    private volatile boolean micDisabled;

    public void update(Types.SessionEvent event) {
        switch (event) {
            case SE_CONNECTED:
                connected = true;
                break;
            case SE_DISCONNECTED:
                connected = false;
                break;
            case SE_REMOTE_CAM_ON:
            case SE_INCOMING_INVITE_VIDEO:
            case SE_OUTGOING_ACCEPTED_VIDEO:
            case SE_JOINED_VIDEO:
                videoIn = true;
                break;
            case SE_REMOTE_CAM_OFF:
                videoIn = false;
                break;
            default:
                // Every event whose code is at or above that of SE_CLOSED_BY_REMOTE_DECLINE also
                // clears connected, so this relies on the order of codes in Types.
                if (event.get() >= Types.SessionEvent.SE_CLOSED_BY_REMOTE_DECLINE.get()) {
                    connected = false;
                }
        }
    }

    /** Whether the camera was asked for and found. */
    public void setVideo(boolean video) {
        this.video = video;
    }

    public void setVideoOut(boolean videoOut) {
        this.videoOut = videoOut;
    }

    public void setUserDisabledMic(boolean disabled) {
        micDisabled = disabled;
    }

    public void reset() {
        connected = false;
        video = false;
        videoOut = false;
        videoIn = false;
        micDisabled = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean hasUserDisabledMic() {
        return micDisabled;
    }

    public boolean videoOut() {
        return videoOut;
    }

    public boolean videoIn() {
        return videoIn;
    }

    /** The own camera fills the screen while a video call is not yet connected. */
    public boolean selfieMode() {
        // Example: a video call with the camera found and videoOut on is in selfie mode until
        // SE_CONNECTED, leaves it then, and returns to it on SE_DISCONNECTED.
        return video && videoOut && !connected;
    }
}
