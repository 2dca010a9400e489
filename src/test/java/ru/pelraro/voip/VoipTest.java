package ru.pelraro.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.videoengine.VideoCaptureDeviceInfoAndroidTest;

import java.nio.charset.StandardCharsets;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.statistics.params.InitSource;
import ru.pelraro.voip2.Types;
import ru.pelraro.voip2.Voip2;

@RunWith(RobolectricTestRunner.class)
public class VoipTest {
    /** Engine events come on another thread and are handed to the UI thread. */
    private static void awaitOnUi(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void engineStartsAndPicksTheFrontCamera() {
        Voip voip = App.getVoip();
        assertTrue(voip.manualInit(App.getInstance()));
        VideoCaptureDeviceInfoAndroidTest.addCameras();
        assertEquals(2, voip.getCameraCount());
        assertTrue(voip.isFrontCamera());
        assertEquals("Camera 1, Facing front orientation:270", voip.cameraUids[1]);
    }

    @Test
    public void acceptedCallConnectsWithTheUsersMicStillOff() throws InterruptedException {
        Voip voip = App.getVoip();
        assertTrue(voip.manualInit(App.getInstance()));
        IMContact snap = Voip.getTempContactForSnapSession();
        assertTrue(voip.startCall(App.getInstance(), snap, false, InitSource.Gallery));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(voip.getCall());

        voip.getStreams().setUserDisabledMic(true);
        Voip2 engine = voip.getVoipInterface();
        engine.ReadVoipMsg(Voip.VOIP_SNAP_ACCOUNT, Types.VoipIncomingMsg.Accept, "{\"peer\":\"@maskarad\"}".getBytes(StandardCharsets.UTF_8), null);
        awaitOnUi(() -> voip.getStreams().isConnected() && voip.getCall().wasConnected());
        assertFalse(engine.GetDeviceMute(Types.DeviceType.AudioPlayback));
        assertTrue(engine.GetDeviceMute(Types.DeviceType.AudioRecording));

        voip.dropAllCalls();
        awaitOnUi(() -> voip.getCall() == null);
        assertEquals(VoipData.HangupReason.LocalHangup, voip.getFinishState().getHangupReason());
    }
}
