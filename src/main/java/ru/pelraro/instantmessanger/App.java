/*
 * Acts as the Android Application object. onCreate runs a fixed startup sequence: it sets the
 * static instance, builds preferences, the event bus and the state manager, and fills the
 * AppComponents registry. It then records build upgrades in an upgrade history and runs one-off
 * migration steps, and starts storage, contact, tracking and verification work, partly on
 * background threads. Other code reaches these objects through static getters that read the single
 * instance. The class also keeps the server-to-device time offset in seconds and routes
 * startActivity through the visible activity. It wraps platform calls that can throw
 * SecurityException.
 */
package ru.pelraro.instantmessanger;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Handler;
import android.os.Process;
import android.os.SystemClock;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.cyrevia.articleview.ArticleImageLoader;
import com.cyrevia.mobile.client.ClientTracker;
import com.cyrevia.mobile.client.absync.AddressBookSync;
import com.cyrevia.mobile.client.debug.SettingGroup;
import com.cyrevia.mobile.controller.RegistrationController;
import com.cyrevia.mobile.controller.account.Accounts;
import com.cyrevia.mobile.controller.account.verification.LibverifyHelper;
import com.cyrevia.mobile.controller.account.verification.RegistrationStorage;
import com.cyrevia.mobile.controller.loader.Loaders;
import com.cyrevia.mobile.widget.IcqCombinedWidgetProvider;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicLong;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadCall;

import ru.pelraro.components.AppComponents;
import ru.pelraro.config.ConfigManager;
import ru.pelraro.events.ContactsChangedEvent;
import ru.pelraro.instantmessanger.contacts.ContactDataLoader;
import ru.pelraro.instantmessanger.contacts.ContactManager;
import ru.pelraro.instantmessanger.contacts.SessionHolder;
import ru.pelraro.instantmessanger.dao.persist.store.Store;
import ru.pelraro.instantmessanger.event.DatetimeChangedEvent;
import ru.pelraro.instantmessanger.event.MemoryLowEvent;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.instantmessanger.icq.IcqStatusMapper;
import ru.pelraro.instantmessanger.icq.IcqWimProtocol;
import ru.pelraro.instantmessanger.icq.registration.selectcountry.CountriesXmlParser;
import ru.pelraro.instantmessanger.imageloading.AvatarLoader;
import ru.pelraro.instantmessanger.imageloading.ImageDisplayer;
import ru.pelraro.instantmessanger.imageloading.ImageLoader;
import ru.pelraro.instantmessanger.imageloading.glide.GlideAvatarLoader;
import ru.pelraro.instantmessanger.imageloading.glide.GlideImageDisplayer;
import ru.pelraro.instantmessanger.init.StaticInitializer;
import ru.pelraro.instantmessanger.pinlock.PinLockManager;
import ru.pelraro.jproto.wim.WimProtocol;
import ru.pelraro.jproto.wim.dto.request.WimRequest;
import ru.pelraro.remote.RemoteConfig;
import ru.pelraro.remote.RemoteConfigFactory;
import ru.pelraro.data.access.DatabaseGuard;
import ru.pelraro.robotic.core.RoboticStateManager;
import ru.pelraro.robotic.core.SimpleEventBus;
import ru.pelraro.sound.SoundManager;
import ru.pelraro.statistics.StatisticsManager;
import ru.pelraro.statistics.StatisticsTracker;
import ru.pelraro.toolkit.Util;
import ru.pelraro.toolkit.events.bus.EventBus;
import ru.pelraro.toolkit.events.state.StateMachine;
import ru.pelraro.util.AppUtils;
import ru.pelraro.util.ContactActions;
import ru.pelraro.util.DateTimeUtils;
import ru.pelraro.util.DebugUtils;
import ru.pelraro.util.DeviceUtils;
import ru.pelraro.util.Logger;
import ru.pelraro.util.concurrency.ThreadPool;
import ru.pelraro.voip.Voip;

public class App extends Application {
    /**
     * Set in onCreate of the main process only. It stays null before onCreate and in processes
     * that isBackgroundProcess matches.
     */
    private static App instance;
    /**
     * Captured at the first onCreate. If onCreate runs again, it becomes the cause of the logged
     * exception, which shows where the first instance was created.
     */
    private static Throwable instanceCreationTrace;
    /**
     * This one shared instance is posted on every qualifying onTrimMemory call, instead of a new
     * event each time.
     */
    private static final MemoryLowEvent memoryLowEvent = new MemoryLowEvent();
    private Gson gson;

    /**
     * Holds the versionCode read by loadVersionInfo. It stays 0 if the package lookup fails.
     * onCreate looks it up as a "|build|" entry in the upgrade history to decide buildChanged.
     */
    public int buildNumber;

