/*
 * Tests IMMessage on a contact of a profile that exists only in memory. It covers flag parsing,
 * delivery status derived from the contact's read and delivered ids, writing a changed history id
 * to storage with one history change, and reading sticker references from message text.
 */
package ru.pelraro.instantmessanger;

import com.cyrevia.mobile.controller.message.MessageSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.pelraro.components.AppComponents;
import ru.pelraro.instantmessanger.contacts.ICQContact;
import ru.pelraro.instantmessanger.dao.DaoSessionProvider;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.instantmessanger.messages.MessageRepository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The message model on the message sender App wires. */
@RunWith(RobolectricTestRunner.class)
public class IMMessageTest {
    @Test
    public void flagsGiveDirectionGroupingAndStatus() {
        ICQContact contact = new ICQContact(new ICQProfile("100", "me"), "123");
        IMMessage msg = new IMMessage(contact, MessageType.TEXT, false, "hi", 1000L, 0L);
        // The five-argument constructor here is given 0L as its last value, and getReqId returns
        // 0.
        assertEquals(0, msg.getReqId());
        // Flags 33 make the message incoming and the FIRST of its group.
        msg.parseFlags(33);
        assertTrue(msg.isIncoming());
        assertEquals(IMMessage.GroupingType.FIRST, msg.getGroupingType());
        msg.setHistoryId(50);
        // With historyId 50, readId 49 is below it and deliveredId 60 is at or above it, so the
        // status is DELIVERED; once readId reaches 50 it becomes READ.
        contact.getData().readId = 49;
        contact.getData().deliveredId = 60;
        assertEquals(DeliveryStatus.DELIVERED, msg.getDeliveryStatus());
        contact.getData().readId = 50;
        assertEquals(DeliveryStatus.READ, msg.getDeliveryStatus());
    }

    @Test
    public void updateInStorageWritesTheRowAndUpdatesTheHistoryOnce() {
        ICQContact contact = new ICQContact(new ICQProfile("100", "me"), "123");
        IMMessage msg = new IMMessage(contact, MessageType.TEXT, false, "hi", 1000L);
        // The insert gives the message the id that load uses below.
        assertTrue(MessageRepository.insertMessage(msg) > 0);
        MessageSender.History history = (MessageSender.History) AppComponents.messageSender.getChatSession(contact).getHistory();
        history.addMessage(msg);
        // The count is taken after addMessage, so only the change from updateInStorage is
        // measured.
        int changes = history.changes;
        msg.setHistoryId(77);
        msg.updateInStorage();
        // Clearing the session makes load read the stored row rather than return a cached entity.
        DaoSessionProvider.Holder.getSession().clear();
        assertEquals(77, DaoSessionProvider.Holder.getSession().messageDataDao.load(msg.getId()).historyId);
        assertEquals(changes + 1, history.changes);
    }

    @Test
    public void stickerReferenceIsReadFromTheMessage() {
        ICQContact contact = new ICQContact(new ICQProfile("100", "me"), "123");
        // Pack 3 and sticker 17 give ext:3:sticker:17.
        String ext = StickerDescription.toExtString(3, 17);
        assertEquals("ext:3:sticker:17", ext);
        // Upper-casing the text shows that parsing ignores case; a non-numeric pack id gives null.
        StickerDescription sticker = StickerDescription.fromMessage(new IMMessage(contact, MessageType.TEXT, false, ext.toUpperCase(), 1L));
        assertEquals(3, sticker.packId);
        assertEquals(17, sticker.stickerId);
        assertNull(StickerDescription.fromMessage(new IMMessage(contact, MessageType.TEXT, false, "ext:x:sticker:1", 1L)));
    }
}
