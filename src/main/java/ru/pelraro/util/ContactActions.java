/*
 * Static helpers for contact actions in the UI: confirming and toggling ignore, deleting,
 * requesting authorization, sending text, stickers and shared files, starting calls and building
 * display names. Sending takes two routes. In the first, text and share links become messages
 * through ICQProfile; these go into PendingMessages and to the message sender, and the first is
 * marked sent in MessageHistory. In the second, single messages go through sendAndNotify, which
 * stores them in history before sending and runs a Runnable when the sender reports back.
 * togglePermitDeny, startCall and deleteContact assert the UI thread through DatabaseGuard.
 * Feedback is given by toasts, some of which fall back to the application context when no activity
 * is current.
 */
package ru.pelraro.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrevia.mobile.client.conference.ConferenceFragment;
import com.cyrevia.mobile.controller.FragmentNavigator;
import com.cyrevia.mobile.controller.history.MessageHistory;
import com.cyrevia.mobile.controller.history.PendingMessages;
import com.cyrevia.mobile.controller.notifications.DoNotDisturb;

import java.util.List;

import ru.pelraro.R;
import ru.pelraro.components.AppComponents;
import ru.pelraro.data.access.DatabaseGuard;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.AppState;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.instantmessanger.contacts.ChatParticipant;
import ru.pelraro.instantmessanger.contacts.ICQContact;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.flat.chat.ChatScreen;
import ru.pelraro.instantmessanger.fragments.BaseFragment;
import ru.pelraro.instantmessanger.icq.BadgeText;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.instantmessanger.icq.IcqStatus;
import ru.pelraro.instantmessanger.icq.IcqStatusMapper;
import ru.pelraro.instantmessanger.sharing.FileLinks;
import ru.pelraro.instantmessanger.sharing.FileMessage;
import ru.pelraro.instantmessanger.sharing.SharingCallback;
import ru.pelraro.instantmessanger.ui.base.ContactHostActivity;
import ru.pelraro.jproto.wim.dto.request.SetPermitDenyRequest;
import ru.pelraro.sound.SoundType;
import ru.pelraro.statistics.params.InitSource;
import ru.pelraro.toolkit.Callback;
import ru.pelraro.util.dialogs.ContactDialogs;
import ru.pelraro.util.ui.AppDialog;
import ru.pelraro.voip.Voip;
import ru.pelraro.voip.VoipCall;
import ru.pelraro.voip.VoipUi;

public final class ContactActions {

    /**
     * Inputs for shareContent. contact and fileUrl are required, and text is appended after a
     * newline when it is non-empty. The other fields are copied only onto resulting messages that
     * are FileMessage instances.
     */
    public static final class ShareParams {
        public String fileName;
        public IMContact contact;
        public long startOffset;
        public long endOffset;
        public long duration;
        public String sharedId;
        public String fileUrl;
        public String mimeType;
        public long snapId;
        public String text;
    }


