/*
 * Exercises the Voip engine under Robolectric through a range of call scenarios. They cover init
 * and camera discovery, an accepted call whose mic the user had muted, incoming invites with their
 * ring and screen, a missed call landing in the chat, messages read while a new Voip is still
 * setting up, refusal of a second call, video without a camera, the call-rating prompt, the order
 * of mask loading, and a photo reaching the listeners. Most tests take the app's Voip from
 * App.getVoip and call manualInit. They then feed engine messages through readVoipMsg or the Voip2
 * interface and wait for asynchronous state with GalleryScreenTest.await. inviteFrom is shared
 * with VoipUiTest.
 */
package ru.pelraro.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyrevia.mobile.client.gallery.GalleryScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.webrtc.videoengine.VideoCaptureDeviceInfoAndroidTest;

import java.nio.charset.StandardCharsets;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.statistics.params.InitSource;
import ru.pelraro.voip2.Types;
import ru.pelraro.voip2.Voip2;

@RunWith(RobolectricTestRunner.class)
public class VoipTest {
    @Test
    public void engineStartsAndPicksTheFrontCamera() {
        Voip voip = App.getVoip();
        assertTrue(voip.manualInit(App.getInstance()));
        // The cameras are added after manualInit, so the camera count and the front-facing choice
        // are read from the device list as it stands at that point.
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
        // Idling the main looper runs the work that startCall posted, so the call object exists
        // before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(voip.getCall());

        // The mic is muted by the user before the Accept arrives. The connected call must then
        // keep recording muted while playback stays unmuted.
        voip.getStreams().setUserDisabledMic(true);
        Voip2 engine = voip.getVoipInterface();
        // The Accept is pushed straight into the engine for the snap account, standing in for the
        // remote side answering.
        engine.ReadVoipMsg(Voip.VOIP_SNAP_ACCOUNT, Types.VoipIncomingMsg.Accept, "{\"peer\":\"@maskarad\"}".getBytes(StandardCharsets.UTF_8), null);
        GalleryScreenTest.await(() -> voip.getStreams().isConnected() && voip.getCall().wasConnected());
        assertFalse(engine.GetDeviceMute(Types.DeviceType.AudioPlayback));
        assertTrue(engine.GetDeviceMute(Types.DeviceType.AudioRecording));

        // Dropping the call from this side must end it with LocalHangup once the call object is
        // cleared.
        voip.dropAllCalls();
        GalleryScreenTest.await(() -> voip.getCall() == null);
        assertEquals(VoipData.HangupReason.LocalHangup, voip.getFinishState().getHangupReason());
    }

    /** An invite from a contact of the signed-in profile: the ring is loaded and the incoming screen opens. */
    static Voip inviteFrom(String peer) throws InterruptedException {
        Voip voip = App.getVoip();
        assertTrue(voip.manualInit(App.getInstance()));
        // Installs a signed-in profile with id 100, the account that the following readVoipMsg
        // call is addressed to.
        ru.pelraro.components.AppComponents.profiles.updateProfile(new ru.pelraro.instantmessanger.icq.ICQProfile("100", "me@example.org"));
        voip.readVoipMsg("100", Types.VoipIncomingMsg.Invite, ("{\"peer\":\"" + peer + "\"}").getBytes(StandardCharsets.UTF_8), 7, true);
        // The invite is handled asynchronously, so this waits until a call object exists before
        // returning.
        GalleryScreenTest.await(() -> voip.getCall() != null);
        return voip;
    }

    @Test
    public void incomingInviteRingsAndOpensTheIncomingScreen() throws InterruptedException {
        Voip voip = inviteFrom("200");
        assertEquals("200", voip.getCall().getContact().getContactId());
        // The incoming-invite sound must be the raw call_incoming resource, given as an
        // android.resource URI of the app's package.
        assertEquals("android.resource://" + App.getInstance().getPackageName() + "/raw/call_incoming",
                voip.getVoipInterface().sounds.get(Types.SoundEvent.SoundEvent_IncomingInvite));
        // The incoming screen is the next activity that the app started.
        android.content.Intent screen = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(ru.pelraro.instantmessanger.flat.voip.IncallActivity_.class.getName(), screen.getComponent().getClassName());
    }

