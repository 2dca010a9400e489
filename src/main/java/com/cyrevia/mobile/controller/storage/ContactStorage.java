/*
 * Batches contact writes to the database. Callers add contacts to pendingContacts while holding
 * its monitor, and saveTask later runs on the database thread. It takes everything queued so far
 * and writes it in one transaction, so many saves in a short time turn into one write.
 * ContactsController holds the in-memory ContactCache next to this queue.
 */
package com.cyrevia.mobile.controller.storage;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import ru.pelraro.dao.DaoSession;
import ru.pelraro.instantmessanger.contacts.ChatParticipant;
import ru.pelraro.instantmessanger.contacts.ICQContact;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.dao.DaoTask;
import ru.pelraro.util.concurrency.ThreadPool;

/**
 * Writes contacts queued by ContactUtils.saveContact. pendingContacts is guarded by its own
 * monitor; saveTask runs on the database thread and writes every queued contact.
 */
public class ContactStorage {
    public final ContactsController contactsController = new ContactsController();
    /**
     * LinkedHashSet keeps the order in which contacts were queued and keeps only one entry for a
     * contact queued twice before the write, judged by the contacts' own equals.
     */
    public final Set<IMContact> pendingContacts = new LinkedHashSet<IMContact>();
    public final Runnable saveTask = new DaoTask() {
        @Override
        public ExecutorService getExecutor() {
            // All writes go to the pool's database thread, so they never run on the caller's
            // thread.
            return ThreadPool.getInstance().getDatabaseTasksThread();
        }

        @Override
        public void runInSession(final DaoSession session) {
            final List<IMContact> toSave;
            // The queue is copied and cleared under the lock, and the lock is released before the
            // database work, so callers can go on queueing during the write; anything added after
            // the copy waits for the next run.
            synchronized (pendingContacts) {
                toSave = new ArrayList<IMContact>(pendingContacts);
                pendingContacts.clear();
            }
            // A run with nothing queued does nothing, for example when the task was posted twice
            // and the first run already took the whole queue.
            if (toSave.isEmpty()) {
                return;
            }
            // All contacts of the batch are written in one transaction.
            session.runInTx(new Runnable() {
                @Override
                public void run() {
                    for (IMContact contact : toSave) {
                        // The two type checks are separate, not else-if, so a contact of both
                        // types is written to both tables; a contact of neither type leaves the
                        // queue without being written.
                        if (contact instanceof ICQContact) {
                            session.icqContactDataDao.insertOrReplace(((ICQContact) contact).getData());
                        }
                        if (contact instanceof ChatParticipant) {
                            session.chatInfoDao.insertOrReplace(((ChatParticipant) contact).cid);
                        }
                    }
                }
            });
        }
    };

    /** The in-memory side of the contacts. */
    public static class ContactsController {
        /**
         * One cache for the controller's lifetime, which with the provider is the lifetime of the
         * process.
         */
        private final ContactCache cache = new ContactCache();

        public ContactCache getCache() {
            return cache;
        }
    }
}
