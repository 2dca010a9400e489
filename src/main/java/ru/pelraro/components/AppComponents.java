/*
 * Static registry of app-wide objects that the rest of the app reads directly. A few final fields
 * are built when the class loads. Every other field stays null until App.onCreate assigns it, so
 * code that runs earlier sees null. None of the fields is volatile or guarded by a lock. Whether
 * other threads see the assigned values therefore rests on these writes happening during startup,
 * before the readers run. There is no teardown: once set, a field keeps its object for the life of
 * the process unless code assigns it again.
 */
package ru.pelraro.components;

import com.cyrevia.mobile.client.files.FileController;
import com.cyrevia.mobile.client.voicechat.VoiceChatController;
import com.cyrevia.mobile.controller.ChatListController;
import com.cyrevia.mobile.controller.ChatsController;
import com.cyrevia.mobile.controller.Conversations;
import com.cyrevia.mobile.controller.Profiles;
import com.cyrevia.mobile.controller.account.Accounts;
import com.cyrevia.mobile.client.background.BackgroundSingleton;
import com.cyrevia.mobile.controller.contactlist.ContactList;
import com.cyrevia.mobile.controller.contactlist.ContactListSync;
import com.cyrevia.mobile.controller.features.FeatureConfig;
import com.cyrevia.mobile.controller.gallery.GalleryController;
import com.cyrevia.mobile.controller.hints.HintController;
import com.cyrevia.mobile.controller.history.HistoryController;
import com.cyrevia.mobile.controller.history.HistoryLoader;
import com.cyrevia.mobile.controller.livechat.LiveChatController;
import com.cyrevia.mobile.controller.media.MediaCache;
import com.cyrevia.mobile.controller.media.MediaDownloader;
import com.cyrevia.mobile.controller.media.MediaUploader;
import com.cyrevia.mobile.controller.notification.NotificationBadges;
import com.cyrevia.mobile.controller.notification.NotificationBuilder;
import com.cyrevia.mobile.controller.notification.NotificationChannels;
import com.cyrevia.mobile.controller.notification.NotificationController;
import com.cyrevia.mobile.controller.notification.NotificationSounds;
import com.cyrevia.mobile.controller.proto.ProtoController;
import com.cyrevia.mobile.controller.ptt.PttController;
import com.cyrevia.mobile.controller.ptt.PttRecorder;
import com.cyrevia.mobile.controller.snap.SnapController;
import com.cyrevia.mobile.ui.bubbles.BubbleController;
import com.cyrevia.mobile.ui.dialogs.DialogController;

import ru.pelraro.instantmessanger.ActivityLifecycleMonitor;
import ru.pelraro.instantmessanger.flat.main.MainScreenController;
import ru.pelraro.instantmessanger.hub.HubController;
import ru.pelraro.sound.SoundController;

/**
 * The app-wide components, filled by App.onCreate. The packages ru.pelraro.app and
 * ru.pelraro.core name this same class.
 */
public final class AppComponents {
    /** Reusable lists for building list screens. */
    public static final ru.pelraro.util.FastListPool listPool = new ru.pelraro.util.FastListPool();
    /** Makes the rows of contact lists. */
    public static final ru.pelraro.instantmessanger.flat.ItemFactory.Module itemModule = new ru.pelraro.instantmessanger.flat.ItemFactory.Module();
    /**
     * Final and built when the class loads with no arguments, so it exists before App.onCreate
     * runs and can never be replaced.
     */
    public static final com.cyrevia.mobile.controller.FragmentNavigator navigator = new com.cyrevia.mobile.controller.FragmentNavigator();
    /** The chat histories the popup stores unsent replies in. */
    public static final com.cyrevia.mobile.controller.history.MessageHistory messageHistory =
            com.cyrevia.mobile.controller.history.MessageHistory.getInstance(null);
    /**
     * From here down, no field is final: each is null until assigned and can be reassigned.
     * Callers that may run before startup finishes must check for null.
     */
    public static HubController hubController;
    public static HistoryController history;
    /**
     * Components.profileManager copies this reference when Components is first loaded. It must be
     * set before any code touches Components, or profileManager stays null for good.
     */
    public static Profiles profiles;
    public static ContactList contactList;
    /**
     * messageRepository and messageStore are meant to work as a pair, so replacing one without the
     * other would leave them out of step.
     */
    public static ru.pelraro.instantmessanger.messages.MessageRepository messageRepository;
    public static ru.pelraro.instantmessanger.messages.MessageBatchProcessor messageBatchProcessor;
    public static com.cyrevia.mobile.controller.message.MessageSender messageSender;
    /** The messages in memory; MessageRepository keeps it in step with the database. */
    public static com.cyrevia.mobile.controller.message.MessageCache messageStore;
    public static ChatsController chats;
    public static NotificationController notifications;
    public static NotificationBuilder notificationBuilder;
    public static Conversations conversations;
    public static SoundController soundController;
    public static MainScreenController mainScreen;
    public static BackgroundSingleton backgroundController;
    public static HistoryLoader historyLoader;
    public static Accounts accounts;
    public static DialogController dialogs;
    public static MediaUploader mediaUploader;
    public static FeatureConfig featureConfig;
    public static NotificationChannels notificationChannels;
    public static NotificationSounds notificationSounds;
    public static ActivityLifecycleMonitor activityLifecycleMonitor;
    public static FileController fileController;
    public static MediaDownloader mediaDownloader;
    public static ContactListSync contactListSync;
    public static ChatListController chatList;
    public static LiveChatController liveChats;
    public static PttController ptt;
    public static HintController hints;
    public static NotificationBadges notificationBadges;
    public static PttRecorder pttRecorder;
    public static ProtoController proto;
    public static SnapController snaps;
    public static BubbleController bubbles;
    public static GalleryController gallery;
    public static MediaCache mediaCache;
    public static VoiceChatController voiceChat;
    public static com.cyrevia.mobile.controller.rating.CallRatingController callRating;

    /**
     * No instances; all state is static.
     */
    private AppComponents() {
    }
}