    /**
     * flag that indicates, whether build was updated since last start of ICQ
     */
    boolean buildChanged;

    public String versionName;
    public String version;

    /**
     * Written only by setContactListWaiting, which asserts the UI thread and keeps the robotic
     * state manager's stage in step with it.
     */
    public boolean contactListWaiting;


    AppState appState = new AppState();
    private ClientTracker clientTracker = new ClientTracker();

    /**
     * Created in onCreate right after AppComponents.profiles.init(). It is volatile because
     * getClientState may read it from other threads.
     */
    public volatile ContactNotifier clientState;
    /**
     * Assigned in onCreate before the storage-thread task is queued, so that task's
     * App.getStore().schedulePreload() always finds it set.
     */
    private volatile Store store;
    private final ru.pelraro.instantmessanger.network.RequestManager requestManager = new ru.pelraro.instantmessanger.network.RequestManager();
    /** The file caches; made in onCreate before the store. */
    public volatile AppStorage storage;

    public SoundManager soundManager;

    private StatisticsManager statisticsManager;

    private Voip voip;
    private AppPreferences preferences;
    private ConfigManager configManager;
    private EventBus eventBus;
    private RoboticStateManager roboticStateManager;
    private SessionHolder sessionHolder;
    private PhoneStateReceiver phoneStateReceiver;
    private PinLockManager pinLockManager;

    /**
     * Filled on the first getDeviceIdentifier call, so the resource string is read only once per
     * instance.
     */
    private String deviceIdPrefix;

    /** Created on the storage thread during {@link #onCreate()}. */
    public volatile ContactManager contactManager;

    public ImageDisplayer imageLoader;
    private AvatarLoader avatarLoader;

    /**
     * Taken from elapsedRealtime when the object is constructed, so wall-clock changes and the
     * server time offset do not affect it.
     */
    public final long startTime = SystemClock.elapsedRealtime();

    /**
     * Activity that is currently visible to the user, or null.
     */
    public Activity currentActivity;

    /**
     * Whether one of the application's activities is on top. Cleared by
     * {@link #clearTopActivityTask} when no activity became visible again.
     */
    public volatile boolean hasTopActivity;

    /**
     * Makes hasTopActivity "false" if there is still no current activity
     */
    public Runnable clearTopActivityTask = new Runnable() {
        @Override
        public void run() {
            // The check happens when the delayed task runs, not when it is posted. If another
            // activity became current within the delay, hasTopActivity stays true.
            if (currentActivity == null) {
                Logger.debug("updateTopActivity: false");
                hasTopActivity = false;
            }
        }
    };


    /**
     * Time offset between ICQ server and user's device in seconds
     */
    public final AtomicLong timeOffset = new AtomicLong();
    private com.e.a.a_2 asyncExecutor;
    private RemoteConfig remoteConfig;

    /**
     * Like the other getters that read instance, this throws NullPointerException before onCreate
     * or in a process where onCreate returned early.
     */
    public static AppState getAppState() {
        return instance.appState;
    }

    public static Store getStore() {
        return instance.store;
    }

    /** Runs the sticker store's requests. */
    public static ru.pelraro.instantmessanger.network.RequestManager getRequestManager() {
        return instance.requestManager;
    }

    public static Voip getVoip() {
        return instance.voip;
    }

    public static ContactNotifier getClientState() {
        return instance.clientState;
    }

    public static AppPreferences getPreferences() {
        return instance.preferences;
    }

    public static SoundManager getSoundManager() {
        return instance.soundManager;
    }

    public static StatisticsManager getStatisticsManager() {
        return instance.statisticsManager;
    }

    public static ConfigManager getConfigManager() {
        return instance.configManager;
    }

    @Deprecated
    public static EventBus getEventBus() {
        return instance.eventBus;
    }

    public static RoboticStateManager getRoboticStateManager() {
        return instance.roboticStateManager;
    }

    public static SessionHolder getSessionHolder() {
        return instance.sessionHolder;
    }

    public static PhoneStateReceiver getPhoneStateReceiver() {
        return instance.phoneStateReceiver;
    }

    public static Gson getGson() {
        return instance.gson;
    }

    /**
     * Called by the bindService, startService and startActivity overrides. It formats the intent's
     * component, with fallbacks for a null intent or null component, plus its extras. It then
     * reports the failure through DebugUtils, so the caller carries on instead of crashing.
     */
    private static void logIntentFailure(Intent intent, SecurityException e, String methodName) {
        String intentStr;
        if (intent == null) {
            intentStr = "intent is null";
        } else {
            if (intent.getComponent() == null) {
                intentStr = "component is null";
            } else {
                intentStr = intent.getComponent().toString();
            }
        }

        new SecurityException(
                methodName + " failed; intent: " + intentStr + " data: " +
                        (intent == null ? "intent is null" : AppUtils.bundleToString(intent.getExtras())), e);
        DebugUtils.reportFailure();
    }

