/*
 * Registers a profile with one contact and one incoming text message in the app-wide stores, then
 * opens PopupReplyActivity for that contact. The popup shows the message as a pager page. When
 * send is tapped with an empty field, it starts ChatActivity for the same contact with
 * open_gallery set and finishes itself.
 */
package ru.pelraro.instantmessanger.flat.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import ru.pelraro.components.AppComponents;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.instantmessanger.contacts.ICQContact;
import ru.pelraro.instantmessanger.icq.ICQProfile;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class PopupReplyActivityTest {
    @Test
    public void anEmptyReplyOpensTheFullChatAndClosesThePopup() {
        ICQProfile profile = new ICQProfile("100", "me");
        ICQContact contact = new ICQContact(profile, "123");
        // An empty draft leaves the reply field blank, so the send tap is an empty send.
        contact.getData().draft = "";
        profile.addContact(contact);
        // The profile is registered so the activity can find contact 123 by id.
        AppComponents.profiles.updateProfile(profile);
        AppComponents.messageStore.add(new IMMessage(contact, MessageType.TEXT, true, "hello", 1));

        PopupReplyActivity popup = Robolectric.buildActivity(PopupReplyActivity.class,
                new Intent().putExtra("contact_id", "123")).setup().get();
        // The pager is found by position, as the second child of the content frame.
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager)
                ((android.view.ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(1);
        assertEquals(1, pager.getAdapter().getCount()); // the incoming message, a page above the panel
        popup.input.sendButton.performClick();

        Intent chat = Shadows.shadowOf(popup).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("123", chat.getStringExtra("contact_id"));
        // The chat is asked to open with the gallery showing.
        assertTrue(chat.getBooleanExtra("open_gallery", false));
        assertTrue(popup.isFinishing());
    }
}
