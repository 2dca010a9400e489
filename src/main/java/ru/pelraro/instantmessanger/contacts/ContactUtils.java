/*
 * Contact deletions and other database work go through one queue. deleteContactAsync and postTask
 * add a SessionTask to pendingTasks, then hand the shared flushTask to the database thread, which
 * drains the queue. saveContact takes its own path: it puts the contact in ContactStorage's cache
 * at once and in that storage's pending list, then runs its saveTask on the same thread; clear
 * empties that pending list. moveContactsToProfile works in a session its caller provides, and the
 * rest are pure helpers for id domains and phone formatting.
 */
package ru.pelraro.instantmessanger.contacts;

import android.text.TextUtils;

import com.cyrevia.mobile.controller.storage.ContactStorage;
import com.cyrevia.mobile.controller.storage.ContactStorageProvider;

import de.greenrobot.dao.DaoException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;

import ru.pelraro.dao.ChatInfo;
import ru.pelraro.dao.DaoSession;
import ru.pelraro.dao.IcqContactData;
import ru.pelraro.dao.IcqContactDataDao;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.dao.DaoTask;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.toolkit.Callback;
import ru.pelraro.util.DebugUtils;
import ru.pelraro.util.concurrency.ThreadPool;

/**
 * Helpers for contacts: what a contact's chat supports, the database tasks that save, move and
 * delete contacts, and the formatting of contact ids and phone numbers.
 */
public final class ContactUtils {
    /**
     * Tasks wait here until flushTask drains them on the database thread; the queue allows adding
     * from any thread.
     */
    private static final Queue<SessionTask> pendingTasks = new ConcurrentLinkedQueue<SessionTask>();
    /**
     * One instance is reused every time a flush is scheduled; as a DatabaseTask, its executor is
     * always the database thread.
     */
    private static final DatabaseTask flushTask = new DatabaseTask() {
        @Override
        public final void runInSession(DaoSession session) {
            // Loops until the queue is empty, so tasks added while a batch runs are handled in the
            // same run.
            while (!pendingTasks.isEmpty()) {
                // Copy first, then remove exactly those tasks, so a task added between the two
                // steps stays queued for the next pass.
                final List<SessionTask> toProcess = new ArrayList<SessionTask>(pendingTasks);
                pendingTasks.removeAll(toProcess);
                // A task that throws is reported, and the rest of its batch still runs.
                for (SessionTask task : toProcess) {
                    try {
                        task.invoke(session);
                    } catch (RuntimeException e) {
                        DebugUtils.reportException(e);
                    }
                }
            }
        }
    };

    private ContactUtils() {
    }

    /** Group chats count how many members read a message; a one-to-one chat shows delivery only. */
    public static boolean supportsReadsCount(ICQContact contact) {
        return contact != null && contact.isGroupChat();
    }

    /**
     * Moves the contacts of one profile to another, skipping contacts the target profile already has.
     */
    public static void moveContactsToProfile(DaoSession aSession, ICQProfile aFrom, ICQProfile aTo) {
        // Loads every contact of both profiles.
        final List<IcqContactData> fromList = aSession.icqContactDataDao.queryBuilder().where(IcqContactDataDao.Properties.ProfileId.eq(aFrom.profileData.profileId)).build().list();
        // Each query returns every row for one profile id, so both contact lists are loaded whole.
        final List<IcqContactData> toList = aSession.icqContactDataDao.queryBuilder().where(IcqContactDataDao.Properties.ProfileId.eq(aTo.profileData.profileId)).build().list();
        // toSet holds the target profile's contact ids, so each source contact is checked in
        // constant time.
        final Set<String> toSet = new HashSet<String>();
        for (IcqContactData contactData : toList) {
            toSet.add(contactData.contactId);
        }
        final List<IcqContactData> updateList = new ArrayList<IcqContactData>(fromList.size());
        // A contact whose id the target profile already has keeps its old profile id and is not
        // written.
        for (IcqContactData contactData : fromList) {
            // Example: the source has A and B and the target has B. Only A gets the target profile
            // id and is written; B stays under the source.
            if (!toSet.contains(contactData.contactId)) {
                // The loaded entity is changed in place before the batch update.
                contactData.profileId = aTo.profileData.profileId;
                updateList.add(contactData);
            }
        }

        // Writes only the contacts that were moved; the list may be empty.
        aSession.icqContactDataDao.updateInTx(updateList);
    }

