/*
 * Call screen that ties App.getVoip() for call state and actions to VoipUi for layout, surfaces
 * and theming. onCreate builds the controls and the RenderView and subscribes to call events.
 * onStart hands the RenderView to VoipUi sized to the display, onStop takes it back, and onDestroy
 * unsubscribes. Events that change streams or the connection all end in updateTheme, and callEnded
 * closes the screen.
 */
package ru.pelraro.instantmessanger.flat.voip;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.webrtc.videoengine.RenderView;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.R;
import ru.pelraro.voip.Voip;
import ru.pelraro.voip.VoipCall;
import ru.pelraro.voip.VoipData;
import ru.pelraro.voip.VoipStreams;
import ru.pelraro.voip.VoipUi;
import ru.pelraro.voip2.Types;
import ru.pelraro.voip2.Voip2;

/**
 * The call screen: the engine renders the call into a RenderView that VoipUi registers, with the
 * control panels of the current window mode on top.
 */
public class CallBaseActivity extends Activity implements VoipData.CallStateListener, View.OnClickListener {
    /**
     * Created in onCreate and registered with VoipUi only between onStart and onStop.
     */
    protected RenderView renderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_screen);
        // The window mode is recomputed before it is read, so the controls inflated below match
        // the current mode.
        VoipUi.get().updateWindowMode();
        VoipUi.WindowMode mode = VoipUi.get().getWindowMode();
        if (mode.getTopControlsLayout() == 0) {
            // A mode without a top controls layout falls back to PHONE, since inflating resource
            // id 0 throws.
            mode = VoipUi.WindowMode.PHONE;
        }
        ViewGroup controls = findViewById(R.id.call_controls);
        getLayoutInflater().inflate(mode.getTopControlsLayout(), controls);
        getLayoutInflater().inflate(mode.getBottomControlsLayout(), controls);
        getLayoutInflater().inflate(mode.getEndControlsLayout(), controls);
        // These four ids must exist in the inflated control layouts; a missing one makes
        // findViewById return null and setOnClickListener fail.
        for (int id : new int[]{R.id.call_hangup, R.id.call_mic, R.id.call_speaker, R.id.call_camera}) {
            findViewById(id).setOnClickListener(this);
        }
        renderView = new RenderView(this);
        ((ViewGroup) findViewById(R.id.call_frame)).addView(renderView);
        VoipCall call = App.getVoip().getCall();
        ((TextView) findViewById(R.id.avatar_stub_screen)).setText(call != null ? call.getContact().getName() : null);
        // Paired with detachListener in onDestroy; without that the engine would keep calling a
        // finished activity.
        App.getVoip().attachListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        VoipUi.MeasureInfo info = new VoipUi.MeasureInfo();
        // The full display size in pixels is the parent frame VoipUi measures the surface against.
        info.parentFrameWidth = metrics.widthPixels;
        info.parentFrameHeight = metrics.heightPixels;
        VoipUi.get().addSurface(renderView, info);
        VoipUi.get().adjustSurface(true);
        // Refreshed on every start, since the streams may have changed while the screen was
        // stopped.
        updateTheme();
    }

    @Override
    protected void onStop() {
        // Removed before super.onStop, so the engine stops drawing into a view that is no longer
        // visible.
        VoipUi.get().removeSurface(renderView);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        App.getVoip().detachListener(this);
        super.onDestroy();
    }

    private void updateTheme() {
        VoipCall call = App.getVoip().getCall();
        VoipStreams streams = App.getVoip().getStreams();
        ((TextView) findViewById(R.id.call_status)).setText(streams.isConnected() ? R.string.voip_connected : R.string.voip_calling);
        if (call != null) {
            View title = findViewById(R.id.avatar_stub_screen);
            // Titles are only updated once the view has been laid out, because before that its
            // width is 0.
            if (title.getWidth() > 0) {
                VoipUi.get().updateTitles(title.getRootView());
            }
            // The theme counts video as on when either the outgoing or the incoming stream has it.
            VoipUi.get().setWindowTheme(call.getContact(), streams.videoOut() || streams.videoIn(), streams.isConnected());
        }
    }

    @Override
    public void onClick(View v) {
        Voip voip = App.getVoip();
        int id = v.getId();
        if (id == R.id.call_hangup) {
            // Hang-up drops every call, not only the shown one; the screen itself closes through
            // callEnded.
            voip.dropAllCalls();
        } else if (id == R.id.call_mic) {
            voip.toggleMicrophone();
        } else if (id == R.id.call_speaker) {
            voip.toggleSpeaker();
        } else if (id == R.id.call_camera) {
            // Toggles outgoing video against its current state and redraws at once, instead of
            // waiting for a stream event.
            voip.enableVideoOut(!voip.getStreams().videoOut());
            updateTheme();
        }
    }

    @Override
    public String getTag() {
        // A fixed tag that CallStateListener asks for; it is the same for CallActivity_.
        return "CallActivity";
    }

    @Override
    public void connectionEstablished(boolean connected) {
        VoipUi.get().onConnected(connected);
        updateTheme();
    }

    @Override
    public void renderClicked(String peerId, boolean selfie, boolean detached, Types.MouseTap tapType) {
        if (detached) {
            // Only detached renders swap places; other taps are ignored.
            VoipUi.get().swapSurfaces(peerId);
        }
    }

    @Override
    public void CameraRecordComplete(String fileName, int width, int height) {
    }

    @Override
    public void PhotoReady(byte[] data, int width, int height) {
    }

    @Override
    public void CameraPropertiesChanged(Voip2.VideoDeviceCapability capability, boolean frontCamera) {
    }

    @Override
    public void onVideoStreamChanged(String peerId, boolean haveVideo) {
        updateTheme();
    }

    @Override
    public void onCipherEnabled(String emojiString) {
    }

    @Override
    public void mediaStreamChanged(boolean remote, boolean audio, boolean on) {
        updateTheme();
    }

    @Override
    public void onMinimalBandwidthModeStateChanged(boolean enabled) {
    }

    @Override
    public void outVideoDisabledDueToBandwidth() {
        updateTheme();
    }

    @Override
    public void onPeerJoined() {
        // A new peer changes the layout of the current call rather than the theme.
        VoipUi.get().updateLayout(App.getVoip().getCall());
    }

    /** The call is still there while listeners hear this. */
    @Override
    public void callEnded() {
        VoipCall call = App.getVoip().getCall();
        // The success path runs only for calls that were connected at some point, so calls that
        // were never answered skip it.
        if (call != null && call.wasConnected()) {
            VoipUi.callEndedSuccessfullyIntent();
        }
        // The screen closes whether or not the call had connected.
        finish();
    }

    @Override
    public void onLoudspeakerEnabled(boolean enabled) {
    }

    @Override
    public void deviceStarted(boolean camera) {
        updateTheme();
    }

    @Override
    public void cameraError() {
        // Outgoing video is switched off on a camera failure, and the theme then shows the call as
        // audio only.
        App.getVoip().enableVideoOut(false);
        updateTheme();
    }

    @Override
    public void onGsmCallStarted(boolean started) {
    }
}
