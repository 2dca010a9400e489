/*
 * Wraps the native call engine for the app. The constructor builds it on a noncritical pool
 * thread; public methods that need it go through checkVoip, which waits for that build and turns a
 * build failure into a false result and an optional toast. startCall and readVoipMsg calls that
 * arrive while the build is running are chained into queuedTask, which is replayed on the UI
 * thread once the engine exists. Engine callbacks arrive in the inner Callbacks class, which
 * updates shared state (the current VoipCall, the stream flags, mask and cipher state) and
 * forwards events to the registered CallStateListeners on the UI thread. Sections that touch call
 * or queuedTask lock on this instance.
 */
package ru.pelraro.voip;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.util.DisplayMetrics;

import com.cyrevia.mobile.client.debug.SettingGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import ru.pelraro.components.AppComponents;
import ru.pelraro.data.access.DatabaseGuard;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.contacts.ICQContact;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.statistics.Statistics;
import ru.pelraro.statistics.StatisticsEvent;
import ru.pelraro.statistics.params.CallResult;
import ru.pelraro.statistics.params.InitSource;
import ru.pelraro.toolkit.Util;
import ru.pelraro.util.DebugUtils;
import ru.pelraro.util.AppUtils;
import ru.pelraro.util.concurrency.ThreadPool;
import ru.pelraro.util.ContactActions;
import ru.pelraro.util.FileUtils;
import ru.pelraro.util.Logger;
import ru.pelraro.voip2.Types;
import ru.pelraro.voip2.Voip2;
import ru.pelraro.voip2.VoipBuilder2;
import ru.pelraro.voip2.VoipException2;

public class Voip {

    /**
     * Profile id for camera-snap sessions; getContact maps this id to the temporary contact built
     * by getTempContactForSnapSession.
     */
    public static final String VOIP_SNAP_ACCOUNT = "camera.snap@uin.icq";

    private static final String LOG_FOLDER_NAME = "RtpDump";
    private static final String SNAPS_FOLDER_NAME = "snaps";
    /**
     * The cap is 150 * 1024 * 1024 bytes. clearIfExceeds receives it for both the RTP dump folder
     * and the snaps folder.
     */
    private static final long MAX_LOG_FOLDER_SIZE = 157286400L; // 150 MB

    /**
     * Static and null unless setupConfigFile ran while the RTP_DUMP setting was on. Together with
     * paramDbJson it is passed to VoipBuilder2.Create, and EnableRtpDump is turned on only when
     * both are set.
     */
    private static String logDirPath;
    private static String paramDbJson;
    /**
     * Stays null until createSnapsFolder finds or creates the folder; startVideoRecording does
     * nothing while it is null.
     */
    private String snapsFolderName;

    /**
     * Set by createAsync before it submits the build and cleared by the build thread whether the
     * build succeeds or fails. While it is set, startCall and readVoipMsg defer their work into
     * queuedTask.
     */
    public volatile boolean libraryCreating;

    /**
     * Chain of deferred work. Each new deferral wraps the previous runnable and runs it first, so
     * replay keeps arrival order.
     */
    public Runnable queuedTask;
    public volatile Voip2 voip;
    public boolean gsmCallActive;
    public boolean minimalBandwidthMode;

    public final VoipStreams streams = new VoipStreams();

    /**
     * Cleared by the first loadSounds call that finds a finished engine, so the sound sets are
     * registered once per instance.
     */
    private boolean needLoadSounds = true;
    /**
     * Future of the build task. checkVoip blocks on it, so any caller that needs the engine waits
     * for the build to finish.
     */
    private Future<?> voipInit;

    public String emojiString;
    public boolean cipherEnabled;

    public final List<VoipData.CallStateListener> listeners = new ArrayList<>();
    /**
     * Snapshot of the call that just ended. While it is non-null, getCallDuration and
     * getFinishReason read from it, and dropAllCalls refuses to act. dropFinishState clears it
     * when a new call is started or an invite arrives.
     */
    private volatile FinishState finishState;
    public Throwable voipCreateError;
    /**
     * Shared by engine build errors and mask-engine init failures, so at most one of these is
     * reported per instance.
     */
    public volatile boolean createErrorReported;
    private static IMContact snapSessionContact;

    /**
     * -1 means the engine has not been queried yet. selectCamera compares the old and new counts
     * to decide whether cameraUids must be rebuilt.
     */
    private int cameraCount = -1;
    /**
     * With more than one camera, index 1 is the device picked when the front camera is wanted and
     * index 0 otherwise.
     */
    public String[] cameraUids;
    private String lastSnapFileName;
    public boolean useFrontCamera=true;

    /**
     * Set on the first successful readVoipMsg. Together with firstOutgoingVoipMsgSent_workaround
     * it tells muteIncomingCallNotification whether any engine message has been exchanged yet.
     */
    private boolean firstIncomingVoipMsgRead_workaround;
    public boolean firstOutgoingVoipMsgSent_workaround;
    /**
     * Armed by a mute request sent before any message exchange. The next successful read consumes
     * it and is posted 100 ms later instead of being fed to the engine at once.
     */
    private boolean readVoipMsgWithDelay_workaround;
    public VoipCall call;
    public Voip2.VideoDeviceCapability videoDeviceCapability;
    /**
     * Caches the result of VoipBuilder2.VideoSupported, so isVideoAvailable queries the builder
     * only until the first answer is stored.
     */
    private volatile boolean videoSupportChecked;
    private volatile boolean videoSupported;

    /**
     * Starts the engine build at once. Engine-dependent calls made before it completes block in
     * checkVoip or are queued.
     */
    public Voip() {
        createAsync();
    }

    public static boolean shouldAutoAccept() {
        return false;
    }

    public MaskInitState maskInitState = MaskInitState.NotInited;

    /**
     * Both branches store the path and trim the folder to MAX_LOG_FOLDER_SIZE. If the folder is
     * missing and mkdirs fails, snapsFolderName stays null and video recording stays disabled. It
     * is called only from the build task.
     */
    private void createSnapsFolder() {
        if (snapsFolderName == null) {
            final File snapsFolder = new File(FileUtils.getNoBackupDirectory(), SNAPS_FOLDER_NAME);
            if (snapsFolder.exists()) {//folder exists
                snapsFolderName = snapsFolder.toString();
                AppUtils.clearIfExceeds(snapsFolder, MAX_LOG_FOLDER_SIZE);
            } else if (snapsFolder.mkdirs()) {// create folder
                snapsFolderName = snapsFolder.toString();
                AppUtils.clearIfExceeds(snapsFolder, MAX_LOG_FOLDER_SIZE);
            }
        }
    }