    /**
     * Asks for confirmation, then flips the ignore state through togglePermitDeny; cancelling does
     * nothing.
     */
    public static void confirmToggleIgnore(final Activity activity, final IMContact contact) {
        showConfirmDialog(activity, contact, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                togglePermitDeny(activity, contact);
            }
        });
    }

    public static boolean checkContactAllowed(IMContact contact, final Context context) {
        // Conference contacts are cast to ChatParticipant. An unavailable conference shows a toast
        // and returns false; any other contact returns true.
        if (contact.isConference() && !((ChatParticipant) contact).isAvailable()) {
            AppUtils.showToast(context, R.string.conference_unavailable, false);
            return false;
        }
        return true;
    }

    public static void showDeleteDialog(final ru.pelraro.instantmessanger.ui.base.DialogHost host, final IMContact contact) {
        host.showDialog(new AppDialog.Builder(host.getHostActivity()).setTitle(contact.isConference() ? R.string.delete_conference_title : R.string.delete_contact_title).setNegativeButton(R.string.action_cancel, null).setPositiveButton(R.string.action_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ICQProfile profile = contact.getProfile();
                // A temporary contact is deleted only when the profile's own contact exists and is
                // itself not temporary. Otherwise a toast is shown and no request is made.
                if (contact.isTemporary()) {
                    IMContact ownerContact = profile.findContact(profile.getOwnId());
                    if (ownerContact == null || ownerContact.isTemporary()) {
                        AppUtils.showToast(App.getInstance().currentActivity, R.string.delete_contact_rejected, false);
                        return;
                    }
                }
                // The progress stays visible until DeleteContactCallback hides it, which it does
                // in every outcome.
                host.showProgress();
                ICQProfile.deleteContact(contact, new DeleteContactCallback(contact, host));
            }
        }).create());
    }

    public static void requestAuthorizationAndUpdate(final ChatScreen host, final IMContact contact) {
        // host must be a BaseFragment; if it has no host activity, nothing happens.
        final ContactHostActivity activity = ((BaseFragment) host).hostActivity;
        if (activity != null) {
            requestAuthorization(activity, contact, new DatabaseGuard.GuardedRunnable() {
                @Override
                public void runGuarded() {
                    host.update();
                }
            });
        }
    }

    public static void requestAuthorization(ContactHostActivity activity, IMContact contact, Runnable onSent) {
        ICQProfile profile = contact.getProfile();
        // When network actions are disabled, only a toast is shown and onSent never runs.
        if (!profile.getUiConfig().enableNetworkActions) {
            AppUtils.showToast(activity, R.string.network_actions_disabled, false);
        } else {
            profile.requestAuthorization(contact, onSent);
        }
    }

    public static IMMessage sendSticker(IMContact contact, String urlString, Runnable onSent) {
        contact.getProfile();
        // If createMessage yields null, sendAndNotify still runs onSent and null is returned.
        IMMessage message = ICQProfile.createMessage(contact, MessageType.STICKER, urlString);
        sendAndNotify(message, onSent);
        return message;
    }

    public static void showContactMenu(final Context context, final IMContact contact, ContactDialogs.Listener listener) {
        // The menu's delete action goes through deleteContact, not through the
        // ICQProfile.deleteContact request that showDeleteDialog makes.
        ContactDialogs.create(contact, listener).show(context, new ContactDialogs.Actions() {
            @Override
            public void onDelete() {
                deleteContact(contact);
            }
        });
    }

    public static void startCallIfAllowed(Context context, IMContact contact, boolean isVideo, InitSource initSource) {
        if (context != null && contact != null) {
            startCall(context, contact, isVideo, initSource);
        }
    }

    public static void showConfirmDialog(Activity activity, IMContact contact, DialogInterface.OnClickListener listener) {
        new AppDialog.Builder(activity).setTitle(contact.isConference() ? R.string.ignore_conference_title : R.string.ignore_contact_title).setNegativeButton(R.string.action_cancel, null).setPositiveButton(R.string.action_yes, listener).show();
    }

    public static void openConference(ChatParticipant chatParticipant, Context context) {
        FragmentNavigator fragmentNavigator = AppComponents.navigator;
        // Context must be an android.support.v4.app.FragmentActivity, or the cast throws.
        android.support.v4.app.FragmentActivity fragmentActivity = (android.support.v4.app.FragmentActivity) context;
        ConferenceFragment.Builder builder = ConferenceFragment.builder();
        String conferenceId = chatParticipant.getContactId();
        // The conference is identified only by this argument; the builder is used only for its
        // argument bundle.
        builder.args.putString("conferenceId", conferenceId);
        ConferenceFragment fragment = new ConferenceFragment();
        fragment.setArguments(builder.args);
        fragmentNavigator.show(fragmentActivity, fragment, true, true);
    }

    public static boolean shareContent(ShareParams params) {
        // The ignored warning is shown from the current activity, or from the application context
        // when there is none, and sharing still continues.
        if (params.contact.isIgnored()) {
            Context context = App.getInstance().currentActivity;
            if (context == null) {
                context = App.getInstance();
            }
            AppUtils.showToast(context, R.string.contact_is_ignored, true);
        }
        // The shared file id becomes a full link that is sent as text, so createTextMessages
        // decides whether any resulting message is a FileMessage.
        String fileUrl = FileLinks.Style.IcqFileMailRuStyleSsl.buildUrl(params.fileUrl);
        if (!TextUtils.isEmpty(params.text)) {
            fileUrl = fileUrl + '\n' + params.text;
        }
        params.contact.getProfile();
        List<IMMessage> messages = ICQProfile.createTextMessages(params.contact, fileUrl);
        if (messages.isEmpty()) {
            return false;
        }
        // Each message goes into the pending store and is sent with no callback. Only the first
        // message is marked sent, and the outgoing sound plays once.
        for (IMMessage message : messages) {
            if (message instanceof FileMessage) {
                FileMessage fileMessage = (FileMessage) message;
                fileMessage.setSharedId(params.sharedId);
                fileMessage.setFileName(params.fileName);
                fileMessage.setSnapId(params.snapId);
                fileMessage.setStartOffset(params.startOffset);
                fileMessage.setDuration(params.duration);
                fileMessage.setEndOffset(params.endOffset);
                fileMessage.setMimeType(params.mimeType);
            }
            PendingMessages.getInstance(App.getInstance()).add(message);
            AppComponents.messageSender.send(message, (Callback<IMMessage>) null);
        }
        markSent(messages.get(0));
        App.getSoundManager().play(SoundType.OUTGOING);
        return true;
    }

    public static void saveMessage(IMMessage item) {
        MessageHistory.getInstance(App.getInstance()).store(item);
    }

    public static boolean togglePermitDeny(Context context, IMContact contact) {
        // Must be called on the UI thread.
        DatabaseGuard.assertUiThread();
        ICQContact icqContact = (ICQContact) contact;
        boolean becomesIgnored = !icqContact.isIgnored();
        ICQProfile profile = contact.getProfile();
        // ignore is the target state, the opposite of the current one.
        boolean ignore = !icqContact.isIgnored();
        boolean isAllowedContact;
        if (icqContact.isIgnored() != ignore) {
            IcqStatusMapper statusMapper = profile.statusMapper;
            // Without a connection, nothing is sent and the failure is reported by the toast at
            // the end.
            if (!statusMapper.connection.isConnected()) {
                isAllowedContact = false;
            } else {
                // One of these ids is set, depending on direction: ignoreId when ignoring,
                // unignoreId when unignoring.
                String ignoreId = ignore && !icqContact.isIgnored() ? icqContact.getContactId() : null;
                String unignoreId = !ignore && icqContact.isIgnored() ? icqContact.getContactId() : null;
                SetPermitDenyRequest request = new SetPermitDenyRequest(ignoreId, unignoreId);
                // PermitDenyCallback gets the target state and the contact to apply the server's
                // answer. Here, true means only that the request was dispatched.
                statusMapper.connection.execute(request, new IcqStatusMapper.PermitDenyCallback(statusMapper, ignore, icqContact));
                isAllowedContact = true;
            }
        } else {
            isAllowedContact = true;
        }
        if (isAllowedContact) {
            // Notifications for a newly ignored contact are cleared at once, without waiting for
            // the request result.
            if (becomesIgnored) {
                AppComponents.notifications.notifications.clear(contact.getContactId());
            }
            return true;
        }
        AppUtils.showToast(context, R.string.ignore_toggle_failed, false);
        return false;
    }

    /**
     * Null or empty text is refused. When pending actions are disabled, the profile is switched to
     * Online and the flag is read again. That status change remains even when the result is false.
     */
    private static boolean canSendText(ICQProfile profile, String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        if (profile.getUiConfig().enablePendingActions) {
            return true;
        }
        // Going online may enable pending actions
        profile.setStatus(IcqStatus.Online);
        if (profile.getUiConfig().enablePendingActions) {
            return true;
        }
        return false;
    }

    public static boolean sendMessageChecked(IMMessage message, Runnable onSent) {
        if (!canSendText(message.getContact().getProfile(), message.getContent())) {
            return false;
        }
        sendAndNotify(message, onSent);
        return true;
    }

    /**
     * A null message is not sent, but onSent still runs. Otherwise the message is stored in
     * history first and then sent, and onSent runs from the sender's result callback.
     */
    private static void sendAndNotify(IMMessage message, final Runnable onSent) {
        if (message == null) {
            if (onSent != null) {
                onSent.run();
            }
            return;
        }
        if (message.getContact().isIgnored()) {
            Context context = App.getInstance().currentActivity;
            if (context == null) {
                context = App.getInstance();
            }
            AppUtils.showToast(context, R.string.contact_is_ignored, true);
        }
        saveMessage(message);
        sendOutgoingMessage(message, new Callback<IMMessage>() {
            @Override
            public void onResult(IMMessage result) {
                if (onSent != null) {
                    onSent.run();
                }
            }
        });
    }

    public static void sendOutgoingMessage(IMMessage message, Callback<IMMessage> onSent) {
        // Makes the contact's chat visible before sending. The sound plays once the send is
        // started, not when it completes.
        AppComponents.chatList.setVisible(message.getContact(), true);
        AppComponents.messageSender.send(message, onSent);
        App.getSoundManager().play(SoundType.OUTGOING);
    }

    public static boolean startCall(final Context context, IMContact contact, boolean isVideo, InitSource initSource) {
        DatabaseGuard.assertUiThread();
        // This contact id skips the checks below
        if (!contact.getContactId().equalsIgnoreCase("@maskarad")) {
            VoipCall call = App.getVoip().getCall();
            // A connected call with peers blocks new calls. If its first peer is this contact, the
            // call screen opens and true is returned; otherwise a toast explains and false is
            // returned.
            if (call != null && call.wasConnected() && !call.getPeers().isEmpty()) {
                if (contact.equals(call.getPeers().get(0))) {
                    VoipUi.openCall();
                    return true;
                }
                AppUtils.showToast(context, R.string.voip_another_call, false);
                return false;
            }
            // The remaining checks run in order, and the first one that fails shows its message
            // and returns false: network, ignored contact, phone not idle, then calling one's own
            // id.
            if (!AppUtils.isNetworkUsable(contact.getProfile())) {
                Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
                return false;
            }
            if (contact.isIgnored()) {
                AppUtils.showToast(context, R.string.contact_is_ignored, true);
                return false;
            }
            if (!App.getPhoneStateReceiver().isIdle()) {
                AppUtils.showToast(context, R.string.voip_phone_busy, true);
                return false;
            }
            if (contact.getContactId().equalsIgnoreCase(contact.getProfile().getOwnId())) {
                AppUtils.showToast(context, R.string.voip_call_self, true);
                return false;
            }
        }
        return App.getVoip().startCall(context, contact, isVideo, initSource);
    }

    /**
     * Badge radii scale with the text size. At 14 px the outer radius is (int) 18.2 = 18 and the
     * inner (int) 2.33 = 2. An alias is returned without a badge. The plain name is returned when
     * the contact has no badge and no logo is requested.
     */
    public static CharSequence getDisplayName(IMContact contact, TextView tv, boolean isShowNameLogo) {
        float eSize = tv.getTextSize();
        int eOuterRadius = (int) (eSize * 1.3);
        int eInnerRadius = (int) (eSize / 6.0f);
        if (contact.hasAlias()) {
            return contact.getAlias();
        }
        String name = contact.getName();
        if (!contact.hasBadge() && !isShowNameLogo) {
            return name;
        }
        return BadgeText.withBadge(eOuterRadius, eInnerRadius, eInnerRadius, name, BadgeText.getBadge(contact.getBadgeType(), isShowNameLogo));
    }

    public static boolean sendTextToContact(IMContact contact, String content, SharingCallback popupCallback) {
        boolean isSent = false;
        if (canSendText(contact.getProfile(), content)) {
            // Content handled as a debug command is not sent, yet the method still returns true.
            // Normal text is trimmed before sending.
            if (!DebugUtils.handleDebugCommand(contact, content, popupCallback)) {
                sendToContacts(contact, content.trim());
            }
            isSent = true;
        }
        return isSent;
    }

    public static boolean sendToContacts(IMContact selectedContact, String content) {
        if (selectedContact.isIgnored()) {
            Context context = App.getInstance().currentActivity;
            if (context == null) {
                context = App.getInstance();
            }
            AppUtils.showToast(context, R.string.contact_is_ignored, true);
        }
        // Content is split into chunks. Each chunk's messages are queued and sent, and its first
        // message is marked sent. If a chunk yields no messages, false is returned at once:
        // earlier chunks are already sent and the sound is skipped.
        for (String sentence : ICQProfile.splitText(content)) {
            selectedContact.getProfile();
            List<IMMessage> messages = ICQProfile.createTextMessages(selectedContact, sentence);
            if (messages.isEmpty()) {
                return false;
            }
            AppComponents.chatList.setVisible(selectedContact, true);
            for (IMMessage message : messages) {
                PendingMessages.getInstance(App.getInstance()).add(message);
                AppComponents.messageSender.send(message, (Callback<IMMessage>) null);
            }
            markSent(messages.get(0));
        }
        App.getSoundManager().play(SoundType.OUTGOING);
        return true;
    }

    private static void markSent(IMMessage im) {
        MessageHistory.getInstance(App.getInstance()).markSent(im);
    }

    public static String formatQuantityText(int count) {
        // count serves as both the plural selector and the format argument.
        return App.getInstance().getResources().getQuantityString(R.plurals.contact_count, count, count);
    }

    public static boolean startSnapCall(Context context) {
        // Starts only when no call exists. Any exception from the temporary contact lookup or from
        // startCall yields false.
        if (App.getVoip().getCall() == null) {
            try {
                return startCall(context, Voip.getTempContactForSnapSession(), true, InitSource.Gallery);
            } catch (Exception e) {
                // A failed start counts as not started
            }
        }
        return false;
    }

    public static void deleteContact(IMContact contact) {
        // Must be called on the UI thread. The chat is removed through the message sender only.
        DatabaseGuard.assertUiThread();
        AppComponents.messageSender.removeChat(contact);
    }

    public static boolean isContactMuted(IMContact contact) {
        // Do Not Disturb mutes every contact, whatever its own setting.
        return contact.isMuted() || DoNotDisturb.isEnabled();
    }

    public static void resetSuggestedContacts() {
        // Clears the shown flag, then drops the pool under suggestionsLock, so code holding that
        // lock sees either the old pool or null.
        App.getPreferences().setSuggestedContactsShown(false);
        AppState appState = App.getAppState();
        synchronized (appState.suggestionsLock) {
            appState.suggestedContacts = null;
        }
        Logger.debug("Suggested contacts pool was reset");
    }
}