    @Test
    public void aCallerWhoGivesUpLeavesAMissedCallInTheChat() throws Exception {
        Voip voip = inviteFrom("200");
        // A Decline from the same peer before any answer must end the call with RemoteDecline.
        voip.readVoipMsg("100", Types.VoipIncomingMsg.Decline, "{\"peer\":\"200\"}".getBytes(StandardCharsets.UTF_8), 8, true);
        GalleryScreenTest.await(() -> voip.getCall() == null);
        assertEquals(VoipData.HangupReason.RemoteDecline, voip.getFinishState().getHangupReason());
        // The engine then reports the missed call; the app puts it in the chat.
        com.cyrevia.mobile.controller.history.MessageHistory chat = com.cyrevia.mobile.controller.history.MessageHistory.getInstance(App.getInstance());
        // The missed-call message is stored asynchronously, so this waits for a non-empty history
        // and then takes its last entry as that message.
        GalleryScreenTest.await(() -> !chat.getStored().isEmpty());
        java.util.List<ru.pelraro.instantmessanger.IMMessage> history = chat.getStored();
        ru.pelraro.instantmessanger.IMMessage missed = history.get(history.size() - 1);
        assertEquals("200", missed.getContact().getContactId());
        assertEquals(App.getInstance().getString(ru.pelraro.instantmessanger.R.string.voip_missed_call), missed.getContent());
    }

    @Test
    public void messagesReadWhileTheEngineIsBuiltAllReachIt() throws InterruptedException {
        ru.pelraro.components.AppComponents.profiles.updateProfile(new ru.pelraro.instantmessanger.icq.ICQProfile("100", "me@example.org"));
        java.util.concurrent.CountDownLatch building = new java.util.concurrent.CountDownLatch(1);
        // Blocks the noncritical pool's thread until the latch opens, so any work the new Voip
        // queues there is held back. Both messages are read before the latch opens, and they must
        // still take effect, ending in RemoteDecline.
        ru.pelraro.util.concurrency.ThreadPool.getInstance().getNoncriticalThread().execute(() -> {
            try {
                building.await();
            } catch (InterruptedException e) {
            }
        });
        Voip voip = new Voip();
        // Puts the fresh Voip into App's voip field, so code that reaches Voip through App sees
        // this instance.
        ReflectionHelpers.setField(App.getInstance(), "voip", voip);
        voip.readVoipMsg("100", Types.VoipIncomingMsg.Invite, "{\"peer\":\"200\"}".getBytes(StandardCharsets.UTF_8), 7, true);
        voip.readVoipMsg("100", Types.VoipIncomingMsg.Decline, "{\"peer\":\"200\"}".getBytes(StandardCharsets.UTF_8), 8, true);
        building.countDown();
        GalleryScreenTest.await(() -> voip.getFinishState() != null);
        assertEquals(VoipData.HangupReason.RemoteDecline, voip.getFinishState().getHangupReason());
    }

    @Test
    public void callingAnotherContactDuringACallIsRefused() throws InterruptedException {
        Voip voip = inviteFrom("200");
        IMContact other = ru.pelraro.components.AppComponents.profiles.getCurrentProfile().findContact("300", null, true);
        // A second call, to another contact of the profile, is refused while the call with 200 is
        // active, and the active call is left unchanged.
        assertFalse(voip.startCall(App.getInstance(), other, false, InitSource.Gallery));
        assertEquals("200", voip.getCall().getContact().getContactId());
    }

