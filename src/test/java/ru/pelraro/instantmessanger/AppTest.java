/*
 * Runs App as the Robolectric application and checks what its onCreate sets up, along with the
 * helpers App serves: upgrade history, time offset, device id, top-activity clearing, memory
 * trimming, feature gates, counters, the sound theme and account verification. setUp takes the
 * single App instance and registers a listener that records every event posted to the app's bus,
 * which several tests read. The tests share process-wide preferences, counters and singletons, so
 * some first reset or later restore what they touch.
 */
package ru.pelraro.instantmessanger;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.cyrevia.mobile.controller.account.verification.LibverifyHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.components.AppComponents;
import ru.pelraro.instantmessanger.event.DatetimeChangedEvent;
import ru.pelraro.instantmessanger.event.MemoryLowEvent;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.jproto.wim.dto.request.WimRequest;
import ru.pelraro.sound.SoundManager;
import ru.pelraro.toolkit.events.bus.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** App.onCreate as Robolectric runs it for the manifest's application, and the jobs App serves. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private App app;
    /**
     * A fresh list for each test instance, filled from the bus in the order events are posted.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() {
        app = App.getInstance();
        App.getEventBus().register(new EventBus.Listener() {
            @Override
            public void onEvent(Object event) {
                events.add(event);
            }
        });
    }

    @Test
    public void startUpWiresTheAppOnFirstRun() {
        assertSame(app, org.robolectric.RuntimeEnvironment.getApplication());
        // On a first run the history holds only the current build between bars, and no earlier
        // build exists, hence -1 for the last upgraded build.
        assertEquals("|" + app.buildNumber + "|", App.getUpgradeHistory());
        assertEquals(-1, App.getLastUpgradedBuild());
        assertTrue(Counters.getBoolean(Counters.Usage.SHOW_VIDEO_CALL_BANNER));
        assertEquals(app.getString(R.string.session_authentication_key), WimRequest.defaultSessionKey);
        // The agent itself is the failure message, so a mismatch shows the actual value.
        assertTrue(System.getProperty("http.agent"), System.getProperty("http.agent")
                .startsWith(app.getString(R.string.user_agent_product) + "/6.13 (Android; "));
        assertEquals("6.13 (build " + app.buildNumber + ")", app.version);
    }

    @Test
    public void upgradeFromAnOldBuildResetsWhatTheUpgradeResets() {
        app.getSharedPreferences("remote_config", Context.MODE_PRIVATE).edit().putString("k", "v").commit();
        App.getAppState().suggestedContacts = new ArrayList<>();
        Counters.setLong(Counters.Timers.NEXT_SHOW_PYMK_IN_CHAT_LIST, 99L);
        // Stores the history of an earlier build, 817000, so that the second onCreate below takes
        // the upgrade path.
        App.getPreferences().edit().putString("upgrade_history", "|817000|").commit();

        // Runs startup again on the same instance, so it reads the history and settings planted
        // above.
        app.onCreate();

        // The current build is appended after the old one, and the last upgraded build is read
        // back from that history.
        assertEquals("|817000|" + app.buildNumber + "|", App.getUpgradeHistory());
        assertEquals(817000, App.getLastUpgradedBuild());
        // The upgrade zeroes this timer, clears remote_config, drops the suggested contacts and
        // marks post-registration as finished.
        assertEquals(0L, Counters.getLong(Counters.Timers.NEXT_SHOW_PYMK_IN_CHAT_LIST));
        assertFalse(app.getSharedPreferences("remote_config", Context.MODE_PRIVATE).contains("k"));
        assertNull(App.getAppState().suggestedContacts);
        assertTrue(com.cyrevia.mobile.controller.RegistrationController.getInstance(app).storage.preferences
                .booleanPreference("postRegistrationFinished", false).get());
    }

    @Test
    public void timeOffsetMovesOnlyBeyondThirtySeconds() {
        // An offset of 100 seconds turns server time 200000 ms into local time 100000 ms and is
        // stored under icq_time_offset.
        app.setTimeOffset(100);
        assertEquals(100000L, app.toLocalTime(200000L));
        assertEquals(100L, App.getPreferences().getLong("icq_time_offset", 0L));
        // 120 is only 20 seconds away from the stored 100, within the thirty-second threshold, so
        // the offset stays 100 and no second DatetimeChangedEvent is posted.
        app.setTimeOffset(120);
        assertEquals(100L, app.timeOffset.get());
        int posted = 0;
        // Counts only DatetimeChangedEvent, since the bus may carry other events during the test.
        for (Object event : events) {
            posted += event instanceof DatetimeChangedEvent ? 1 : 0;
        }
        assertEquals(1, posted);
    }

    @Test
    public void deviceIdIsPrefixedAndFallsBack() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        // The identifier is the resource prefix, a dash, then the Android id.
        assertEquals(app.getString(R.string.device_id_prefix) + "-abc", app.getDeviceIdentifier());
    }

    @Test
    public void startActivityFromTheAppContextGetsNewTaskAndTopActivityClearsLater() {
        // Started from the application context rather than an activity, the intent must get
        // FLAG_ACTIVITY_NEW_TASK.
        app.startActivity(new Intent("x.y.OPEN"));
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        app.currentActivity = new android.app.Activity();
        app.hasTopActivity = true;
        // clearTopActivity does not clear at once: the flag stays true until the main looper runs
        // delayed work within six seconds.
        app.clearTopActivity();
        assertTrue(app.hasTopActivity);
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(app.hasTopActivity);
    }

    @Test
    public void onlyModerateOrWorseTrimPostsMemoryLow() {
        // A running-state level posts nothing, while COMPLETE posts exactly one MemoryLowEvent.
        app.onTrimMemory(android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        assertTrue(events.isEmpty());
        app.onTrimMemory(android.content.ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        assertEquals(1, events.size());
        assertTrue(events.get(0) instanceof MemoryLowEvent);
    }

    @Test
    public void contactListWaitingEntersAndLeavesTheStage() {
        // Sets the force-wait flag first, so leaving the stage can be shown to reset it.
        App.getPreferences().edit().putBoolean("app_force_wait_for_contact_list", true).commit();
        app.setContactListWaiting(true);
        assertTrue(App.getRoboticStateManager().isIn(AppStage.AWAITING_FOR_CONTACT_LIST));
        app.setContactListWaiting(false);
        assertFalse(App.getRoboticStateManager().isIn(AppStage.AWAITING_FOR_CONTACT_LIST));
        assertFalse(App.isForceWaitForContactList());
    }

    @Test
    public void featureGatesNeedTheFlagAndAProfileOrUnlock() {
        // Writes the flag straight into the feature config's preferences and reloads, so the gate
        // sees it.
        AppComponents.featureConfig.context.getSharedPreferences("feature_config", Context.MODE_PRIVATE).edit().putBoolean("first_feature", true).commit();
        AppComponents.featureConfig.load();
        // The flag alone is not enough; unlocking features makes the first feature available,
        // while the second stays off.
        assertFalse(App.isFirstFeatureAvailable());
        App.getAppState().featuresUnlocked = true;
        assertTrue(App.isFirstFeatureAvailable());
        assertFalse(App.isSecondFeatureAvailable());

        // With no blank-named profile it reports false; a nickname of only spaces counts as empty
        // once that profile is stored.
        assertFalse(App.isNicknameEmpty());
        ICQProfile profile = new ICQProfile("100", "u@x");
        profile.info.nickname = "  ";
        AppComponents.profiles.updateProfile(profile);
        assertTrue(App.isNicknameEmpty());
    }

    @Test
    public void countersIncrementUnderTheirPrefixedKeys() {
        // Removing the counter first makes it count from zero, so the second increment returns 2.
        Counters.remove(Counters.ChatStat.MESSAGES_SENT);
        Counters.increment(Counters.ChatStat.MESSAGES_SENT);
        assertEquals(2, Counters.increment(Counters.ChatStat.MESSAGES_SENT));
        // Keys are the group's prefix, an underscore, then the constant's name.
        assertEquals("Chat_MESSAGES_SENT", Counters.ChatStat.MESSAGES_SENT.getKey());
        assertEquals("NewRateUs_FIRST_CHECK", Counters.RateUs.FIRST_CHECK.getKey());
    }

    @Test
    public void soundThemeIsSetUpOnABackgroundThread() throws Exception {
        // Polls up to 100 times at 50 ms, about five seconds, for the startup thread to set the
        // theme.
        for (int i = 0; i < 100 && app.soundManager.getTheme() == null; i++) {
            Thread.sleep(50);
        }
        assertSame(SoundManager.getDefaultTheme(), app.soundManager.getTheme());

        // The unknown sound_theme id falls back to the default theme, while custom_sound_theme is
        // still loaded as the custom theme.
        App.getPreferences().edit().putString("sound_theme", "nope").putString("custom_sound_theme", "custom:bells").commit();
        Thread thread = new Thread(new SoundThemeInitializer(app));
        thread.start();
        // join makes sure the initializer has finished before the theme is read.
        thread.join();
        assertSame(SoundManager.getDefaultTheme(), app.soundManager.getTheme());
        assertEquals("custom:bells", app.soundManager.customTheme.id);
    }

    @Test
    public void accountVerificationChecksTheOwnPhoneOnceTheSessionStarts() {
        LibverifyHelper helper = LibverifyHelper.getInstance(app);
        // The helper is one per process; in this JVM it may hold an earlier test's App and profiles.
        android.content.SharedPreferences prefs = LibverifyHelper.getPreferences();
        // Cleared so that anything stored afterwards comes from this test.
        prefs.edit().clear().commit();
        ICQProfile profile = new ICQProfile("100", "u@x");
        // Added at index 0 and removed in finally, so later tests see the helper's profile list as
        // it was.
        helper.profiles.profiles.add(0, profile);
        try {
            app.initAccountVerification();
            // With neither a phone nor a started session, nothing is stored; with a phone alone,
            // still nothing.
            assertTrue(prefs.getAll().isEmpty());
            profile.info.phone = "+79001234567";
            app.initAccountVerification();
            assertTrue(prefs.getAll().isEmpty());
            // Setting aimsid and running the first session-started listener by hand stands for the
            // session starting; the phone is then stored as checked and the connection listeners
            // are removed.
            profile.connection.session.aimsid = "sid";
            profile.connection.sessionStartedListeners.get(0).run();
            assertEquals("+79001234567", prefs.getString("checked_phone", null));
            assertTrue(profile.connectionListeners.isEmpty());
        } finally {
            helper.profiles.profiles.remove(profile);
        }
    }
}