    /**
     * Waits for the build whenever the engine is null or still being created, then returns false
     * only if voipCreateError is set. NoNeonInstructionSet maps to the outdated_cpu message and
     * any other error to uncaught_error. The toast appears only when reportError is true and a
     * context is given. For example, a build that failed with NoNeonInstructionSet and a call to
     * checkVoip(ctx, true) shows outdated_cpu, reports the error once, and returns false.
     */
    private boolean checkVoip(Context context, boolean reportError) {
        if (voip == null || libraryCreating) {
            try {
                // Future.get blocks the calling thread until the build task has finished. Its two
                // checked exceptions are swallowed and the method goes on to inspect
                // voipCreateError.
                voipInit.get();
            } catch (InterruptedException e) {
            } catch (ExecutionException e) {
            }
            int errorMsgId = -1;
            Throwable err = voipCreateError;
            if (err != null) {
                errorMsgId = R.string.uncaught_error;
                if (err instanceof VoipException2.NoNeonInstructionSet) {
                    errorMsgId = R.string.outdated_cpu;
                }

                // Reports the error on the first failing check only; later checks still return
                // false and can still show the toast.
                if (!createErrorReported) {
                     createErrorReported = true;
                    DebugUtils.reportException(err);
                }
            }
            if (errorMsgId != -1) {
                if (reportError) {
                    AppUtils.showToast(context, errorMsgId, false);
                }
                return false;
            }
        }
        return true;
    }


    /**
     * Returns at once if an engine already exists. Otherwise it marks the build as running and
     * submits it to the noncritical thread. The build registers callbacks, initialises the engine,
     * prepares the folders and screen aspect, then selects a camera, registers one sound and
     * replays queuedTask.
     */
    private void createAsync() {
        if(null != voip){
            return;
        }
        libraryCreating = true;
        voipInit = ThreadPool.getInstance().getNoncriticalThread().submit(new Runnable() {

            @Override
            public void run() {
                Logger.log("Creating VoIP engine...");

                // When the RTP_DUMP setting is off, the static paths stay null and the engine is
                // created without a log directory or parameter JSON.
                if (shouldLog()) {
                    setupConfigFile();
                }

                voipCreateError = null;
                try {
                    voip = VoipBuilder2.Create(App.getInstance(), logDirPath, paramDbJson);
                    Logger.log(voip.GetVoipVersion());
                    // Setup callbacks after voip engine created
                    Callbacks callbacks = new Callbacks();
                    voip.RegisterObservers(callbacks,callbacks);
                    // A false Init is turned into an exception so it takes the same path as a
                    // build failure: the error is stored and voip is reset to null.
                    if (!voip.Init()) {
                        throw new RuntimeException("voip init error!");
                    }
                    createSnapsFolder();
                    final DisplayMetrics displaymetrics = App.getInstance().getResources().getDisplayMetrics();
                    // Passes height first, then width, taken from the current display metrics.
                    voip.SetMaskaradAspectRatio(displaymetrics.heightPixels,displaymetrics.widthPixels);
                    // Dumping is enabled only when setupConfigFile produced both a log directory
                    // and the parameter JSON.
                    voip.EnableRtpDump(logDirPath != null && paramDbJson != null);
                } catch (Throwable e) {
                    voipCreateError = e;
                    voip = null;
                }
                Logger.log("VoIP engine created: {}", voipCreateError == null);
                // Cleared before queuedTask is posted, so the replayed work passes checkVoip
                // without waiting and readVoipMsg no longer queues. If the build failed,
                // queuedTask is not replayed at all.
                libraryCreating = false;
                if (voip != null) {
                    // Fills cameraCount and cameraUids and sets the initial capture device before
                    // any call is started.
                    selectCamera();
                    List<Types.SoundEvent> list = new ArrayList<>();
                    list.add(Types.SoundEvent.SoundEvent_WaitingForAccept_Confirmed);
                    // Only this one sound is registered at build time; the full call sound sets
                    // wait for loadSounds.
                    loadSound(App.getInstance().getResources(), R.raw.sm_empty, list, null);
                    if (queuedTask != null) {
                        // The queued task, which runs the earlier ones first, is replayed on the
                        // UI thread.
                        DatabaseGuard.runOnUi(queuedTask);
                    }
                }
            }
        });
    }

