/*
 * Covers ContactUtils' database helpers and small lookups with App as the Robolectric application.
 * It checks moving contacts between profiles, that the batch of session tasks on the database
 * thread survives a throwing task, phone number grouping, domain stripping, contact ordering and
 * the resource tables. Rows go through the App-wide DAO session, and the task test blocks the
 * shared database thread with latches to control when work runs.
 */
package ru.pelraro.instantmessanger.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import de.greenrobot.dao.DaoException;

import ru.pelraro.dao.DaoSession;
import ru.pelraro.dao.IcqContactData;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.dao.DaoSessionProvider;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.util.concurrency.ThreadPool;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ContactUtilsTest {

    @Test
    public void movingContactsSkipsThoseTheTargetHas() {
        DaoSession session = DaoSessionProvider.Holder.getSession();
        ICQProfile from = new ICQProfile("a", "a");
        ICQProfile to = new ICQProfile("b", "b");
        // Profile a holds x and y and profile b holds y. The move carries x over and leaves a's y
        // behind, since b already has it, so a keeps one row and b ends with two.
        session.icqContactDataDao.insert(new IcqContactData(null, "a", "x", null, null, 0, 0, 0, 0, 0, 0, null));
        session.icqContactDataDao.insert(new IcqContactData(null, "a", "y", null, null, 0, 0, 0, 0, 0, 0, null));
        session.icqContactDataDao.insert(new IcqContactData(null, "b", "y", null, null, 0, 0, 0, 0, 0, 0, null));
        ContactUtils.moveContactsToProfile(session, from, to);
        // Clearing the session makes the queries below read stored rows rather than cached
        // entities.
        session.clear();
        List<IcqContactData> left = session.icqContactDataDao.queryBuilder()
                .where(ru.pelraro.dao.IcqContactDataDao.Properties.ProfileId.eq("a")).list();
        assertEquals(1, left.size());
        assertEquals("y", left.get(0).contactId);
        assertEquals(2, session.icqContactDataDao.queryBuilder()
                .where(ru.pelraro.dao.IcqContactDataDao.Properties.ProfileId.eq("b")).list().size());
    }

    @Test
    public void aTaskThatThrowsLeavesTheRestOfItsBatchToRun() throws Exception {
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch hold = new CountDownLatch(1);
        // keeps the database thread busy so both tasks below land in one batch
        ThreadPool.getInstance().getDatabaseTasksThread().execute(new Runnable() {
            @Override
            public void run() {
                started.countDown();
                try {
                    hold.await();
                } catch (InterruptedException ignored) {
                }
            }
        });
        // Waits until the blocking task runs, so both posts below queue behind it and join one
        // batch.
        started.await(10, TimeUnit.SECONDS);
        final CountDownLatch ran = new CountDownLatch(1);
        // The first task throws DaoException; the test passes only if the second task in the same
        // batch still runs.
        ContactUtils.postTask(new ContactUtils.SessionTask() {
            @Override
            public void invoke(DaoSession session) {
                throw new DaoException("Entity is detached from DAO context");
            }
        });
        ContactUtils.postTask(new ContactUtils.SessionTask() {
            @Override
            public void invoke(DaoSession session) {
                ran.countDown();
            }
        });
        // Releasing the blocker lets the batch run.
        hold.countDown();
        assertTrue(ran.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void stringHelpersOrderingAndResourceTables() {
        // Seven digits are grouped 3-2-2 and eight are grouped 3-3-2, while four digits are
        // returned unchanged.
        assertEquals("123 45 67", ContactUtils.formatPhoneNumber("1234567"));
        assertEquals("123 456 78", ContactUtils.formatPhoneNumber("12345678"));
        assertEquals("1234", ContactUtils.formatPhoneNumber("1234"));
        // Drops everything from the @ onward, but a string that starts with @ is returned whole.
        assertEquals("user", ContactUtils.stripDomain("user@host"));
        assertEquals("@host", ContactUtils.stripDomain("@host"));

        assertTrue(ContactComparator.compareContacts("Anna", "1", "Bob", "+7") < 0);
        // A name starting with a digit sorts after a name starting with a letter, and the result
        // is exactly 1.
        assertEquals(1, ContactComparator.compareContacts("1x", "1", "Anna", "2"));

        // A null network maps to the ICQ profile type.
        assertEquals(ProtocolType.ICQ, ContactResources.networkToProfileType.get(null));
        assertEquals(0x7f0201c7, ContactResources.iconPairs.get(0x7f0201c6));
    }
}
