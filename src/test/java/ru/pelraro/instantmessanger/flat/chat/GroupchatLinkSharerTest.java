/*
 * Checks that sharing a group chat invite starts a plain text ACTION_SEND for a result with
 * request code 1. The intent is aimed at the package from the chosen SharingItem, and its text
 * embeds the chat name and the chat's stamp.
 */
package ru.pelraro.instantmessanger.flat.chat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import ru.pelraro.instantmessanger.contacts.ChatParticipant;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.instantmessanger.sharing.SharingItem;

@RunWith(RobolectricTestRunner.class)
public class GroupchatLinkSharerTest {
    @Test
    public void sharesTheInviteToThePickedApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChatParticipant chat = new ChatParticipant(new ICQProfile("100", "me"), "team@chat.agent");
        chat.setName("Team");
        // The stamp is the code quoted in the invite text.
        chat.cid.stamp = "abc";
        SharingItem item = new SharingItem();
        // The started intent is limited to this package.
        item.package_name = "x.mail";

        new GroupchatLinkSharer(activity, chat).share(item);

        ShadowActivity.IntentForResult started = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(Intent.ACTION_SEND, started.intent.getAction());
        assertEquals("text/plain", started.intent.getType());
        assertEquals("x.mail", started.intent.getPackage());
        assertEquals("Join the chat \"Team\" with the code abc", started.intent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
