/*
 * Calls PopupSendMessageService.onHandleIntent directly on a service built by Robolectric, once
 * with the profile offline and once signed in to a loopback server. An intent without contact_id
 * stores nothing. Offline, the reply is written to message history as FAILED and keeps
 * popup_req_id. Online, it enters the contact's chat session history, gets a history id once the
 * server has it, and keeps the same request id.
 */
package ru.pelraro.instantmessanger.flat.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cyrevia.mobile.controller.history.MessageHistory;
import com.cyrevia.mobile.controller.message.MessageSender;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import loopback.MessengerServer;
import ru.pelraro.components.AppComponents;
import ru.pelraro.instantmessanger.DeliveryStatus;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.instantmessanger.icq.IcqStatus;
import ru.pelraro.jproto.wim.dto.request.WimRequest;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.util.ContactActionsTest;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class PopupSendMessageServiceTest {
    @Test
    public void anOfflineReplyIsStoredAsFailedWithItsRequestId() {
        ICQProfile profile = new ICQProfile("100", "me");
        AppComponents.profiles.updateProfile(profile);
        PopupSendMessageService service = Robolectric.buildService(PopupSendMessageService.class).create().get();
        // Message history is shared across tests, so counts are compared with the size taken
        // before.
        int before = MessageHistory.getInstance(null).getStored().size();

        // No contact_id means nothing is stored.
        service.onHandleIntent(new Intent().putExtra("chat_message", "hi"));
        assertEquals(before, MessageHistory.getInstance(null).getStored().size());

        service.onHandleIntent(new Intent().putExtra("contact_id", "123").putExtra("chat_message", "hi")
                .putExtra("popup_req_id", 42L));
        List<IMMessage> stored = MessageHistory.getInstance(null).getStored();
        // The newest stored message is the last in the list.
        IMMessage message = stored.get(stored.size() - 1);
        assertEquals("hi", message.getContent());
        assertEquals(42L, message.getReqId());
        assertEquals(DeliveryStatus.FAILED, message.getDeliveryStatus());
        assertEquals("123", message.getContact().getContactId());
    }

    @Test
    public void anOnlineReplyReachesTheServerWithItsRequestId() throws Exception {
        MessengerServer server = MessengerServer.start(WimRequest.defaultSessionKey, 0);
        try {
            server.addAccount("100", "tok100", "key100", "+7100", "Ann");
            ICQProfile profile = new ICQProfile("100", "me");
            AppComponents.profiles.updateProfile(profile);
            ContactActionsTest.startSession(profile);
            // The profile must be Online; the offline test shows that otherwise the reply is
            // stored as failed.
            profile.setStatus(IcqStatus.Online);
            PopupSendMessageService service = Robolectric.buildService(PopupSendMessageService.class).create().get();

            service.onHandleIntent(new Intent().putExtra("contact_id", "123").putExtra("chat_message", "hi")
                    .putExtra("popup_req_id", 42L));
            List<IMMessage> sent = ((MessageSender.History) AppComponents.messageSender.getChatSession(profile.findContact("123")).getHistory()).getMessages();
            assertEquals(1, sent.size());
            // The history id is filled in asynchronously, so this polls up to 100 times 50 ms,
            // about 5 s.
            for (int i = 0; i < 100 && sent.get(0).getHistoryId() == 0; i++) {
                Thread.sleep(50);
            }
            assertTrue(sent.get(0).getHistoryId() > 0);
            assertEquals(42L, sent.get(0).getReqId());
            assertNotEquals(DeliveryStatus.FAILED, sent.get(0).getDeliveryStatus());
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running.
            server.stop();
        }
    }
}