    /**
     * True only if the feature config enables the feature and either a profile exists or
     * appState.featuresUnlocked is set. The second and third feature checks apply the same rule
     * with their own config flags.
     */
    public static boolean isFirstFeatureAvailable() {
        return AppComponents.featureConfig.isFirstFeatureEnabled()
                && (AppComponents.profiles.hasMyProfile() || instance.appState.featuresUnlocked);
    }

    public static boolean isSecondFeatureAvailable() {
        return AppComponents.featureConfig.isSecondFeatureEnabled()
                && (AppComponents.profiles.hasMyProfile() || instance.appState.featuresUnlocked);
    }

    /**
     * Creates the WIM protocol implementation
     */
    public static WimProtocol createWimProtocol() {
        return new IcqWimProtocol();
    }

    /**
     * Is waiting for first contact list
     */
    public static boolean isForceWaitForContactList() {
        // setContactListWaiting(false) clears this flag, so it reads true only until the first
        // contact-list wait has ended.
        return instance.preferences.getBoolean("app_force_wait_for_contact_list", false);
    }

    public static String getAppName() {
        return instance.getString(R.string.app_name);
    }

    public static Class<?> getWidgetProviderClass() {
        return IcqCombinedWidgetProvider.class;
    }

    public static boolean isTestMode() {
        return false;
    }

    public static PinLockManager getPinLockManager() {
        return instance.pinLockManager;
    }

    public static ImageDisplayer getImageLoader() {
        return instance.imageLoader;
    }

    public static AvatarLoader getAvatarLoader() {
        return instance.avatarLoader;
    }

    public static com.e.a.a_2 getAsyncExecutor() {
        return instance.asyncExecutor;
    }

    public static boolean isThirdFeatureAvailable() {
        return AppComponents.featureConfig.isThirdFeatureEnabled()
                && (AppComponents.profiles.hasMyProfile() || instance.appState.featuresUnlocked);
    }

    /**
     * Restores the saved time offset between ICQ server and user's device.
     */
    private void restoreTimeOffset() {
        // Locks on this, like setTimeOffset, so a restore cannot interleave with its
        // compare-then-set step. With nothing stored, the offset becomes 0, treating server and
        // device clocks as equal.
        synchronized (this) {
            timeOffset.set(preferences.getLong("icq_time_offset", 0L));
        }
    }

    /**
     * Returns history of upgrades looking like that:<br/>
     * {@code |builds|...| where every build is surrounded by symbol '|' on the left and right}
     */
    public static String getUpgradeHistory() {
        return instance.preferences.getString("upgrade_history", "");
    }

