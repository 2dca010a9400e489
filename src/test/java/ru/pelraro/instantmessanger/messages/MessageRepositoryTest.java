/*
 * Exercises the message store on a Robolectric database. Three chained messages are inserted, one
 * is deleted and its neighbour relinked, and a person's name is saved. A batch load by history ids
 * is then dispatched, a message is replaced and removed, and deletion from a two-message group is
 * checked. Every step shares one contact and one DAO session, and each later step depends on the
 * rows the earlier ones left.
 */
package ru.pelraro.instantmessanger.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyrevia.mobile.controller.message.MessageDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ru.pelraro.components.AppComponents;
import ru.pelraro.dao.DaoSession;
import ru.pelraro.dao.MessageGroup;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.instantmessanger.contacts.ICQContact;
import ru.pelraro.instantmessanger.dao.DaoSessionProvider;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.util.concurrency.ThreadPool;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class MessageRepositoryTest {

    @Test
    public void storeDeleteRelinkCountAndReloadByHistoryIds() throws Exception {
        // Waiting for an empty task acts as a barrier: get returns only once that task has run on
        // the database executor, bounded by ten seconds.
        ThreadPool.getInstance().getDatabaseTasksThread().submit(() -> { }).get(10, TimeUnit.SECONDS);
        ICQContact contact = new ICQProfile("p1", "p1").getIcqContact("c1", null, true);
        IMMessage[] messages = new IMMessage[3];
        long prev = 0;
        for (int i = 0; i < 3; i++) {
            messages[i] = new IMMessage(contact, MessageType.TEXT, true, "t" + i, 1000 + i);
            // History ids become 10, 20 and 30, and each message points back to the previous one
            // (0, 10, 20), forming the chain the delete step relinks.
            messages[i].setHistoryId(10 * (i + 1));
            messages[i].setPrevHistoryId(prev);
            prev = 10 * (i + 1);
            assertTrue(MessageRepository.insertMessage(messages[i]) > 0);
        }
        // Re-inserting an already stored message returns -1 instead of a new row id.
        assertEquals(-1, MessageRepository.insertMessage(messages[0]));
        assertEquals(3, MessageRepository.getUnreadCount(contact));

        MessageRepository repository = AppComponents.messageRepository;
        repository.deleteMessage(messages[1], null);
        DaoSession session = DaoSessionProvider.Holder.getSession();
        // Clearing the session drops cached entities, so the following loads read the rows as the
        // repository left them.
        session.clear();
        // Deleting keeps the row but clears its content. The next message's previous id moves from
        // 20 to 10, skipping the deleted one, and the unread count drops from 3 to 2.
        assertNull(session.messageDataDao.load(messages[1].getId()).content);
        assertEquals(Long.valueOf(10), session.messageDataDao.load(messages[2].getId()).prevHistoryId);
        assertEquals(2, MessageRepository.getUnreadCount(contact));

        repository.updatePersonName("42", "Ann");
        assertEquals("Ann", repository.getPerson("42").name);

        final List<Long> dispatched = new ArrayList<Long>();
        MessageDispatcher dispatcher = AppComponents.messageBatchProcessor.messageDispatcher;
        dispatcher.defaultTarget = new MessageDispatcher.Target() {
            @Override
            public void onMessage(IMMessage message) {
                dispatched.add(message.getHistoryId());
            }
        };
        final CountDownLatch done = new CountDownLatch(1);
        // The batch asks for ids 10, 20 and 30, but only 10 and 30 reach the dispatcher's default
        // target because 20 was deleted. The completion runnable releases the latch.
        new BatchTask(AppComponents.messageBatchProcessor, contact, Arrays.asList(10L, 20L, 30L), new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        }).run();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(Arrays.asList(10L, 30L), dispatched);

        long rowId = messages[2].getId();
        IMMessage replacement = new IMMessage(contact, MessageType.TEXT, true, "new", 2000);
        // Replacing keeps the original row id and writes the new text into it. The old message
        // still counts as stored, so inserting it again returns -1.
        repository.replaceMessage(messages[2], replacement);
        session.clear();
        assertEquals("new", session.messageDataDao.load(rowId).content);
        assertEquals(-1, MessageRepository.insertMessage(messages[2]));
        repository.removeMessage(replacement);
        assertNull(session.messageDataDao.load(rowId));

        MessageGroup group = new MessageGroup();
        IMMessage[] grouped = new IMMessage[2];
        for (int i = 0; i < 2; i++) {
            grouped[i] = new IMMessage(contact, MessageType.TEXT, true, "g" + i, 3000 + i);
            grouped[i].setGroup(group);
            grouped[i].setGroupingType(i == 0 ? IMMessage.GroupingType.FIRST : IMMessage.GroupingType.LAST);
            assertTrue(MessageRepository.insertMessage(grouped[i]) > 0);
        }
        // The message is reloaded by row id before deleting it from its group. The asserts fix the
        // outcome: the FIRST row loses its content while the LAST row keeps "g1".
        repository.deleteMessageFromGroup(repository.queryMessageById(contact, grouped[1].getId()));
        session.clear();
        assertNull(session.messageDataDao.load(grouped[0].getId()).content);
        assertEquals("g1", session.messageDataDao.load(grouped[1].getId()).content);
    }
}