    /**
     * Returns at once; the deletion runs later on the database thread, together with any other
     * queued tasks, in the order they were added.
     */
    public static void deleteContactAsync(final ICQContact contact) {
        pendingTasks.add(new SessionTask() {
            @Override
            public final void invoke(DaoSession daoSession) {
                if (contact.isConference()) {
                    // A conference contact that is not a ChatParticipant makes this cast throw
                    // ClassCastException, which the flush reports like any other failure.
                    final ChatInfo chatInfo = ((ChatParticipant) contact).cid;
                    // A ChatInfo without a DAO cannot be deleted. The exception ends the task
                    // before the contact data is deleted or observers are told.
                    if (chatInfo.dao == null) {
                        throw new DaoException("Entity is detached from DAO context");
                    }
                    // The chat's details row goes first, then the contact's own row.
                    chatInfo.dao.delete(chatInfo);
                }

                final IcqContactData icqContactData = contact.getData();
                icqContactData.delete();
                // DataSetObservable calls its observers on the calling thread, so here they run on
                // the database thread.
                contact.contactObservable.notifyChanged();
            }
        });
        // Every call schedules a flush; a flush that finds the queue empty does nothing.
        ThreadPool.getInstance().getDatabaseTasksThread().execute(flushTask);
    }

    /** Called once the server has deleted the contact: its rows go on the database thread. */
    public static void onContactDeleted(IMContact contact) {
        // For an IMContact that is not an ICQContact, the cast throws ClassCastException on the
        // caller's thread.
        deleteContactAsync((ICQContact) contact);
    }

    /**
     * Queues any task for the next flush; it runs on the database thread after the tasks queued
     * before it.
     */
    public static void postTask(SessionTask task) {
        pendingTasks.add(task);
        ThreadPool.getInstance().getDatabaseTasksThread().execute(flushTask);
    }

    public static void saveContact(IMContact contact) {
        final ContactStorage aStorage = ContactStorageProvider.getInstance(App.getInstance());
        // Ids with this suffix must belong to conferences. A mismatch is reported and neither
        // cached nor saved.
        if (contact.getContactId().endsWith("@chat.agent")) {
            if (!contact.isConference()) {
                DebugUtils.reportException(new IllegalStateException("try to save conference as non conference"));
                return;
            }
        }
        // The cache is updated before the write is queued, so readers see the contact at once.
        aStorage.contactsController.getCache().put(contact);
        // pendingContacts is guarded by its own monitor, the same one clear() takes.
        synchronized (aStorage.pendingContacts) {
            aStorage.pendingContacts.add(contact);
        }
        // The write itself happens later on the database thread, after this method has returned.
        ThreadPool.getInstance().getDatabaseTasksThread().execute(aStorage.saveTask);
    }

    public static void clear() {
        final ContactStorage aStorage = ContactStorageProvider.getInstance(App.getInstance());
        synchronized (aStorage.pendingContacts) {
            // Drops contacts whose save has not run yet; the cache keeps them.
            aStorage.pendingContacts.clear();
        }
    }

    /**
     * @param aString string to update
     * @return the part before the first '@' if it is not the first character, otherwise the original string
     */
    public static String stripDomain(String aString) {
        // Example: "user@host" gives "user". "@host" stays unchanged, because an '@' at index 0 is
        // not treated as a domain.
        final int i = aString.indexOf('@');
        if (i > 0) {
            return aString.substring(0, i);
        }
        return aString;
    }

    /**
     * Splits an all-digit number of 5 to 9 digits into space-separated groups; other input is returned unchanged.
     */
    public static String formatPhoneNumber(String aNumber) {
        // Null, empty or non-ASCII-digit input is returned as is.
        if (TextUtils.isEmpty(aNumber) || !aNumber.matches("[0-9]+")) {
            // Example: "12-34" or "+12345" is returned as given, since only the digits 0 to 9
            // pass.
            return aNumber;
        }
        int length = aNumber.length();
        final StringBuilder result = new StringBuilder(aNumber);

        // Lengths outside 5 to 9 reach default and come back unchanged, for example "1234" or
        // "1234567890".
        switch (length) {
            case 5:
                // Example: "12345" becomes "12 345".
                result.insert(2, ' ');
                break;
            case 6:
                // Example: "123456" becomes "123 456".
                result.insert(3, ' ');
                break;
            case 7:
                // The second index counts the space already inserted: "1234567" becomes "123 45
                // 67".
                result.insert(3, ' ').insert(6, ' ');
                break;
            case 8:
            case 9:
                // Example: "12345678" becomes "123 456 78", and "123456789" becomes "123 456 789".
                result.insert(3, ' ').insert(7, ' ');
                break;
            default:
                return aNumber;
        }

        return result.toString();
    }

    public static boolean hasDomain(final String aString) {
        // Same rule as stripDomain: the '@' must not be the first character.
        return aString.indexOf('@') > 0;
    }

    /**
     * A non-null string comes back as the same instance.
     */
    public static String nullToEmpty(String input) {
        return input != null ? input : "";
    }

    /**
     * A Callback over a DaoSession; flushTask calls its invoke with the session of the current
     * run.
     */
    public static interface SessionTask extends Callback<DaoSession> {
    }

    /**
     * getExecutor is final, so every subclass runs on the database thread; subclasses supply only
     * runInSession.
     */
    public abstract static class DatabaseTask extends DaoTask {
        @Override
        public final ExecutorService getExecutor() {
            return ThreadPool.getInstance().getDatabaseTasksThread();
        }
    }


}
