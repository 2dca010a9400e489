/*
 * Checks VoipUi in four areas. The window mode must follow display rotation and screen size. The
 * call and incoming-call screens must open either through MainActivity or directly, depending on
 * whether an activity is in front. CallActivity must register a render window only while it is
 * shown. The mic and speaker buttons must change the call's audio.
 */
package ru.pelraro.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.flat.main.MainActivity;
import ru.pelraro.instantmessanger.flat.voip.CallActivity_;
import ru.pelraro.instantmessanger.flat.voip.IncallActivity_;

@RunWith(RobolectricTestRunner.class)
public class VoipUiTest {
    @Test
    public void landscapePhoneGetsTheRightHandControls() {
        // Rotation 90 on the default phone configuration must give PHONE_LAND_RIGHT. The mode is
        // read on updateWindowMode, so that call comes after the rotation is set.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        VoipUi.get().updateWindowMode();
        assertEquals(VoipUi.WindowMode.PHONE_LAND_RIGHT, VoipUi.get().getWindowMode());
    }

    @Test
    @Config(qualifiers = "sw720dp")
    public void tabletGetsTheTabletModes() {
        // With the sw720dp qualifier, rotation 0 must still map to TABLET_LAND.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_0);
        VoipUi.get().updateWindowMode();
        assertEquals(VoipUi.WindowMode.TABLET_LAND, VoipUi.get().getWindowMode());
    }

    @Test
    public void callScreensWithoutAScreenInFrontOpenThroughTheLauncher() {
        for (Class<?> screen : new Class<?>[]{CallActivity_.class, IncallActivity_.class}) {
            // Clearing currentActivity on each pass sends both screens down the path for no screen
            // in front.
            App.getInstance().currentActivity = null;
            if (screen == CallActivity_.class) {
                VoipUi.openCall();
            } else {
                VoipUi.openIncomingCall();
            }
            Intent started = shadowOf(App.getInstance()).getNextStartedActivity();
            // With no activity in front, the intent targets MainActivity in a new task. Building
            // MainActivity from that intent must then start the requested call screen.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
            assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
            MainActivity launcher = Robolectric.buildActivity(MainActivity.class, started).setup().get();
            assertEquals(screen.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void callScreensOverAnotherScreenOpenInTheAppsTask() {
        // A live MainActivity is current for the whole loop. The call screens are then started
        // directly, still with FLAG_ACTIVITY_NEW_TASK set.
        App.getInstance().currentActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Class<?> screen : new Class<?>[]{CallActivity_.class, IncallActivity_.class}) {
            if (screen == CallActivity_.class) {
                VoipUi.openCall();
            } else {
                VoipUi.openIncomingCall();
            }
            Intent started = shadowOf(App.getInstance()).getNextStartedActivity();
            assertEquals(screen.getName(), started.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    @Test
    public void callScreenRegistersItsRenderWindowWhileShown() {
        assertTrue(App.getVoip().manualInit(App.getInstance()));
        org.robolectric.android.controller.ActivityController<ru.pelraro.instantmessanger.flat.voip.CallActivity_> screen =
                org.robolectric.Robolectric.buildActivity(ru.pelraro.instantmessanger.flat.voip.CallActivity_.class).setup();
        java.util.Map<android.view.SurfaceView, ru.pelraro.voip2.Voip2.Window> windows = App.getVoip().getVoipInterface().windows;
        // Setting up the screen registers exactly one render window. Its minimum and maximum
        // detached-stream areas are equal and positive, and stopping the screen removes it from
        // the map.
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
        // The mic button must mute recording at the engine and record that the user turned the mic
        // off. The speaker button must turn the speakerphone on.
        screen.findViewById(ru.pelraro.instantmessanger.R.id.call_mic).performClick();
        assertTrue(voip.getVoipInterface().GetDeviceMute(ru.pelraro.voip2.Types.DeviceType.AudioRecording));
        assertTrue(voip.getStreams().hasUserDisabledMic());
        screen.findViewById(ru.pelraro.instantmessanger.R.id.call_speaker).performClick();
        assertTrue(App.getSoundManager().audioManager.isSpeakerphoneOn());
    }
}