    /**
     * Build number recorded before the latest one in the upgrade history, or -1
     */
    public static int getLastUpgradedBuild() {
        // Splitting "|100|200|" gives ["", "100", "200"] because trailing empty parts are dropped.
        // With only one recorded build, "|200|" gives ["", "200"], and the method returns -1.
        String[] arr = getUpgradeHistory().split("\\|");
        if (arr.length > 2) {
            try {
                // Index length-2 is the second-to-last entry, the build recorded before the
                // newest. For ["", "100", "200"] that is 100. A non-numeric entry also yields -1.
                return Integer.parseInt(arr[arr.length - 1 - 1]);
            } catch (NumberFormatException e) {
                // fall through
            }
        }
        return -1;
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * True if the user is logged in but has no nickname
     */
    public static boolean isNicknameEmpty() {
        // Without a logged-in profile the answer is false, so only a real profile can report an
        // empty nickname.
        if (!AppComponents.profiles.hasMyProfile()) {
            return false;
        }
        String nickname = AppComponents.profiles.getMyProfile().info.nickname;
        // Trimming first makes a whitespace-only nickname count as empty, and a null nickname
        // counts as empty too.
        return TextUtils.isEmpty(nickname != null ? nickname.trim() : null);
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        // A SecurityException from binding is reported and turned into false, the same result the
        // platform gives for a bind that fails.
        try {
            return super.bindService(service, conn, flags);
        } catch (SecurityException e) {
            logIntentFailure(service, e, "bindService");

            return false;
        }
    }

    /**
     * Converts ICQ server time to local time.
     * @param icqServerTime server time in milliseconds
     * @return local time in milliseconds
     */
    public final long toLocalTime(long icqServerTime) {
        // The offset is in seconds, so it is scaled to milliseconds. With an offset of 60, server
        // time 1,000,000 ms maps to local 940,000 ms. getServerTime applies the inverse.
        return icqServerTime - timeOffset.get() * 1000 /*меняем секунды на милиисекунды*/;
    }

    /**
     * Sets time offset between ICQ server and user's device.
     *
     * @param timeOffset offset in seconds
     */
    public final void setTimeOffset(long timeOffset) {
        synchronized (this) {
            // Changes of 30 seconds or less are ignored to avoid churn. With 10 stored, a new
            // value of 35 differs by 25 and is dropped, while 45 differs by 35 and replaces it.
            if (Math.abs(this.timeOffset.get() - timeOffset) > 30) {
                this.timeOffset.set(timeOffset);
                // Formats are rebuilt and DatetimeChangedEvent is posted only for an accepted
                // change. The value is also persisted so restoreTimeOffset picks it up on the next
                // start.
                DateTimeUtils.initFormats();
                instance.eventBus.post(new DatetimeChangedEvent());

                preferences.edit().putLong("icq_time_offset", timeOffset).apply();
            }
            // Runs on every call, including calls whose offset was ignored.
            DateTimeUtils.updateTimeZone();
        }
    }

    public final String getDeviceIdentifier() {
        // Fallback order: the Secure ANDROID_ID, then the "ro.serialno" system property, then
        // TelephonyManager's device id, then a fixed constant.
        String deviceId = Secure.getString(getContentResolver(), Secure.ANDROID_ID);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = System.getProperty("ro.serialno");

            if (TextUtils.isEmpty(deviceId)) {
                TelephonyManager telephonyMgr =
                        (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyMgr != null) {
                    deviceId = telephonyMgr.getDeviceId();
                }
            }
            if (TextUtils.isEmpty(deviceId)) {
                // Last resort, so the part after the prefix is never empty.
                deviceId = "BADDEF";
            }
        }

        if (deviceIdPrefix == null) {
            deviceIdPrefix = getString(R.string.device_id_prefix);
        }

        // The result has the form "<prefix>-<id>", with the prefix taken from the device_id_prefix
        // string resource.
        return deviceIdPrefix + '-' + deviceId;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Processes whose name ends in ":background" or ":leakcanary" skip all initialization, so
        // instance and every component stay unset in them.
        if (isBackgroundProcess()) {
            return;
        }

        // A second call is only logged, not blocked: the line below replaces instance with the
        // newer object.
        if (instance != null) {
            DebugUtils.logException(new Exception("Yes, App.onCreate() could be called twice! First: " + instance + "; second: " + this,
                    instanceCreationTrace));
        }

        // Must come first, because getUpgradeHistory, setContactListWaiting and the storage-thread
        // task below reach this object through static calls.
        instance = this;
        instanceCreationTrace = new Throwable("First stack trace");

        loadVersionInfo();

        // Preferences must exist before restoreTimeOffset, the upgrade-history checks and
        // isForceWaitForContactList read them.
        configManager = new ConfigManager(this);
        preferences = new AppPreferences(this);

        {
            // The bus is created before PinLockManager receives it and before anything can post
            // DatetimeChangedEvent or MemoryLowEvent.
            eventBus = new SimpleEventBus();

            roboticStateManager = new RoboticStateManager(new StateMachine.ErrorListener() {
                @Override
                public void onError(RuntimeException ex) {
                    Logger.error(SettingGroup.MISC, ex, "error in RoboticStateManager");
                }
            });
        }

        net.hockeyapp.im.CrashManager.register(this);

        asyncExecutor = com.e.a.a_2.cZu;

        gson = new Gson();

        // Binds the thread pool to the AndroidAnnotations executor. The listener turns
        // wrong-thread calls (wrong serial thread, background expected, UI expected) into logged
        // exceptions rather than crashes.
        ThreadPool.getInstance().bindAndroidAnnotations();
        BackgroundExecutor.setWrongThreadListener(new BackgroundExecutor.WrongThreadListener() {
            @Override
            public void onWrongBgSerial(String current, String... expected) {
                DebugUtils.logException(new IllegalStateException("OLOLO! Wrong background thread: '" + current +
                        "' is not in " + Arrays.asList(expected)));
            }

            @Override
            public void onBgExpected(String... expected) {
                DebugUtils.logException(new IllegalStateException("OLOLO! Background thread is expected"));
            }

            @Override
            public void onUiExpected() {
                DebugUtils.logException(new IllegalStateException("OLOLO! UI thread is expected"));
            }
        });

        // Fills the AppComponents registry with singletons built from the application context. The
        // feature checks and isNicknameEmpty read featureConfig and profiles from it, so they work
        // only after these lines.
        Context context = getApplicationContext();
        AppComponents.hubController = ru.pelraro.instantmessanger.hub.HubController.getInstance(context);
        AppComponents.history = com.cyrevia.mobile.controller.history.HistoryController.getInstance(context);
        AppComponents.profiles = com.cyrevia.mobile.controller.Profiles.getInstance(context);
        AppComponents.contactList = com.cyrevia.mobile.controller.contactlist.ContactList.getInstance(context);
        AppComponents.chats = com.cyrevia.mobile.controller.ChatsController.getInstance(context);
        AppComponents.notifications = com.cyrevia.mobile.controller.notification.NotificationController.getInstance(context);
        AppComponents.notificationBuilder = com.cyrevia.mobile.controller.notification.NotificationBuilder.getInstance(context);
        AppComponents.conversations = com.cyrevia.mobile.controller.Conversations.getInstance(context);
        AppComponents.soundController = ru.pelraro.sound.SoundController.getInstance(context);
        AppComponents.mainScreen = ru.pelraro.instantmessanger.flat.main.MainScreenController.getInstance(context);
        AppComponents.backgroundController = com.cyrevia.mobile.client.background.BackgroundSingleton.getInstance(context);
        AppComponents.historyLoader = com.cyrevia.mobile.controller.history.HistoryLoader.getInstance(context);
        Accounts accounts;
        // Accounts is built on the UI thread. Off that thread, its creation is wrapped in a
        // FutureTask and handed to UiThreadCall instead of being run here.
        if (BackgroundExecutor.isUiThread()) {
            accounts = Accounts.getInstance(context, false);
        } else {
            accounts = UiThreadCall.call(new FutureTask<>(new Accounts.InstanceLoader(context)));
        }
        AppComponents.accounts = accounts;
        AppComponents.dialogs = com.cyrevia.mobile.ui.dialogs.DialogController.getInstance(context);
        AppComponents.mediaUploader = com.cyrevia.mobile.controller.media.MediaUploader.getInstance(context);
        AppComponents.featureConfig = com.cyrevia.mobile.controller.features.FeatureConfig.getInstance(context);
        AppComponents.notificationChannels = com.cyrevia.mobile.controller.notification.NotificationChannels.getInstance(context);
        AppComponents.notificationSounds = com.cyrevia.mobile.controller.notification.NotificationSounds.getInstance(context);
        AppComponents.activityLifecycleMonitor = ActivityLifecycleMonitorProvider.getInstance(context);
        AppComponents.fileController = com.cyrevia.mobile.client.files.FileController.getInstance(context);
        AppComponents.mediaDownloader = com.cyrevia.mobile.controller.media.MediaDownloader.getInstance(context);
        AppComponents.contactListSync = com.cyrevia.mobile.controller.contactlist.ContactListSync.getInstance(context);
        AppComponents.chatList = com.cyrevia.mobile.controller.ChatListController.getInstance(context);
        AppComponents.liveChats = com.cyrevia.mobile.controller.livechat.LiveChatController.getInstance(context);
        AppComponents.ptt = com.cyrevia.mobile.controller.ptt.PttController.getInstance(context);
        AppComponents.hints = com.cyrevia.mobile.controller.hints.HintController.getInstance(context);
        AppComponents.notificationBadges = com.cyrevia.mobile.controller.notification.NotificationBadges.getInstance(context);
        AppComponents.pttRecorder = com.cyrevia.mobile.controller.ptt.PttRecorder.getInstance(context);
        AppComponents.proto = com.cyrevia.mobile.controller.proto.ProtoController.getInstance(context);
        AppComponents.snaps = com.cyrevia.mobile.controller.snap.SnapController.getInstance(context);
        AppComponents.bubbles = com.cyrevia.mobile.ui.bubbles.BubbleController.getInstance(context);
        AppComponents.gallery = com.cyrevia.mobile.controller.gallery.GalleryController.getInstance(context);
        AppComponents.mediaCache = com.cyrevia.mobile.controller.media.MediaCache.getInstance(context);
        AppComponents.voiceChat = com.cyrevia.mobile.client.voicechat.VoiceChatController.getInstance(context);
        AppComponents.callRating = com.cyrevia.mobile.controller.rating.CallRatingController.getInstance(context);
        ru.pelraro.instantmessanger.messages.MessagingComponents.init();

        sessionHolder = new SessionHolder();

        com.d.a.a_2.a_3.cZq.init(this);

        {   // pinlock
            pinLockManager = new PinLockManager(eventBus);
            ActivityLifecycleMonitor lifecycleMonitor = AppComponents.activityLifecycleMonitor;
            // The lifecycle monitor registers itself for activity callbacks on the application it
            // holds. It then takes the pin-lock manager and the controller from ControllerFactory
            // as listeners.
            lifecycleMonitor.application.registerActivityLifecycleCallbacks(lifecycleMonitor);
            lifecycleMonitor.addListener(pinLockManager);
            lifecycleMonitor.addListener(com.cyrevia.mobile.controller.ControllerFactory.getController(this));
        }

        Logger.info("App started");

        // Glide-backed displayer, also exposed through getImageLoader.
        imageLoader = new GlideImageDisplayer();
        // Glide fetches through the app's HTTP client, so its server setting applies to images too.
        com.bumptech.glide.Glide.get(this).register(com.bumptech.glide.load.model.GlideUrl.class, java.io.InputStream.class, new com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader.Factory(DefaultHosts.getHttpClient()));
        avatarLoader = new GlideAvatarLoader();
        // Article images go through the same displayer with default options, so they share its
        // loading and the OkHttp client registered above.
        ArticleImageLoader.install(new ArticleImageLoader() {
            @Override
            public void loadImage(String uri, ImageView imageView) {
                imageLoader.display(uri, imageView, ImageLoader.defaultOptions());
            }
        });
        soundManager = new SoundManager();
        // Created before the task is queued, because SoundThemeInitializer reads app.soundManager.
        // Theme loading runs on the noncritical thread instead of blocking startup.
        ThreadPool.getInstance().getNoncriticalThread().execute(new SoundThemeInitializer(this));

        // Runs after preferences exist. Times converted before this point would use an offset of
        // 0.
        restoreTimeOffset();

        // SDK initialization comes before activateApp, which logs the app activation.
        com.facebook.FacebookSdk.sdkInitialize(this);
        com.facebook.appevents.AppEventsLogger.activateApp(this);

        this.statisticsManager = new StatisticsManager(this);
        //checking that build number has changed
        {
            // With history "|100|200|", build 200 finds "|200|" and leaves buildChanged false,
            // while build 300 sets it true. The delimiters stop 20 from matching inside 200.
            String history = getUpgradeHistory();
            buildChanged = !history.contains("|" + buildNumber + "|");
        }

        if (buildChanged) {
            {
                String history = getUpgradeHistory();
                // Keeps one separator between entries. An empty history becomes "|" and then
                // "|300|".
                if (!history.endsWith("|")) {
                    history += "|";
                }
                history += "" + buildNumber + "|";
                instance.preferences.edit().putString("upgrade_history", history).apply();
            }

            // Reads the history written just above, so the previous build is the second-to-last
            // entry. "|100|200|" yields 100, while a first-ever "|300|" yields -1 and takes the
            // else branch.
            int lastBuild = getLastUpgradedBuild();
            if (lastBuild != -1) {
                Editor editor = Counters.CountersHolder.getInstance().editor;

                Counters.putLongToEditor(editor, Counters.Timers.NEXT_SHOW_PYMK_IN_CHAT_LIST, 0L);

                getRemoteConfig().onUpgrade();

                long firstCheck = Counters.getLong(Counters.RateUs.FIRST_CHECK);
                // FIRST_CHECK is restarted at the current time only when it was already set. A
                // counter that never started is left at 0.
                if (firstCheck != 0) {
                    Counters.putLongToEditor(editor, Counters.RateUs.FIRST_CHECK, System.currentTimeMillis());
                }
                editor.apply();

                // Runs once: "quick_response_reset" marks it done, so later upgrades do not switch
                // quick response off again after the user turns it back on.
                if (DeviceUtils.isQuickResponseUnsupported() && !instance.preferences
                        .getBoolean("quick_response_reset",
                                false)) {
                    instance.preferences.edit()
                            .putBoolean("preference_quick_response",
                                    false)
                            .putBoolean("quick_response_reset",
                                    true)
                            .apply();
                }

                // Compares the previous build. Below 817035, suggested contacts are reset. Up to
                // and including 818592, post-registration is marked finished.
                if (lastBuild < 817035){
                    ContactActions.resetSuggestedContacts();
                }

                RegistrationStorage registration = RegistrationController.getInstance(this).storage;
                if (lastBuild <= 818592) {
                    registration.preferences.booleanPreference("postRegistrationFinished", false).put(true);
                }
            } else {
                // lastBuild is -1 when no earlier build is recorded, as on first install, so
                // first-run flags are set instead of migrations.
                Counters.setBoolean(Counters.Usage.SHOW_VIDEO_CALL_BANNER, true);
                instance.preferences.setHandleFirstOpenScreen(true);
            }
        }
        {
            voip = new Voip();

            AppComponents.profiles.init();
            clientState = new ContactNotifier();

            // The session key comes from resources before StaticInitializer or any component can
            // create WIM requests.
            WimRequest.defaultSessionKey = getResources().getString(R.string.session_authentication_key);

            //making sure that UserAgent is initialized
            System.setProperty("http.agent", getUserAgent());

            StaticInitializer.initialize();

            AppComponents.featureConfig.load();
            phoneStateReceiver = new PhoneStateReceiver(this);

            // storage is created before store, as its field note requires. Both precede the
            // storage-thread task.
            storage = new AppStorage(this);
            store = new Store();

            // contactManager is assigned on the storage tasks thread, so it can still be null for
            // a while after onCreate returns.
            ThreadPool.getInstance().getStorageTasksThread().execute(new Runnable() {
                @Override
                public void run() {
                    IcqStatusMapper.init(App.getInstance());
                    contactManager = new ContactManager();
                    App.getStore().schedulePreload();
                }
            });

            // A Handler without arguments binds to the calling thread's looper.
            // Application.onCreate runs on the main thread, so onChange is delivered there.
            Handler handler = new Handler();
            getContentResolver().
                    registerContentObserver(PhoneLookup.CONTENT_FILTER_URI, false,
                            new ContentObserver(handler) {
                                @Override
                                public void onChange(boolean selfChange) {
                                    Logger.verbose("System contacts were updated");

                                    // Any change under the phone-lookup filter URI becomes a
                                    // ContactsChangedEvent. selfChange is ignored.
                                    App.getEventBus().post(new ContactsChangedEvent());
                                }
                            });
            {
                // Warms these classes up now, so their first use later is cheaper.
                IcqStatusMapper.preload();
                ContactDataLoader.preload();
                CountriesXmlParser.preload();
                SessionHolder.preload();
            }

            // Initialized with the token resource. Its params are adjusted before start is called.
            ru.pelraro.android.mytracker.Tracker.init(getString(R.string.mytracker_app_token),
                    App.this);
            ru.pelraro.android.mytracker.Tracker.getInstance().
                    params.abg();

            ru.pelraro.android.mytracker.Tracker.getInstance().
                    params.abi();

            ru.pelraro.android.mytracker.Tracker.start();

            AppComponents.profiles.addListener(new StatisticsTracker.ProfileListener());

            LibverifyHelper.init(this);
            // Must follow LibverifyHelper.init and the creation of phoneStateReceiver, because it
            // registers that receiver and uses the helper instance.
            initAccountVerification();

            // Init loaders.
            Loaders.getInstance(this).start();

            pl.droidsonroids.gif.LibraryLoader.initialize(getApplicationContext());

        }
    }