    @Test
    public void videoWithoutACameraStaysOff() {
        Voip voip = App.getVoip();
        assertTrue(voip.manualInit(App.getInstance()));
        // No cameras were added, so enabling video fails, and neither the engine nor the streams
        // mark outgoing video as on.
        assertFalse(voip.enableVideoOut(true));
        assertFalse(voip.getVoipInterface().outgoingVideo);
        assertFalse(voip.getStreams().videoOut());
    }

    @Test
    public void ratingIsAskedOnTheThirdLongCall() throws InterruptedException {
        Voip voip = inviteFrom("200");
        // The timer is started and the clock moved ahead 25 s so the call counts as long. The
        // rating contact is stored only on the third successful call end: it is still null after
        // two and "200" after the third.
        voip.getCall().startDurationTimer();
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(25));
        android.content.SharedPreferences prefs = ru.pelraro.components.AppComponents.callRating.prefs.getSharedPreferences();
        VoipUi.callEndedSuccessfullyIntent();
        VoipUi.callEndedSuccessfullyIntent();
        assertEquals(null, prefs.getString("ratingContact", null));
        VoipUi.callEndedSuccessfullyIntent();
        assertEquals("200", prefs.getString("ratingContact", null));
    }

    @Test
    public void masksLoadOnlyOnceTheMaskEngineIsUp() {
        Voip voip = App.getVoip();
        assertTrue(voip.manualInit(App.getInstance()));
        String dir = App.getInstance().getFilesDir().getPath();
        // A mask requested before initMaskEngine is not applied. Only the request made after the
        // engine is up reaches the interface.
        voip.loadMask(dir + "/early");
        assertEquals(null, voip.getVoipInterface().mask);
        voip.initMaskEngine(dir);
        voip.loadMask(dir + "/cat");
        assertEquals(dir + "/cat", voip.getVoipInterface().mask);
    }

    @Test
    public void aPhotoTakenWithTheCameraOnReachesTheListenersWithItsSize() throws Exception {
        Voip voip = App.getVoip();
        assertTrue(voip.manualInit(App.getInstance()));
        VideoCaptureDeviceInfoAndroidTest.addCameras();
        java.util.List<String> photos = new java.util.concurrent.CopyOnWriteArrayList<>();
        // A dynamic proxy acts as the listener. It records only PhotoReady calls, as the byte
        // length followed by width x height, and returns null from every method.
        voip.listeners.add((VoipData.CallStateListener) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{VoipData.CallStateListener.class}, (listener, method, args) -> {
                    if (method.getName().equals("PhotoReady")) photos.add(((byte[]) args[0]).length + " " + args[1] + "x" + args[2]);
                    return null;
                }));
        // the call screen's render window, in the frame that also takes the camera preview
        android.view.SurfaceView window = new android.view.SurfaceView(App.getInstance());
        new android.widget.FrameLayout(App.getInstance()).addView(window);
        // The render window is registered before video is enabled.
        VoipUi.get().addSurface(window, null);
        assertTrue(voip.enableVideoOut(true));
        org.webrtc.videoengine.VideoCapture capture = org.webrtc.videoengine.VideoCapture.Get();
        // The capture's preview surface does not report itself, so its surfaceCreated callbacks
        // are fired by hand for capture to go on as if the surface had appeared.
        android.view.SurfaceView preview = ReflectionHelpers.getField(capture._surfaceEventsHandler, "_cameraSurface");
        for (android.view.SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        android.hardware.Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(capture, "_cameraWrapper"), "_camera");

        // After takePhoto and 50 ms of clock time, the wait lasts until the capture sets its
        // _makePhoto flag, so the frame below is taken as the photo.
        voip.takePhoto();
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(50));
        GalleryScreenTest.await(() -> capture._makePhoto);
        // A 640x480 frame at 1.5 bytes per pixel is 640*480*3/2 = 460800 bytes, which matches the
        // expected listener entry "460800 640x480".
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        GalleryScreenTest.await(() -> !photos.isEmpty());
        assertEquals("[460800 640x480]", photos.toString());
        voip.enableVideoOut(false);
    }
}