    /**
     * Runs with the engine ready. It loads the sound sets on first use, then feeds the message to
     * the engine only when success is true. It acknowledges a positive msgId whether or not the
     * read succeeded.
     */
    private void doReadVoipMsg(final String profileId, final Types.VoipIncomingMsg msg, final byte[] data, final int msgId, final boolean success) {
        loadSounds();

        // after a mute request sent before any voip message was exchanged, the next read is delayed once
        if (success) {
            if (!firstIncomingVoipMsgRead_workaround) {
                firstIncomingVoipMsgRead_workaround = true;
            }

            if (readVoipMsgWithDelay_workaround) {
                readVoipMsgWithDelay_workaround = false;
                // Consumes the one-shot delay flag, so only the first successful read after an
                // early mute request is deferred by 100 ms.
                DatabaseGuard.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        voip.ReadVoipMsg(profileId, msg, data, null);
                    }
                }, 100);
            } else {
                voip.ReadVoipMsg(profileId, msg, data, null);
            }
        }

        // A msgId of zero or less carries no acknowledgement request.
        if(msgId > 0) {
            voip.ReadVoipAck(profileId, msgId, success);
        }
    }

    private void dropFinishState() {
        finishState = null;
    }

    /**
     * The loudspeaker counts as on only when speakerphone is enabled and neither a wired headset
     * nor Bluetooth A2DP output is connected.
     */
    private boolean getLoudspeakerMode() {
        AudioManager audioManager = App.getSoundManager().audioManager;
        boolean isExternalConnected = audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn();
        return audioManager.isSpeakerphoneOn() && !isExternalConnected;
    }

    public static IMContact getTempContactForSnapSession() {
        if (snapSessionContact == null) {
            ICQProfile.ProfileBuilder profileBuilder = ICQProfile.newBuilder(VOIP_SNAP_ACCOUNT);
            profileBuilder.password = "NO_PASS";
            snapSessionContact = new ICQContact(profileBuilder.build(), "@maskarad");
        }
        return snapSessionContact;
    }

    /**
     * Each group of events gets the same sound bytes. The vibration pattern is attached only to
     * the hangup group and to Connected; the busy and hold sounds get none.
     */
    private void loadEndCallSoundsSet(Resources resources, long[] pattern) {
        List<Types.SoundEvent> list = new ArrayList<>();
        list.add(Types.SoundEvent.SoundEvent_HangupRemoteBusy);
        loadSound(resources, R.raw.call_busy, list, null);

        list.clear();
        list.add(Types.SoundEvent.SoundEvent_Hold);
        loadSound(resources, R.raw.call_end, list, null);

        list.clear();
        list.add(Types.SoundEvent.SoundEvent_HangupByError);
        list.add(Types.SoundEvent.SoundEvent_HangupLocal);
        list.add(Types.SoundEvent.SoundEvent_HangupRemote);
        list.add(Types.SoundEvent.SoundEvent_HangupHandledByAnotherInstance);
        loadSound(resources, R.raw.call_hangup, list, pattern);

        list.clear();
        list.add(Types.SoundEvent.SoundEvent_Connected);
        loadSound(resources, R.raw.phone_holdriffed, list, pattern);
    }

    /**
     * Unlike the other sets, the invite sound is registered by resource URI rather than as bytes,
     * with a vibration pattern of 1000 and 500.
     */
    private void loadIncomingSoundsSet() {
        setSoundByUri("call_incoming", Types.SoundEvent.SoundEvent_IncomingInvite, new long[] {
                1000, 500
        });
    }

    private void loadOutgoingSoundsSet(Resources resources) {
        Logger.log("loadOutgoingSoundsSet");
        List<Types.SoundEvent> list = new ArrayList<>();
        list.add(Types.SoundEvent.SoundEvent_WaitingForAccept);
        list.add(Types.SoundEvent.SoundEvent_Reconnecting);
        list.add(Types.SoundEvent.SoundEvent_Connecting);
        loadSound(resources, R.raw.call_waiting_for_accept, list, null);
    }

    /**
     * Copies the whole raw resource into memory in 4096-byte chunks and registers that byte array
     * for every event in types. An empty resource registers nothing. Any Throwable, including one
     * thrown by the engine, is reported and swallowed, so one bad sound does not stop the others
     * from loading.
     */
    private void loadSound(Resources resources, int resId, List<Types.SoundEvent> types, long[] pattern) {
        try {
            InputStream inSound = resources.openRawResource(resId);
            ByteArrayOutputStream outSound = new ByteArrayOutputStream();
            byte buf[] = new byte[4096];
            int len;
            while ((len = inSound.read(buf, 0, buf.length)) != -1) {
                outSound.write(buf, 0, len);
            }
            AppUtils.closeQuietly(inSound);
            outSound.flush();
            if (outSound.size() > 0) {
                byte[] array = outSound.toByteArray();
                for (Types.SoundEvent type : types) {
                    voip.SetSystemSound(type, array, array.length, pattern, (pattern != null ? pattern.length : 0));
                }
            }
        } catch (Throwable e) {
            DebugUtils.reportException(e);
        }
    }

    /**
     * Does nothing until the engine has been built, then registers the outgoing, incoming and
     * end-call sets once.
     */
    private void loadSounds() {
        Logger.log("loadSounds needLoadSounds:{}, voip:{}, libraryCreating:{}", needLoadSounds, voip, libraryCreating);
        if (!needLoadSounds || (voip == null) || libraryCreating) {
            return;
        }
        needLoadSounds = false;
        Resources resources = App.getInstance().getResources();
        loadOutgoingSoundsSet(resources);
        loadIncomingSoundsSet();
        loadEndCallSoundsSet(resources, new long[] {
                160, 80
        });
    }

    /**
     * Requires a ready engine. incomingCallSoundAsNew selects muting of all incoming notifications
     * instead of one contact's.
     */
    private void muteIncomingCallNotification(String contactId, boolean mute, boolean incomingCallSoundAsNew) {
        // If no message has been sent or read yet, the next successful read is delayed once (see
        // doReadVoipMsg).
        if (!firstOutgoingVoipMsgSent_workaround && !firstIncomingVoipMsgRead_workaround) {
            readVoipMsgWithDelay_workaround = true;
        }

        if (incomingCallSoundAsNew) {
            voip.MuteAllIncomingSoundNotifications(mute);
        } else {
            voip.MuteIncomingSoundNotifications(contactId, mute);
        }
    }

    /**
     * Locks this instance so call cannot be replaced or released between the null check and the
     * hangup.
     */
    private void onHangup(String profileId, String userId, Types.SessionEvent sessionEvent) {
        synchronized (this) {
            VoipCall c = call;
            if (c != null) {
                c.hangup(profileId, userId, sessionEvent);
            }
        }
    }

    public static void recall(IMContact contact, boolean video) {
        ContactActions.startCall(App.getInstance(), contact, video, InitSource.EndCallScreen);
    }

    /**
     * Reads the capture-device count from the engine and returns false when there is none, true
     * otherwise. It rebuilds cameraUids only when the count changed and is positive, storing an
     * empty string for a device without a uid. It then picks index 1 if there are several cameras
     * and the front one is wanted, else index 0. useFrontCamera is recomputed from whether the
     * chosen uid contains "front". For example, with uids "cam0" and "cam1 front" and the flag
     * set, it picks index 1 and the flag stays true.
     */
    private boolean selectCamera() {
        int oldCameraCount = cameraCount;
        cameraCount = voip.GetDevicesNumber(Types.DeviceType.VideoCapturing);
        if (cameraCount != oldCameraCount && cameraCount > 0) {
            cameraUids = new String[cameraCount];
            for (int i = cameraCount - 1; i >= 0; --i) {
                Voip2.DeviceInfo deviceInfo = voip.GetDevice(Types.DeviceType.VideoCapturing, i);
                cameraUids[i] = "";
                if (deviceInfo != null && deviceInfo._devUid != null) {
                    cameraUids[i] = deviceInfo._devUid;
                }
            }

            int cameraSelected = 0;
            if (cameraCount > 1 && useFrontCamera) {//with front camera support
                //select front camera
                cameraSelected = 1;
            }
            // With a single camera, index 0 is chosen and the flag simply follows that camera's
            // uid.
            useFrontCamera = cameraUids[cameraSelected].toLowerCase(Util.defaultLocale).contains("front");
            voip.SetDevice(Types.DeviceType.VideoCapturing, cameraUids[cameraSelected]);
        } else if (cameraCount <= 0) {
            return false;
        }

        return true;
    }

    private void setSoundByUri(String rawName, Types.SoundEvent soundEvent, long[] vibra) {
        final String rawSound = "android.resource://" + App.getInstance().getPackageName() + "/raw/" + rawName;
        voip.SetSystemSoundFileUri(soundEvent, rawSound, vibra, (vibra != null ? vibra.length : 0));
    }

    private static boolean shouldLog() {
        return App.getConfigManager().isEnabled(SettingGroup.RTP_DUMP);
    }

    /**
     * Creates or reuses the RtpDump folder under the no-backup directory, builds the engine's
     * parameter JSON with that path, and trims the folder to the size cap. If the folder cannot be
     * created, both static values keep their previous state.
     */
    private static void setupConfigFile() {
        File logFolder = new File(FileUtils.getNoBackupDirectory(), LOG_FOLDER_NAME);
        if ((logFolder.exists() || logFolder.mkdirs())) {
            logDirPath = logFolder.getAbsolutePath();
            paramDbJson = String.format("{\"logMode\":\"1\",\"logPath\":\"%s\",\"rtpDumpMode\":\"1\"}", logDirPath);
            AppUtils.clearIfExceeds(logFolder, MAX_LOG_FOLDER_SIZE);
        }
    }

    /**
     * Replaces call with a new outgoing call. VoipService is started for every contact except the
     * mask session contact.
     */
    private void start(IMContact contact, boolean video, InitSource initSource) {
        call = VoipCall.startOutgoing(contact, video, initSource);
        if (!contact.getContactId().equalsIgnoreCase("@maskarad")) {
            VoipService.start();
        }
    }

    /**
     * Locks this instance so acceptCall cannot race with deleteCall releasing the same call.
     */
    public void acceptCall(boolean video) {
        synchronized (this) {
            VoipCall c = call;
            if (c != null) {
                c.accept(video);
            }
        }
    }

    /**
     * Must run on the thread DatabaseGuard.checkThread expects. A listener with an existing tag is
     * only logged, while the same instance is rejected with false. A listener that joins while
     * streams report a connection gets connectionEstablished(true) before it is added.
     */
    public boolean attachListener(VoipData.CallStateListener listener) {
        DatabaseGuard.checkThread();
        Logger.log("Voip.attachListener(tag: {}, listener: {})", listener.getTag(), listener);
        for (VoipData.CallStateListener l : listeners) {
            if (l.getTag().equalsIgnoreCase(listener.getTag())) {
                Logger.log("attachListener: tag:{} already exists", listener.getTag());
            }
        }

        if (listeners.contains(listener)) {
            Logger.log("Voip.attachListener -- SKIP, already attached", listener);
            return false;
        }

        if (App.getVoip().getStreams().isConnected()) {
            listener.connectionEstablished(true);
        }
        listeners.add(listener);
        return true;
    }

    /**
     * An InitMaskEngine call with a null path is the deinit request. The later
     * MaskEngineInitStatus(false) while in Deinitializing moves the state back to NotInited.
     */
    public void deinitMaskEngine() {
        if (Voip.MaskInitState.NotInited == maskInitState) {
            return;
        }

        Logger.log("Voip.deinitMaskEngine");
        maskInitState = Voip.MaskInitState.Deinitializing;
        voip.InitMaskEngine(null);
    }

    /**
     * Locks this instance so the call is released once and call is cleared under the same lock
     * used by startCall and the call-control methods.
     */
    void deleteCall() {
        synchronized (this) {
            Logger.log("Voip.deleteCall()");
            if (call != null) {
                call.release();
                call = null;
            }
        }
    }

    public void detachListener(VoipData.CallStateListener listener) {
        DatabaseGuard.checkThread();
        Logger.log("Voip.detachListener(tag: {}, listener: {})", listener.getTag(), listener);
        listeners.remove(listener);
    }

    /**
     * Acts only on a live call with no finish snapshot. It declines each peer in turn, then stops
     * the whole call on the engine.
     */
    public void dropAllCalls() {
        if (getFinishState() == null && call != null) {
            List<IMContact> peers = call.getPeers();
            if (peers != null) {
                for (IMContact imContact : peers) {
                    dropCall(imContact);
                }
            }

            voip.CallStop();
        } else {
            Logger.log("Trying drop destroyed call: finishState:{}, call:{}", getFinishState(), call);
        }
    }

    public void dropCall(IMContact contact) {
        Logger.log("Voip.dropCall(contact: {})", contact);
        voip.CallDecline(contact.getContactId(), false);
    }

    public void dropCipherState() {
        cipherEnabled = false;
        emojiString = null;
    }

    /**
     * When enabling, refreshes the camera list and switches to the front camera if the current
     * choice is not front. The engine flag is set in both cases.
     */
    public void enableSelfieVideoForIncomingCall(boolean value) {
        Logger.log("Voip.enableSelfieVideoForIncomingCall enable:{}", value);
        if (value) {
            selectCamera();
            if(!useFrontCamera) {
                swapCamera();
            }
        }
        voip.EnableOutgoingVideo(value);
    }

    /**
     * Returns whether a camera is usable. Enabling with no camera sets the video stream flag
     * false, keeps outgoing video off, and returns false without touching the videoOut flag.
     * Disabling skips camera selection, so it returns true and clears videoOut. An unavailable
     * engine returns false at once.
     */
    public boolean enableVideoOut(boolean enable) {
        if (!checkVoip(null, false)) {
            return false;
        }
        boolean hasCamera = true;

        if (enable) {
            hasCamera = selectCamera();
            streams.setVideo(hasCamera);
        }

        enable &= hasCamera;
        Logger.log("Voip.enableVideoOut enable: {}, camInit: {}", enable, hasCamera);
        if (voip != null) {
            voip.EnableOutgoingVideo(enable);
        }

        if (hasCamera) {
            streams.setVideoOut(enable);
        }

        return hasCamera;
    }

    /**
     * Order matters: listeners are told first while the stream state and the call still exist,
     * then the streams are reset and the call is released.
     */
    void endCall() {
        DatabaseGuard.checkThread();

        for (VoipData.CallStateListener cb : listeners) {
            cb.callEnded();
        }

        streams.reset();
        deleteCall();
    }

    /**
     * Returns 0 when the engine is unavailable or a call that is not a mask call exists; otherwise
     * it returns getCameraCount.
     */
    public int getAvaialableCameraCount() {
        if (!checkVoip(null, false)) {
            return 0;
        }

        if (call != null && !call.isMaskCall()) {
            Logger.logCamera("Voip.getAvaialableCameraCount: mask call in progress");
            return 0;
        }
        int cameraCount = getCameraCount();
        Logger.logCamera("Voip.getAvaialableCameraCount: cameraCount = {}", cameraCount);
        return cameraCount;
    }

    public VoipCall getCall() {
        return call;
    }

    public long getCallDuration() {
        // After a call ends, the duration comes from the finish snapshot; during a call from the
        // live call; with neither it is 0.
        return (finishState == null) ? ((call == null) ? 0 : call.getDuration()) : finishState.getDuration();
    }

    /**
     * Returns 0 when there is no call, the contact is null, or the contact is not a peer of the
     * current call.
     */
    public long getCallId(IMContact contact) {
        if (call != null) {
            if (contact != null) {
                if (call.hasPeer(contact)) {
                    return call.getId();
                }
            }
        }
        return 0;
    }

    /**
     * Re-queries the engine while the count is unknown (-1) or zero, so a camera that appears
     * later can still be found.
     */
    public int getCameraCount() {
        if (!checkVoip(null, false)) {
            return 0;
        }
        if (cameraCount <= 0) {
            selectCamera();
        }
        return cameraCount;
    }

    /**
     * Puts userId first, followed by the engine's participants. For example, participants [b, c]
     * and userId a give [a, b, c]. When the engine list is empty, userId is added to that list
     * itself and the result is [a].
     */
    public List<String> getConferenceParticipants(String profileId, String userId) {
        List<String> participants = voip.ShowIncomingConferenceParticipants(profileId);
        if (!participants.isEmpty()) {
            List<String> result = new ArrayList<>(participants.size() + 1);
            result.add(userId);
            result.addAll(participants);
            return result;
        }
        participants.add(userId);
        return participants;
    }

    /**
     * Resolves a contact only for the snap account or the current profile. Any other profile id is
     * logged and yields null, which MissedCall checks for.
     */
    IMContact getContact(String profileId, String contactId) {
        if (profileId.equalsIgnoreCase(VOIP_SNAP_ACCOUNT)) {
            return getTempContactForSnapSession();
        }

        ICQProfile icqProfile = AppComponents.profiles.getCurrentProfile();
        if (icqProfile != null && icqProfile.getProfileId().equals(profileId)) {
            return icqProfile.findContact(contactId, null, true);
        }

        Logger.log("Voip.getContact -- failed for profileId: {}, contactId: {}", profileId, contactId);
        return null;
    }

    public String getEmojiString() {
        return emojiString;
    }

    /**
     * Answers only for the call id in the finish snapshot; any other id, or no snapshot, gives
     * null.
     */
    public VoipData.HangupReason getFinishReason(long callId) {
        if (finishState != null && finishState.getCallId() == callId) {
            return finishState.getHangupReason();
        }
        return null;
    }

    public FinishState getFinishState() {
        return finishState;
    }

    /**
     * -1 signals that the engine is unavailable.
     */
    public int getMaskEngineVersion() {
        if (!checkVoip(null, false)) {
            return -1;
        }
        return voip.GetMaskEngineVersion();
    }

    public boolean getMinimalBandwidthMode() {
        return minimalBandwidthMode;
    }

    public VoipStreams getStreams() {
        return streams;
    }

    public Voip2.VideoDeviceCapability getVideoDeviceCapability() {
        return videoDeviceCapability;
    }

    public Voip2 getVoipInterface() {
        return voip;
    }

    public boolean hasCall() {
        return call != null && !call.waitingForAnswer();
    }

    public boolean hasWaitingForAnswer() {
        return call != null && call.waitingForAnswer();
    }

    public boolean inOutVideoSuppported(IMContact contact) {
        return isVideoAvailable() && contact.voipGetVideoSupported() && contact.isDirectChat();
    }

    /**
     * Starts initialisation only from NotInited and moves the state to Initializing.
     * MaskEngineInitStatus later sets InitOk or InitError, and loadMask works only in InitOk.
     */
    public void initMaskEngine(String maskWithPath) {
        if (!checkVoip(null, false)) {
            return;
        }

        if (MaskInitState.NotInited != maskInitState) {
            return;
        }

        Logger.log("Voip.initMaskEngine: going to init mask engine, maskPath:{}", maskWithPath);
        maskInitState = MaskInitState.Initializing;
        voip.InitMaskEngine(maskWithPath);
    }

    public boolean isCipherEnabled() {
        return cipherEnabled;
    }

    public boolean isFrontCamera() {
        return useFrontCamera;
    }

    public boolean isGsmCallActive() {
        return gsmCallActive;
    }

    public boolean isLoudspeakerOn() {
        return checkVoip(null, false) && getLoudspeakerMode();
    }

    public boolean isMicrophoneMuted() {
        return checkVoip(null, false) && voip.GetDeviceMute(Types.DeviceType.AudioRecording);
    }

    /**
     * The two volatile flags are written without a lock, so concurrent first callers may each
     * query the builder; each stores the value it got.
     */
    public boolean isVideoAvailable() {
        if (videoSupportChecked) {
            return videoSupported;
        }
        videoSupported = VoipBuilder2.VideoSupported();
        videoSupportChecked = true;
        return videoSupported;
    }

    /**
     * Masks are loaded only after the engine has reported a successful init; earlier requests are
     * logged and dropped.
     */
    public void loadMask(String maskWithPath) {
        if (!checkVoip(null, false)) {
            return;
        }

        Logger.log("Voip.loadMask: maskWithPath:{}", maskWithPath);
        if (MaskInitState.InitOk != maskInitState) {
            Logger.log("Voip.loadMask: maskWithPath:{} --- SKIP, not ready!", maskWithPath);
            return;
        }

        voip.LoadMask(maskWithPath);
    }

    /**
     * Locks this instance while waiting, so it cannot interleave with startCall or readVoipMsg,
     * which hold the same lock.
     */
    public boolean manualInit(Context context) {
        boolean available;
        synchronized (this) {
            available = checkVoip(context, false);
        }
        return available;
    }

    /**
     * Runs the request on the pool thread when forced, while the engine is building, or when the
     * engine is unavailable. The pool task waits in checkVoip and skips the mute if the build
     * failed. The libraryCreating test comes before checkVoip, so a caller does not block on a
     * running build.
     */
    public void muteIncomingCallNotification(final String contactId, final boolean mute, final boolean incomingCallSoundAsNew, boolean forceAsync) {
        if (forceAsync || libraryCreating || !checkVoip(null, false)) {
            ThreadPool.getInstance().getNoncriticalThread().execute(new Runnable() {

                @Override
                public void run() {
                    if (checkVoip(null, false)) {
                        muteIncomingCallNotification(contactId, mute, incomingCallSoundAsNew);
                    }
                }
            });
        } else {
            muteIncomingCallNotification(contactId, mute, incomingCallSoundAsNew);
        }
    }

    /**
     * Locks this instance so the decision to queue or read, and the update of queuedTask, cannot
     * interleave with startCall.
     */
    public void readVoipMsg(final String profileId, final Types.VoipIncomingMsg msg, final byte[] data, final int msgId, final boolean success) {
        synchronized (this) {
            Logger.log("Voip.readVoipMsg: profile={}, msg={}, msgId={}, success={}, readVoipMsgWithDelay_workaround={}", profileId, msg, msgId, success, readVoipMsgWithDelay_workaround);
            // While the engine is being built, the read waits in queuedTask, after any work
            // queued before it.
            if (libraryCreating) {
                final Runnable earlier = queuedTask;
                queuedTask = new Runnable() {

                    @Override
                    public void run() {
                        if (earlier != null) earlier.run();
                        doReadVoipMsg(profileId, msg, data, msgId, success);
                        // Clears the chain after replay so its work does not run again.
                        queuedTask = null;
                    }
                };
                return;
            }
            if (!checkVoip(null, false)) {
                Logger.log("Error reading msg: mVoip is null");
                return;
            }
            doReadVoipMsg(profileId, msg, data, msgId, success);
        }
    }

    /**
     * A null or Off mode leaves the flag at off. Only Auto and On change it.
     */
    public void setCameraSettings(CameraFlashMode cameraFlashMode, CameraTorchMode cameraTorchMode, boolean enableFocusLock, int orientation) {
        if (!checkVoip(null, false)) {
            return;
        }
        Logger.logCamera("Voip.setCameraSettings flashMode:{}, torchMode:{}, enableManualFocus:{}, orientation:{}", cameraFlashMode, cameraTorchMode, enableFocusLock, orientation);

        Types.VideoDeviceFlashFlags flashFlags = Types.VideoDeviceFlashFlags.VideoDevice_FlashOff;
        Types.VideoDeviceTorchFlags torchFlags = Types.VideoDeviceTorchFlags.VideoDevice_TorchOff;
        if (cameraFlashMode != null) {
            switch (cameraFlashMode) {
                case Auto:
                    flashFlags = Types.VideoDeviceFlashFlags.VideoDevice_FlashAuto;
                    break;
                case On:
                    flashFlags = Types.VideoDeviceFlashFlags.VideoDevice_FlashOn;
                    break;
            }
        }

        if (cameraTorchMode != null) {
            switch (cameraTorchMode) {
                case Auto:
                    torchFlags = Types.VideoDeviceTorchFlags.VideoDevice_TorchAuto;
                    break;
                case On:
                    torchFlags = Types.VideoDeviceTorchFlags.VideoDevice_TorchOn;
                    break;
            }
        }

        voip.SetVideoDeviceParams(flashFlags, torchFlags, enableFocusLock);
    }

    /**
     * Snapshots the current call together with the reason; it is cleared again by the next
     * startCall or invite.
     */
    void setFinishState(VoipData.HangupReason finishReason) {
        finishState = new FinishState(call, finishReason);
    }

    /**
     * Tells the engine first, then records the mode locally; the engine's
     * MinimalBandwidthModeStateChanged callback may overwrite it later.
     */
    public void setMinimalBandWidthModeEnabled(boolean enabled) {
        voip.EnableMinimalBandwithMode(enabled);
        minimalBandwidthMode = enabled;
    }

    /**
     * Returns true when the call is deferred during the build, even though the deferred check may
     * still fail. It returns false when a call with a different first peer exists or the engine is
     * unavailable. Otherwise it clears the finish snapshot and posts the start to the UI thread. A
     * call to the current call's first peer is not blocked.
     */
    public boolean startCall(final Context context, final IMContact contact, final boolean video, final InitSource initSource) {
        boolean started;

        synchronized (this) {
            final Runnable createCall = new Runnable() {
                @Override
                public void run() {
                    if (checkVoip(context, true)) {
                        start(contact, video, initSource);
                    }
                    queuedTask = null;
                }
            };

            if (libraryCreating) {
                started = true;
                final Runnable earlier = queuedTask;
                // The first deferred task is stored as it is; later ones are wrapped so that
                // earlier work runs first.
                queuedTask = earlier == null ? createCall : new Runnable() {
                    @Override
                    public void run() {
                        earlier.run();
                        createCall.run();
                    }
                };
            } else {
                if (call != null && call.getPeers().size() > 0) {
                    IMContact peer = call.getPeers().get(0);
                    if (!contact.getContactId().equalsIgnoreCase(peer.getContactId())) {
                        Logger.log("Voip.startCall: skip start call: (call != null)");
                        return false;
                    }
                }
                if (!checkVoip(context, true)) {
                    started = false;
                } else {
                    dropFinishState();
                    started = true;
                    DatabaseGuard.postOnUi(createCall);
                }
            }
        }

        return started;
    }

    /**
     * Names the file snap_<yyyy.MM.dd_HH.mm.ss>.mp4 in the snaps folder, using the default locale,
     * and keeps the name so stopVideoRecording can stop that file.
     */
    public void startVideoRecording(int width, int height) {
        if (!checkVoip(null, false) || snapsFolderName == null) {
            return;
        }

        Logger.log("startVideoRecording w:{}, h:{}", width, height);
        final String recordTime = new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss").format(new Date());
        lastSnapFileName = snapsFolderName + "/snap_" + recordTime + ".mp4";
        voip.StartSnapRecording(lastSnapFileName);
    }

    /**
     * Works only while a recording name is held, and clears it afterwards, so a second stop does
     * nothing.
     */
    public void stopVideoRecording(boolean delete) {
        Logger.log("stopVideoRecording deleteRecordedFile:{}", delete);
        if (checkVoip(null, false) && lastSnapFileName != null) {
            voip.StopSnapRecording(lastSnapFileName, delete);
            lastSnapFileName = null;
        }
    }

    /**
     * Flips the flag at once, but the device change runs on the UI thread and reads the flag at
     * that time. Index 1 is used for front and index 0 for back. With one camera or none, nothing
     * changes.
     */
    public void swapCamera() {
        if (cameraCount > 1) {
            useFrontCamera = !useFrontCamera;
            DatabaseGuard.runOnUi(new Runnable() {
                @Override
                public void run() {
                    voip.SetDevice(Types.DeviceType.VideoCapturing, cameraUids[useFrontCamera ? 1 : 0]);
                }
            });
        }
    }

    public void takePhoto() {
        if (!checkVoip(null, false)) {
            return;
        }

        Logger.log("takePhoto");
        voip.CaptureStillImage();
    }

    public boolean toggleMicrophone() {
        VoipCall c = call;
        return c != null && c.toggleMicrophone();
    }

    public boolean toggleSpeaker() {
        VoipCall c = call;
        return c != null && c.toggleSpeaker();
    }

    /**
     * Unlike swapCamera, this sets the device directly on the calling thread and ignores the
     * request unless more than one camera is known.
     */
    public void useFrontCamera(boolean value) {
        Logger.log("Voip.useFrontCamera useFrontCamera:{}, cameraCount:{}",value, cameraCount);
        if (!checkVoip(null, false)) {
            return;
        }

        if (cameraCount > 1) {
            useFrontCamera = value;
            voip.SetDevice(Types.DeviceType.VideoCapturing, cameraUids[value ? 1 : 0]);
        }
    }

    /**
     * Vibration is on when the user has not disabled it and the ringer mode is above silent, that
     * is vibrate or normal.
     */
    public boolean vibraEnabled() {
        return !App.getPreferences().isVibraDisabled() && App.getSoundManager().audioManager.getRingerMode() > AudioManager.RINGER_MODE_SILENT;
    }

    /**
     * Moves NotInited to Initializing in initMaskEngine, then InitOk or InitError on the engine
     * callback. Deinitializing returns to NotInited when the engine reports a failed status.
     */
    private enum MaskInitState {
        NotInited,
        Initializing,
        InitOk,
        InitError,
        Deinitializing
    }

    public enum CameraFlashMode {
        On,
        Off,
        Auto
    }

    public enum CameraTorchMode {
        On,
        Off,
        Auto
    }

    /**
     * Registered as both observer and connection handler on the build thread. Handlers update
     * fields directly, and listener notifications are dispatched to the UI thread through
     * DatabaseGuard.
     */
    private class Callbacks implements Voip2.Observer, Voip2.VoipConnection {

        @Override
        public void FrameSizeChanged(float frameHeightWidthRation) {
            Logger.log("Voip.FrameSizeChanged value: {}", frameHeightWidthRation);
        }

        @Override
        public void AudioDeviceMuteChange(Types.DeviceType deviceType, boolean mute) {
            Logger.log("Voip.AudioDeviceMuteChange: deviceType: {}, mute: {}", deviceType, mute);
        }

        @Override
        public void AudioDeviceSpeakerphoneChanged(final boolean speakerphone) {
            Logger.log("Voip.AudioDeviceSpeakerphoneChanged: speakerOn: {}", speakerphone);
            DatabaseGuard.runOnUi(new Runnable() {
                @Override
                public void run() {
                    for (VoipData.CallStateListener cb : listeners) {
                        cb.onLoudspeakerEnabled(speakerphone);
                    }
                }
            });
        }

        @Override
        public void AudioDeviceVolumeChange(Types.DeviceType deviceType, float level) {
            Logger.log("Voip.AudioDeviceVolumeChange, device: {}, volume: {}", deviceType, level);
        }

        @Override
        public void DeviceListChange(Types.DeviceType deviceType) {
            Logger.log("Voip.DeviceListChange: deviceType: {}", deviceType);
        }

        @Override
        public void DeviceStatusChanged(Types.DeviceType deviceType, Types.DeviceStatus deviceStatus) {
            // A start counts only with status Started. A failure to start counts only for the
            // capture device. For example, VideoCapturing with Stopped_StartFail yields
            // cameraError, and any device reaching Started yields deviceStarted with true only for
            // the camera. Other statuses notify nobody.
            boolean isDeviceStarted = deviceStatus == Types.DeviceStatus.DeviceStatus_Started;
            boolean isSuccess = deviceStatus != Types.DeviceStatus.DeviceStatus_Stopped_StartFail;
            Logger.log("Voip.DeviceStarted: deviceType: {}, success: {}", deviceType, isSuccess);
            boolean cameraStateChanged = deviceType == Types.DeviceType.VideoCapturing;
            if (isSuccess && isDeviceStarted) {
                DatabaseGuard.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        for (VoipData.CallStateListener cb : listeners) {
                            cb.deviceStarted(cameraStateChanged);
                        }
                    }
                });
            } else if (!isSuccess && cameraStateChanged) {
                DatabaseGuard.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        for (VoipData.CallStateListener cb : listeners) {
                            cb.cameraError();
                        }
                    }
                });
            }
        }

        @Override
        public boolean InternalCrashOccurred(String reason) {
            Logger.log("Voip.InternalCrashOccurred reason: {}", reason);
            deleteCall();
            return true;
        }

        @Override
        public void InterruptByGsmCall(final boolean started) {
            Logger.log("Voip.InterruptByGsmCall gsmCallStarted: {}", started);
            gsmCallActive = started;
            DatabaseGuard.postOnUi(new Runnable() {
                @Override
                public void run() {
                    for (VoipData.CallStateListener cb : listeners) {
                        cb.onGsmCallStarted(started);
                    }
                }
            });
        }

        @Override
        public void MaskEngineInitStatus(boolean success) {
            Logger.log("Voip.MaskEngineInitStatus success: {}", success);
            // A success always gives InitOk. A failure outside deinit gives InitError and is
            // reported once through the shared flag. A failure while Deinitializing is the deinit
            // acknowledgement.
            if (success || MaskInitState.Deinitializing != maskInitState) {
                maskInitState = success ? MaskInitState.InitOk : MaskInitState.InitError;
                if (!success && !createErrorReported) {
                    createErrorReported = true;
                    DebugUtils.reportException(new RuntimeException("MaskEngineInitStatus -- failed"));
                }
            } else {
                // deinited notify
                maskInitState = MaskInitState.NotInited;
            }

        }

        @Override
        public void MaskLoadStatus(String mask, boolean success) {
            Logger.log("Voip.MaskEngineInitStatus maskPath:{} success: {}", mask, success);
        }

        @Override
        public void MinimalBandwidthModeStateChanged(final boolean minimalModeEnabled) {
            Logger.log("Voip.MinimalBandwidthModeStateChanged minimalModeEnabled: {}", minimalModeEnabled);
            minimalBandwidthMode = minimalModeEnabled;
            DatabaseGuard.postOnUi(new Runnable() {
                @Override
                public void run() {
                    onMinimalBandwidthModeStateChanged(minimalModeEnabled);
                }
            });
        }

        @Override
        public void MissedCall(String accountId, String peerId, long offset) {
            Logger.log("Voip.MissedCall: profileId: {}, userId: {}, timestamp: {}", accountId, peerId, offset);
            IMContact contact = Voip.this.getContact(accountId, peerId);
            if (contact != null) {
                VoipCall.putMissedToHistory(contact);
            }
        }

        @Override
        public void RenderMouseTap(final String accountId, final String peerId, final Types.MouseTap tapType, final Types.ViewArea viewArea) {
            Logger.log("Voip.RenderMouseTap: accountId: {}, peerId: {}, tap: {}, area: {}", accountId, peerId, tapType, viewArea);
            DatabaseGuard.postOnUi(new Runnable() {
                @Override
                public void run() {
                    boolean selfie = peerId.contains("@preview");
                    for (VoipData.CallStateListener cb : listeners) {
                        cb.renderClicked(peerId, selfie, viewArea == Types.ViewArea.ViewArea_Detached, tapType);
                    }
                }
            });
        }

        /**
         * Messages for any profile other than the current one are dropped. The first forwarded
         * message marks that an outgoing message has been sent, which stops mute requests from
         * arming the read delay.
         */
        @Override
        public void SendVoipMsg(String profileId, Types.VoipOutgoingMsg msgId, byte[] data, int offset, int len) {
            Logger.log("Voip.SendVoipMsg msg: {}", msgId);
            ICQProfile currentProfile = AppComponents.profiles.getCurrentProfile();
            if (currentProfile == null || !currentProfile.getProfileId().equals(profileId)) {
                Logger.log("Voip.SendVoipMsg: skip send, invalid profile");
                return;
            }

            //send message to server
            currentProfile.getVoipProtocol().sendVoipMsg(profileId, msgId, data, offset, len);

            if (!firstOutgoingVoipMsgSent_workaround) {
                firstOutgoingVoipMsgSent_workaround = true;
            }
        }

        @Override
        public void SessionEvent(final String profileId, final String peerId, final Types.SessionEvent sessionEvent) {
            Logger.log("Voip.SessionEvent: profileId: {}, userId: {}, sessionEvent: {}", profileId, peerId, sessionEvent);
            // Stream state is updated on the callback thread before the event is dispatched to the
            // UI thread.
            streams.update(sessionEvent);
            DatabaseGuard.runOnUi(new Runnable() {

                @Override
                public void run() {
                    onSessionEvent(profileId, peerId, sessionEvent);
                }

            });
        }

        @Override
        public void SnapRecordingStatusChanged(final String videoFileName, Types.SnapRecordingStatus snapRecordingStatus, final int width, final int height) {
            Logger.log("Voip.SnapRecordingStatusChanged fileName:{}, snapRecordingStatus:{}, widthOrProgress:{}, height:{}", videoFileName, snapRecordingStatus, width, height);
            if (snapRecordingStatus == Types.SnapRecordingStatus.SnapRecording_Ready) {
                DatabaseGuard.postOnUi(new Runnable() {
                    @Override
                    public void run() {
                        for (VoipData.CallStateListener cb : listeners) {
                            cb.CameraRecordComplete(videoFileName, width, height);
                        }
                    }
                });
            }
        }

        @Override
        public void StillImageReady(final byte[] byteBuffer, final int width, final int height) {

            Logger.log("Voip.StillImageReady data.len: {}, w:{}, h:{}", (byteBuffer != null ? byteBuffer.length : 0), width, height);
            DatabaseGuard.postOnUi(new Runnable() {
                @Override
                public void run() {
                    for (VoipData.CallStateListener cb : listeners) {
                        cb.PhotoReady(byteBuffer, width, height);
                    }
                }
            });
        }

        @Override
        public void VideoDeviceCapabilityChanged(String deviceUid, final Voip2.VideoDeviceCapability videoDeviceCapability) {
            Logger.log("Voip.VideoDeviceCapabilityChanged cameraUid:{}, canFlash:{}, canTorch:{}, flashOn:{}, flashAuto:{}, torchOn:{}",
                    deviceUid, videoDeviceCapability.canFlash, videoDeviceCapability.canTorch, videoDeviceCapability.flashOn, videoDeviceCapability.flashAuto, videoDeviceCapability.torchOn);
            Logger.logCamera("Voip.VideoDeviceCapabilityChanged cameraUid:{}, canFlash:{}, canTorch:{}, flashOn:{}, flashAuto:{}, torchOn:{}",
                    deviceUid, videoDeviceCapability.canFlash, videoDeviceCapability.canTorch, videoDeviceCapability.flashOn, videoDeviceCapability.flashAuto, videoDeviceCapability.torchOn);
            Voip.this.videoDeviceCapability = videoDeviceCapability;
            DatabaseGuard.postOnUi(new Runnable() {
                @Override
                public void run() {
                    for (VoipData.CallStateListener cb : listeners) {
                        cb.CameraPropertiesChanged(videoDeviceCapability, useFrontCamera);
                    }
                }
            });
        }

        @Override
        public void VideoStreamChanged(String accountId, final String peerId, final boolean haveVideo) {
            Logger.log("Voip.VideoStreamChanged accountUid: {}, userId: {}, havePicture: {}", accountId, peerId, haveVideo);
            DatabaseGuard.postOnUi(new Runnable() {
                @Override
                public void run() {
                    for (VoipData.CallStateListener cb : listeners) {
                        cb.onVideoStreamChanged(peerId, haveVideo);
                    }
                }
            });
        }

        @Override
        public void LayoutTypeChanged(Types.LayoutType layoutType) {}

        /**
         * A null emoji string marks the cipher as off; non-null stores the SAS string and turns it
         * on.
         */
        private void onCipherEnabled(final String emojiString) {
            cipherEnabled = (emojiString != null);
            Voip.this.emojiString = emojiString;

            DatabaseGuard.runOnUi(new Runnable() {
                @Override
                public void run() {
                    for (VoipData.CallStateListener cb : listeners) {
                        cb.onCipherEnabled(emojiString);
                    }
                }
            });
        }

        private void onConnectionEstablished(boolean connected) {
            for (VoipData.CallStateListener cb : listeners) {
                cb.connectionEstablished(connected);
            }
        }

        /**
         * An incoming invite during a mask call is declined at once. In both cases the finish
         * snapshot is cleared.
         */
        private void onInvite(String profileId, String peerId, boolean video) {
            if (call != null && call.isMaskCall()) {
                Logger.log("Drop incoming call with userId:{} due to mask call", peerId);
                IMContact contact = App.getVoip().getContact(profileId, peerId);
                dropCall(contact);
            } else {
                // VoipCall.onInvite receives the existing call and returns the call to keep.
                call = VoipCall.onInvite(profileId, peerId, call, video);
                Logger.log("Voip.onInvite userId:{}", peerId);
            }
            dropFinishState();
        }

        /**
         * The first argument is always true. audio selects mic versus camera and value gives the
         * new on or off state.
         */
        private void onMediaChanged(boolean audio, boolean value) {
            for (VoipData.CallStateListener cb : listeners) {
                cb.mediaStreamChanged(true, audio, value);
            }
        }

        private void onMinimalBandwidthModeStateChanged(boolean enabled) {
            for (VoipData.CallStateListener cb : listeners) {
                cb.onMinimalBandwidthModeStateChanged(enabled);
            }
        }

        private void onOutgoingVideoDisabledDueToBandwidth() {
            streams.setVideoOut(false);
            for (VoipData.CallStateListener cb : listeners) {
                cb.outVideoDisabledDueToBandwidth();
            }
        }

        /**
         * Runs on the UI thread. It handles cipher, connection, invite, join and remote media
         * events, then sends every event whose code is not below SE_CLOSED_BY_REMOTE_DECLINE to
         * onHangup.
         */
        private void onSessionEvent(String profileId, String peerId, Types.SessionEvent sessionEvent) {
            switch (sessionEvent) {
                case SE_CIPHER_ENABLED:
                    onCipherEnabled(voip.GetCipherSAS(profileId, peerId));
                    break;
                case SE_CIPHER_NOT_SUPPORTED_BY_PEER:
                case SE_CIPHER_FAILED:
                    onCipherEnabled(null);
                    break;

                case SE_DISCONNECTED:
                    onConnectionEstablished(false);
                    break;

                // The first SE_CONNECTED of a call marks it answered, starts its timer, logs the
                // statistic, starts the service and applies the mute state. Later reconnections
                // only notify listeners.
                case SE_CONNECTED:
                    if (call != null) {
                        if (!call.wasConnected()) {
                            call.setAnswered();
                            call.startDurationTimer();
                            Statistics.EventTracker.trackEvent(StatisticsEvent.Calls_Connected, CallResult.Connected);
                            call.setWasConnected();
                            VoipService.start();
                            // Playback and recording are both muted while a GSM call is active;
                            // recording also when the user has turned the mic off. That state may
                            // have been set before the connection existed.
                            boolean gsmActive = App.getVoip().isGsmCallActive();
                            voip.SetDeviceMute(Types.DeviceType.AudioPlayback, gsmActive);
                            voip.SetDeviceMute(Types.DeviceType.AudioRecording, gsmActive || streams.hasUserDisabledMic());
                        }
                        onConnectionEstablished(true);
                    } else {
                        // With no call there is nothing to update. The early return also skips the
                        // hangup check at the end.
                        return;
                    }
                    break;


                case SE_OUTGOING_ACCEPTED_AUDIO:
                case SE_OUTGOING_ACCEPTED_VIDEO:
                case SE_INCOMING_ACCEPTED_AUDIO:
                case SE_INCOMING_ACCEPTED_VIDEO:
                    Statistics.EventTracker.trackEvent(StatisticsEvent.Calls_Accepted, CallResult.Accepted);
                    break;

                case SE_INCOMING_INVITE_AUDIO:
                    onInvite(profileId, peerId, false);
                    break;
                case SE_INCOMING_INVITE_VIDEO:
                    onInvite(profileId, peerId, true);
                    break;

                case SE_JOINED_AUDIO:
                case SE_JOINED_VIDEO:
                    if (call != null) {
                        call.onConferenceJoin(profileId, peerId);
                        for (VoipData.CallStateListener cb : listeners) {
                            cb.onPeerJoined();
                        }
                    }
                    break;

                case SE_REMOTE_MIC_ON:
                    onMediaChanged(true, true);
                    break;
                case SE_REMOTE_MIC_OFF:
                    onMediaChanged(true, false);
                    break;
                case SE_REMOTE_CAM_ON:
                    onMediaChanged(false, true);
                    break;
                case SE_REMOTE_CAM_OFF:
                    onMediaChanged(false, false);
                    break;
                case SE_OUTGOING_VIDEO_DISABLED_LOW_BANDWIDTH:
                    onOutgoingVideoDisabledDueToBandwidth();
                    break;
                default:
            }

            // Relies on the engine's numbering: SE_CLOSED_BY_REMOTE_DECLINE and every event
            // numbered after it end the call.
            if (sessionEvent.get() >= Types.SessionEvent.SE_CLOSED_BY_REMOTE_DECLINE.get()) {
                onHangup(profileId, peerId, sessionEvent);
            }
        }
    }
}