    /** Lazily creates the remote configuration. */
    final RemoteConfig getRemoteConfig() {
        // Built on first call, which in onCreate happens only on the upgrade path.
        if (remoteConfig == null) {
            remoteConfig = RemoteConfigFactory.create(this);
        }

        return remoteConfig;
    }

    private boolean isBackgroundProcess() {
        String currentProcName = null;
        int pid = Process.myPid();
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // The list may be null. Then no name is found, the method returns false and full
        // initialization runs.
        List<RunningAppProcessInfo> processInfos = manager.getRunningAppProcesses();
        if (processInfos != null) {
            for (RunningAppProcessInfo process : processInfos) {
                if (process.pid == pid) {
                    currentProcName = process.processName;
                    break;
                }
            }
        }
        // Only these two suffixes count. The main process and any other unmatched name return
        // false.
        return currentProcName != null && (currentProcName.endsWith(":background") || currentProcName.endsWith(":leakcanary"));
    }

    public final String getUserAgent() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            // Yields for example "<product>/6.13 (Android; 30; 11; <incremental>; <model>;
            // <locale>; 12345)", ending with the package versionCode.
            String agent =
                    getString(R.string.user_agent_product) + "/6.13 (Android; " + VERSION.SDK_INT + "; "
                            + VERSION.RELEASE + "; " +
                            VERSION.INCREMENTAL
                            + "; " + Build.MODEL + "; " + Util.getLocale() + "; " + info.versionCode + ")";

