package ru.pelraro.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

import ru.pelraro.instantmessanger.App;

@RunWith(RobolectricTestRunner.class)
public class VoipUiTest {
    @Test
    public void landscapePhoneGetsTheRightHandControls() {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        VoipUi.get().updateWindowMode();
        assertEquals(VoipUi.WindowMode.PHONE_LAND_RIGHT, VoipUi.get().getWindowMode());
    }

    @Test
    public void callScreenWithoutAScreenInFrontGoesThroughTheStartScreen() {
        App.getInstance().currentActivity = null;
        VoipUi.openCall();
        Intent started = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(2, started.getIntExtra("start for", 0));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void callScreenRegistersItsRenderWindowWhileShown() {
        assertTrue(App.getVoip().manualInit(App.getInstance()));
        org.robolectric.android.controller.ActivityController<ru.pelraro.instantmessanger.flat.voip.CallActivity_> screen =
                org.robolectric.Robolectric.buildActivity(ru.pelraro.instantmessanger.flat.voip.CallActivity_.class).setup();
        java.util.Map<android.view.SurfaceView, ru.pelraro.voip2.Voip2.Window> windows = App.getVoip().getVoipInterface().windows;
        assertEquals(1, windows.size());
        ru.pelraro.voip2.Voip2.Window window = windows.values().iterator().next();
        assertEquals(window.settings._detachedStreamMinArea, window.settings._detachedStreamMaxArea);
        assertTrue(window.settings._detachedStreamMaxArea > 0);
        screen.stop();
        assertTrue(windows.isEmpty());
    }

    @Test
    public void micAndSpeakerButtonsSwitchTheCallsAudio() throws InterruptedException {
        Voip voip = VoipTest.inviteFrom("200");
        android.app.Activity screen = org.robolectric.Robolectric.buildActivity(ru.pelraro.instantmessanger.flat.voip.CallActivity_.class).setup().get();
        screen.findViewById(ru.pelraro.instantmessanger.R.id.call_mic).performClick();
        assertTrue(voip.getVoipInterface().GetDeviceMute(ru.pelraro.voip2.Types.DeviceType.AudioRecording));
        assertTrue(voip.getStreams().hasUserDisabledMic());
        screen.findViewById(ru.pelraro.instantmessanger.R.id.call_speaker).performClick();
        assertTrue(App.getSoundManager().audioManager.isSpeakerphoneOn());
    }
}
