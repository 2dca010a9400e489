/*
 * Holds the end reason that FinishState keeps, and CallStateListener, the set of call, camera,
 * media and bandwidth events that a screen receives.
 */
package ru.pelraro.voip;

import ru.pelraro.voip2.Types;
import ru.pelraro.voip2.Voip2;

/**
 * Types shared by the call code and the call screens.
 */
public class VoipData {
    /** Why the last call ended. */
    public enum HangupReason {
        /**
         * VoipCall.hangup picks RemoteDecline only when a remote decline event ends a call that
         * never connected, RemoteHangup when it had connected, and LocalHangup for every other
         * closing event.
         */
        LocalHangup,
        RemoteHangup,
        RemoteDecline
    }

    /**
     * Call events for screens; Voip calls every method on the UI thread.
     */
    public interface CallStateListener {
        String getTag();

        void connectionEstablished(boolean connected);

        void renderClicked(String peerId, boolean selfie, boolean detached, Types.MouseTap tapType);

        void CameraRecordComplete(String fileName, int width, int height);

        void PhotoReady(byte[] data, int width, int height);

        void CameraPropertiesChanged(Voip2.VideoDeviceCapability capability, boolean frontCamera);

        void onVideoStreamChanged(String peerId, boolean haveVideo);

        void onCipherEnabled(String emojiString);

        void mediaStreamChanged(boolean remote, boolean audio, boolean on);

        void onMinimalBandwidthModeStateChanged(boolean enabled);

        void outVideoDisabledDueToBandwidth();

        void onPeerJoined();

        void callEnded();

        void onLoudspeakerEnabled(boolean enabled);

        void deviceStarted(boolean camera);

        void cameraError();

        void onGsmCallStarted(boolean started);
    }
}