            return agent;
        } catch (NameNotFoundException e) {
            // An empty agent string is returned when the package cannot be looked up.
            return "";
        }
    }

    public final void initAccountVerification() {
        IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // Goes through this class's registerReceiver override, which swallows a SecurityException.
        registerReceiver(phoneStateReceiver, filter);
        final LibverifyHelper helper = LibverifyHelper.getInstance(this);
        // Runs only while the "icq_libverify_account_checked" key is absent, and only for a
        // profile with a non-empty phone.
        if (!LibverifyHelper.getPreferences().contains("icq_libverify_account_checked")) {
            ICQProfile profile = helper.profiles.getMyProfile();
            if (profile != null && !TextUtils.isEmpty(profile.info.phone)) {
                final String aimsid = profile.connection.session.aimsid;
                // With a live session id, the account is checked now. Otherwise a SessionListener
                // is attached to the profile's connection listeners so the check can run once a
                // session exists.
                if (!TextUtils.isEmpty(aimsid)) {
                    helper.checkAccount(profile);
                } else {
                    LibverifyHelper.SessionListener listener = new LibverifyHelper.SessionListener(helper);
                    profile.connectionListeners.add(listener);
                }
            }
        }
    }

    public final void syncContactsInBackground() {
        // Runs on the short-task pool. The sync itself lives in AddressBookSync.SyncTask.
        ThreadPool.getInstance().getShortTaskThreads().execute(new AddressBookSync.SyncTask(this));
    }

    public final long getServerTime() {
        // The inverse of toLocalTime: local now plus offset×1000. An offset of 60 puts server time
        // 60,000 ms ahead.
        return System.currentTimeMillis() + timeOffset.get() * 1000;
    }

    /**
     * Sets build number and human-redeable version
     */
    public final void loadVersionInfo() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            buildNumber = info.versionCode;
            // versionName is the fixed "6.13", matching getUserAgent, and is not read from
            // PackageInfo.
            versionName = "6.13";
            version = versionName + " (build " + buildNumber + ")";
        } catch (NameNotFoundException e) {
            // buildNumber is left unchanged here, so it keeps its default of 0.
            versionName = "UNKNOWN";
            version = "UNKNOWN";
        }
    }

    /**
     * Forgets the current activity and schedules clearing of hasTopActivity
     */
    public final void clearTopActivity() {
        // Only a non-null activity schedules the task, and the task clears hasTopActivity only if
        // nothing became current within 5 seconds.
        if (currentActivity != null) {
            currentActivity = null;
            DatabaseGuard.postDelayed(clearTopActivityTask, 5000L /* 5 seconds */);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public final void setContactListWaiting(boolean isWaiting) {
        // Asserts the UI thread, since contactListWaiting and the state manager are updated
        // without locking.
        DatabaseGuard.checkUiThread();

        contactListWaiting = isWaiting;
        if (isWaiting) {
            instance.roboticStateManager.enter(AppStage.AWAITING_FOR_CONTACT_LIST);
        } else {
            instance.roboticStateManager.leave(AppStage.AWAITING_FOR_CONTACT_LIST);
            // Clears the force-wait flag once waiting ends, so isForceWaitForContactList returns
            // false from then on.
            if (instance.preferences.getBoolean("app_force_wait_for_contact_list", false)) {
                instance.preferences.edit().putBoolean("app_force_wait_for_contact_list", false).apply();
            }

        }
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // A SecurityException is reported and null is returned, the same value as when no sticky
        // broadcast matches.
        try {
            return super.registerReceiver(receiver, filter);
        } catch (SecurityException e) {
            DebugUtils.reportFailure();
            return null;
        }
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission, Handler scheduler) {
        try {
            return super.registerReceiver(receiver, filter, broadcastPermission, scheduler);
        } catch (SecurityException e) {
            // Same handling as the two-argument overload: report, then return null.
            DebugUtils.reportFailure();
            return null;
        }
    }

    /**
     * Method implements open activity in case when application has current activity or
     * as brute force, when application doesn't have visible activities
     *
     * @param intent {@link Intent}
     */
    @Override
    public void startActivity(Intent intent) {
        Activity currentActivity = this.currentActivity;
        // Starts through the visible activity only when the caller did not ask for a new task.
        // Otherwise it falls back to the application context.
        if (currentActivity != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
            currentActivity.startActivity(intent);
        } else {
            Logger.debugFormat("App startActivity intent {}, extras {}", intent, AppUtils.bundleToString(intent.getExtras()));
            // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a
            // non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                super.startActivity(intent);
            } catch (SecurityException e) {
                logIntentFailure(intent, e, "startActivity");
            }
        }
    }

    @Override
    public ComponentName startService(Intent service) {
        try {
            return super.startService(service);
        } catch (SecurityException e) {
            // Reported, and null is returned as if the service could not be found.
            logIntentFailure(service, e, "startService");
            return null;
        }
    }

    /**
     * app gets this broadcast when OS decides that app needs its memory back
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Background processes never ran the setup, so they skip the event bus, which is null
        // there.
        if (isBackgroundProcess()) {
            return;
        }

        // Only TRIM_MEMORY_MODERATE (60) and TRIM_MEMORY_COMPLETE (80) post the event.
        // Running-state levels and UI_HIDDEN (20) are below the threshold.
        if (level < TRIM_MEMORY_MODERATE) {
           /* lower levels are ignored */
        } else {
            instance.eventBus.post(memoryLowEvent);
        }
    }

    public final void syncProfile(final ICQProfile profile) {
        // Runs on the short-task pool, like syncContactsInBackground.
        ThreadPool.getInstance().getShortTaskThreads().execute(new AddressBookSync.ProfileSyncTask(this, profile));
    }
}
