package ru.pelraro.instantmessanger.flat.chat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.cyrevia.mobile.controller.history.MessageHistory;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.pelraro.components.AppComponents;
import ru.pelraro.instantmessanger.DeliveryStatus;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.instantmessanger.App;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class PopupSendMessageServiceTest {
    @Test
    public void anOfflineReplyIsStoredAsFailedWithItsRequestId() {
        ICQProfile profile = new ICQProfile("100", "me");
        AppComponents.profiles.addProfile(profile);
        PopupSendMessageService service = Robolectric.buildService(PopupSendMessageService.class).create().get();
        int before = MessageHistory.getInstance(null).getStored().size();

        service.onHandleIntent(new Intent().putExtra("chat_message", "hi"));
        assertEquals(before, MessageHistory.getInstance(null).getStored().size());

        service.onHandleIntent(new Intent().putExtra("contact_id", "123").putExtra("chat_message", "hi")
                .putExtra("popup_req_id", 42L));
        List<IMMessage> stored = MessageHistory.getInstance(null).getStored();
        IMMessage message = stored.get(stored.size() - 1);
        assertEquals("hi", message.getContent());
        assertEquals(42L, message.getReqId());
        assertEquals(DeliveryStatus.FAILED, message.getDeliveryStatus());
        assertEquals("123", message.getContact().getContactId());
    }
}
