/*
 * Exercises per-contact actions, several of them against a loopback messenger server. Covered are
 * plural labels, display names with badge and alias, muting through do-not-disturb, ignore
 * toggling, sending text and stickers, opening a conference screen, starting and refusing calls,
 * and the delete confirmation dialog. Each networked test starts a server, registers account 100
 * with its token and key, signs the profile in with startSession, and stops the server in finally,
 * so it is stopped even when an assertion fails. Server effects land on other threads, so the
 * results are polled with short sleeps up to a fixed bound instead of being read at once.
 */
package ru.pelraro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.cyrevia.mobile.client.chat.ChatFlag;
import com.cyrevia.mobile.client.conference.ConferenceFragment;
import com.cyrevia.mobile.client.gallery.GalleryScreenTest;
import com.cyrevia.mobile.controller.message.MessageSender;

import loopback.MessengerServer;
import ru.pelraro.components.AppComponents;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.contacts.ChatParticipant;
import ru.pelraro.instantmessanger.contacts.ICQContact;
import ru.pelraro.instantmessanger.icq.BadgeText;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.jproto.wim.Capabilities;
import ru.pelraro.jproto.wim.WimConnection;
import ru.pelraro.instantmessanger.ui.base.DialogHost;
import ru.pelraro.jproto.wim.dto.request.FetchEventsRequest;
import ru.pelraro.jproto.wim.dto.request.GetPermitDenyRequest;
import ru.pelraro.jproto.wim.dto.request.RemoveBuddyRequest;
import ru.pelraro.jproto.wim.dto.request.StartSessionRequest;
import ru.pelraro.jproto.wim.dto.request.WimRequest;
import ru.pelraro.jproto.wim.dto.response.events.Event;
import ru.pelraro.statistics.params.InitSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ContactActionsTest {
    @Test
    public void quantityTextPicksThePluralForm() {
        // One takes the singular form; five takes the plural.
        assertEquals("1 contact", ContactActions.formatQuantityText(1));
        assertEquals("5 contacts", ContactActions.formatQuantityText(5));
    }

    @Test
    public void displayNameMuteAndSuggestionReset() {
        ICQContact bob = new ICQProfile("100", "u@x").getIcqContact("200", "Bob", true);
        TextView view = new TextView(App.getInstance());
        assertEquals("Bob", ContactActions.getDisplayName(bob, view, false));
        bob.badgeType = BadgeText.BADGE_OFFICIAL;
        assertEquals("Bob \u25CF", ContactActions.getDisplayName(bob, view, false).toString());
        // An alias wins over the name, and with the alias the badge mark is no longer appended
        // even though badgeType is still set.
        bob.getData().alias = "Bobby";
        assertEquals("Bobby", ContactActions.getDisplayName(bob, view, false));
        assertFalse(ContactActions.isContactMuted(bob));
        // The global do_not_disturb preference mutes every contact. commit writes synchronously,
        // so the next read sees it.
        App.getPreferences().edit().putBoolean("do_not_disturb", true).commit();
        assertTrue(ContactActions.isContactMuted(bob));
        // resetSuggestedContacts must drop the cached list and clear the shown flag. The default
        // of true in getBoolean ensures a false can only come from the written value.
        App.getPreferences().setSuggestedContactsShown(true);
        App.getAppState().suggestedContacts = Collections.singletonList(bob);
        ContactActions.resetSuggestedContacts();
        assertNull(App.getAppState().suggestedContacts);
        assertFalse(App.getPreferences().getBoolean("suggested_contacts_shown", true));
    }

    @Test
    public void ignoreThenUnignoreGoesThroughTheServerAndNeedsASession() throws Exception {
        MessengerServer server = MessengerServer.start(WimRequest.defaultSessionKey, 0);
        try {
            server.addAccount("100", "tok100", "key100", "+7100", "Ann");
            ICQProfile profile = new ICQProfile("100", "u@x");
            ICQContact bob = profile.getIcqContact("200", "Bob", true);
            // With no session the toggle is refused and returns false.
            assertFalse(ContactActions.togglePermitDeny(App.getInstance(), bob));
            WimConnection c = startSession(profile);
            // The first pass ignores Bob and the second un-ignores him. The toggle returns true
            // once the request is under way, but the local flag changes later, so it is polled for
            // up to 100 x 50 ms = 5 s. The server's permit/deny list is then checked as well.
            for (boolean ignored : new boolean[]{true, false}) {
                assertTrue(ContactActions.togglePermitDeny(App.getInstance(), bob));
                for (int i = 0; i < 100 && bob.isIgnored() != ignored; i++) {
                    Thread.sleep(50);
                }
                assertEquals(ignored, bob.isIgnored());
                assertEquals(ignored, c.execute(new GetPermitDenyRequest()).ignores.contains("200"));
            }
        } finally {
            server.stop();
        }
    }

    /** Signs the profile's connection in on the loopback server (token tok<id>, key key<id>); other test classes use it too. */
    public static WimConnection startSession(ICQProfile profile) throws java.io.IOException {
        // The connection lives on the profile's status mapper. Token and key are set before the
        // request, and they match what addAccount registered, for example tok100 and key100 for
        // profile 100.
        WimConnection c = profile.statusMapper.connection;
        c.session.sessionInfo.token = "tok" + profile.getProfileId();
        c.session.sessionInfo.sessionKey = "key" + profile.getProfileId();
        // The event list includes webrtcMsg, which the call test later fetches from the peer. The
        // timestamp is in seconds.
        assertTrue(c.execute(new StartSessionRequest(c.session.sessionInfo.token, "dev1", 1, "pns", Arrays.asList("im", "typing", "webrtcMsg"),
                Collections.<String>emptyList(), new Capabilities(), System.currentTimeMillis() / 1000)).isSuccess());
        return c;
    }

    @Test
    public void sentTextIsStoredAndReachesTheServer() throws Exception {
        MessengerServer server = MessengerServer.start(WimRequest.defaultSessionKey, 0);
        try {
            server.addAccount("100", "tok100", "key100", "+7100", "Ann");
            ICQProfile profile = new ICQProfile("100", "u@x");
            ICQContact bob = profile.getIcqContact("200", "Bob", true);
            startSession(profile);
            // Empty text is refused. Whitespace-only text is also never stored: the history later
            // holds exactly one message. " hi " is stored trimmed to "hi".
            assertFalse(ContactActions.sendTextToContact(bob, "", null));
            ContactActions.sendTextToContact(bob, "   ", null);
            assertTrue(ContactActions.sendTextToContact(bob, " hi ", null));
            List<IMMessage> sent = Collections.emptyList();
            // The first message gets a history id only once the server has accepted it, so the
            // loop waits up to 5 s for that, re-reading the chat history each time.
            for (int i = 0; i < 100 && (sent.isEmpty() || sent.get(0).getHistoryId() == 0); i++) {
                Thread.sleep(50);
                sent = ((MessageSender.History) AppComponents.messageSender.getChatSession(bob).getHistory()).getMessages();
            }
            assertEquals(1, sent.size());
            assertEquals("hi", sent.get(0).getContent());
            assertTrue(sent.get(0).getId() != 0);
            assertTrue(sent.get(0).getHistoryId() > 0);
        } finally {
            server.stop();
        }
    }

    @Test
    public void stickerIsStoredAndReachesTheServer() throws Exception {
        MessengerServer server = MessengerServer.start(WimRequest.defaultSessionKey, 0);
        try {
            server.addAccount("100", "tok100", "key100", "+7100", "Ann");
            ICQProfile profile = new ICQProfile("100", "u@x");
            ICQContact bob = profile.getIcqContact("200", "Bob", true);
            startSession(profile);
            // The latch is released by the callback handed to sendSticker. The returned message
            // must be the very object held in the chat history.
            final CountDownLatch sent = new CountDownLatch(1);
            IMMessage sticker = ContactActions.sendSticker(bob, "ext:1:sticker:2", new Runnable() {
                public void run() {
                    sent.countDown();
                }
            });
            assertTrue(sent.await(5, TimeUnit.SECONDS));
            assertEquals(Collections.singletonList(sticker), ((MessageSender.History) AppComponents.messageSender.getChatSession(bob).getHistory()).getMessages());
            // The history id is assigned after the server replies, so it is polled separately from
            // the callback.
            for (int i = 0; i < 100 && sticker.getHistoryId() == 0; i++) {
                Thread.sleep(50);
            }
            assertTrue(sticker.getHistoryId() > 0);
        } finally {
            server.stop();
        }
    }

    @Test
    public void openConferenceShowsTheChatsOptionsAsABackStep() {
        ICQProfile me = new ICQProfile("100", "u@x");
        AppComponents.profiles.updateProfile(me);
        // An id ending in @chat.agent comes back as a ChatParticipant; the cast depends on that.
        ChatParticipant chat = (ChatParticipant) me.getIcqContact("team@chat.agent", "Team", true);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ContactActions.openConference(chat, activity);
        // executePendingTransactions runs the commit now, so the fragment can be looked up at
        // once.
        activity.getSupportFragmentManager().executePendingTransactions();
        ConferenceFragment shown = (ConferenceFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("team@chat.agent", shown.getArguments().getString("conferenceId"));
        // The fragment sits in android.R.id.content and carries the conference id in its
        // arguments. Its view has one child per ChatFlag value, and opening it adds exactly one
        // back-stack entry.
        assertEquals(ChatFlag.values().length, ((ViewGroup) shown.getView()).getChildCount());
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void callInviteFromTheSignedInProfileReachesThePeer() throws Exception {
        MessengerServer server = MessengerServer.start(WimRequest.defaultSessionKey, 0);
        try {
            server.addAccount("100", "tok100", "key100", "+7100", "Ann");
            server.addAccount("200", "tok200", "key200", "+7200", "Bob");
            ICQProfile ann = new ICQProfile("100", "u@x");
            AppComponents.profiles.updateProfile(ann);
            startSession(ann);
            WimConnection bob = startSession(new ICQProfile("200", "b@x"));
            synchronized (server) {
                // The invite and the decline go out while the server is busy; they reach it in order.
                assertTrue(ContactActions.startCall(App.getInstance(), ann.getIcqContact("200", "Bob", true), true, InitSource.Gallery));
                // The call must exist on the VoIP side before it is dropped, so that the drop
                // follows the invite.
                GalleryScreenTest.await(() -> App.getVoip().getCall() != null);
                App.getVoip().dropAllCalls();
                // The pause gives both outgoing requests time to be sent while the server is still
                // locked.
                Thread.sleep(200);
            }
            List<Event> events = new ArrayList<>();
            // Events are fetched up to 50 times until two have arrived: the video invite, then the
            // second message with video false.
            for (int i = 0; i < 50 && events.size() < 2; i++) {
                events.addAll(bob.execute(new FetchEventsRequest(bob.session.fetchBaseURL, 100)).events);
            }
            assertEquals("webrtcMsg", events.get(0).type);
            assertEquals("100", events.get(0).eventData.get("from").getAsString());
            assertEquals("{\"peer\":\"200\",\"video\":true}", events.get(0).eventData.get("data").getAsString());
            assertEquals("{\"peer\":\"200\",\"video\":false}", events.get(1).eventData.get("data").getAsString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void callIsRefusedWhileThePhoneRingsAndToOneself() {
        ICQProfile ann = new ICQProfile("100", "u@x");
        ICQContact bob = ann.getIcqContact("200", "Bob", true);
        // While the phone rings, startCall refuses and shows a toast whose text must equal that
        // string resource.
        phoneState(android.telephony.TelephonyManager.EXTRA_STATE_RINGING);
        assertFalse(ContactActions.startCall(App.getInstance(), bob, false, InitSource.Gallery));
        assertEquals(App.getInstance().getString(2131362527), ShadowToast.getTextOfLatestToast());
        phoneState(android.telephony.TelephonyManager.EXTRA_STATE_IDLE);
        ICQContact self = ann.getIcqContact("100", "Ann", true);
        // Calling one's own id is refused with a different string, and no call object is left
        // behind. With the phone idle, calling Bob then succeeds even without a server.
        assertFalse(ContactActions.startCall(App.getInstance(), self, false, InitSource.Gallery));
        assertEquals(App.getInstance().getString(2131362539), ShadowToast.getTextOfLatestToast());
        assertNull(App.getVoip().getCall());
        assertTrue(ContactActions.startCall(App.getInstance(), bob, false, InitSource.Gallery));
    }

    /** The system's PHONE_STATE broadcast, as the receiver App registers at its start hears it. */
    private static void phoneState(String state) {
        App.getInstance().sendBroadcast(new android.content.Intent(android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(android.telephony.TelephonyManager.EXTRA_STATE, state));
        // Idling the main looper runs the receiver before the method returns, so startCall sees
        // the new phone state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deleteDialogRemovesTheContactOnTheServer() throws Exception {
        MessengerServer server = MessengerServer.start(WimRequest.defaultSessionKey, 0);
        try {
            server.addAccount("100", "tok100", "key100", "+7100", "Ann");
            // The server holds Bob in Ann's General group, so the removal has an entry to remove.
            server.addBuddy("100", "General", "200");
            ICQProfile profile = new ICQProfile("100", "u@x");
            ICQContact bob = profile.getIcqContact("200", "Bob", true);
            bob.setFlag(ICQContact.FLAG_TEMPORARY, false);
            profile.getIcqContact("100", "Ann", true).setFlag(ICQContact.FLAG_TEMPORARY, false);
            WimConnection c = startSession(profile);
            final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // Arrays let the anonymous host record the dialog and count progress calls: index 0
            // counts shows, index 1 counts hides.
            final AlertDialog[] shown = new AlertDialog[1];
            final int[] progress = new int[2];
            ContactActions.showDeleteDialog(new DialogHost() {
                public Activity getHostActivity() { return activity; }
                public void showDialog(Dialog dialog) { shown[0] = (AlertDialog) dialog; dialog.show(); }
                public void showProgress() { progress[0]++; }
                public void hideProgress() { progress[1]++; }
            }, bob);
            // Confirming starts the removal in the background. The loop idles the main looper so
            // the posted hideProgress can run, waiting up to 5 s.
            shown[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            for (int i = 0; i < 100 && progress[1] == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Progress is shown exactly once and hidden exactly once.
            assertEquals(1, progress[0]);
            assertEquals(1, progress[1]);
            // A second removal fails, which proves the server no longer lists 200.
            assertFalse(c.execute(new RemoveBuddyRequest("200", (byte) 0)).isSuccess());
        } finally {
            server.stop();
        }
    }
}
