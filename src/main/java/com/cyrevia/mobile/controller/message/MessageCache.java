/*
 * Caches messages in memory per contact, so every user shares one IMMessage object per stored row.
 * Entries maps each contact to a ContactCacheEntry that is created on first need. The map is
 * guarded by the Entries monitor, and each entry's list and set by the entry's own monitor; this
 * code never holds both at once. Writes go through ContactCacheEntry.add, which keeps the set and
 * the history-ordered list in step. Most changes end with onChanged, called after the entry lock
 * is released.
 */
package com.cyrevia.mobile.controller.message;

import android.database.DataSetObservable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelraro.dao.MessageData;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.contacts.ICQContact;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.util.FastArrayList;

/**
 * The messages in memory, one entry per contact. A stored row is inflated once: a second inflate
 * of the same row id gives the cached message.
 */
public class MessageCache {
    public final Entries entries = new Entries();

    /**
     * Scans the entry's list for a message whose data has the same id, and a null id always makes
     * a new message. The scan and the insert share one lock, so two threads inflating the same row
     * get one object. Unlike add, this does not notify observers.
     */
    public IMMessage inflate(IMContact contact, MessageData data) {
        ContactCacheEntry entry = entries.obtain(contact);
        synchronized (entry) {
            if (data.id != null) {
                for (IMMessage message : entry.messages.list) {
                    if (data.id.equals(message.getData().id)) {
                        return message;
                    }
                }
            }
            IMMessage message = new IMMessage(data, contact);
            entry.add(message);
            return message;
        }
    }

    /** Adds a message made in this process, e.g. one being sent. */
    public void add(IMMessage message) {
        ContactCacheEntry entry = entries.obtain(message.getContact());
        synchronized (entry) {
            entry.add(message);
        }
        // Observers run after the lock is released, so other threads are not held up on this entry
        // while they run.
        entry.onChanged();
    }

    /**
     * Does nothing for a contact that has no entry, and does not create one.
     */
    public void notifyChanged(IMContact contact) {
        ContactCacheEntry entry = entries.find(contact);
        if (entry != null) {
            entry.onChanged();
        }
    }

    /** Adds the contact's cached messages to target in ascending history order. */
    public void collectMessages(ICQContact contact, FastArrayList<IMMessage> target) {
        ContactCacheEntry entry = entries.find(contact);
        if (entry != null) {
            synchronized (entry) {
                // Copied under the entry lock, so a concurrent add or remove cannot change the
                // list in the middle of the copy.
                target.addAllItems(entry.messages.list);
            }
        }
    }

    public void onMessageRemoved(IMMessage message) {
        ContactCacheEntry entry = entries.find(message.getContact());
        if (entry != null) {
            synchronized (entry) {
                // The list is searched by reference and the set by equals, so the same object is
                // dropped from both.
                entry.messages.removeMessage(message);
                entry.messageSet.removeMessage(message);
            }
            entry.onChanged();
        }
    }

    public void removeMessage(IMMessage message) {
        onMessageRemoved(message);
    }

    public void clear() {
        entries.clear();
    }

    public static final class Entries {
        private final Map<IMContact, ContactCacheEntry> map = new HashMap<IMContact, ContactCacheEntry>();

        public synchronized ContactCacheEntry find(IMContact contact) {
            return map.get(contact);
        }

        public synchronized ContactCacheEntry obtain(IMContact contact) {
            ContactCacheEntry entry = map.get(contact);
            if (entry == null) {
                entry = new ContactCacheEntry();
                map.put(contact, entry);
            }
            return entry;
        }

        /**
         * Entries already handed out stay usable by their holders, but later calls to find return
         * null and obtain makes fresh entries.
         */
        synchronized void clear() {
            map.clear();
        }
    }

    /** Both collections change under the entry's monitor. */
    public static final class ContactCacheEntry {
        public final MessageList messages = new MessageList();
        public final MessageSet messageSet = new MessageSet();
        public final DataSetObservable observable = new DataSetObservable();

        void add(IMMessage message) {
            // A message the set already holds is not inserted into the list a second time.
            if (messageSet.set.add(message)) {
                messages.add(message);
            }
        }

        public void onChanged() {
            observable.notifyChanged();
        }
    }

    /** Sorted by history id; unsent messages (history id 0) go last. */
    public static final class MessageList {
        private static final Comparator<IMMessage> ORDER = new Comparator<IMMessage>() {
            @Override
            public int compare(IMMessage a, IMMessage b) {
                // An unsent message maps to Long.MAX_VALUE, so it sorts after every confirmed one.
                long x = a.getHistoryId() == 0 ? Long.MAX_VALUE : a.getHistoryId();
                long y = b.getHistoryId() == 0 ? Long.MAX_VALUE : b.getHistoryId();
                return Long.compare(x, y);
            }
        };
        final List<IMMessage> list = new ArrayList<IMMessage>();

        void add(IMMessage message) {
            // When there is no equal key, binarySearch returns -(insertion point) - 1. With ids 5,
            // 9 and unsent in the list, a new id 7 gives -2, so the message goes to index 1. On an
            // equal key the message goes just after the match, so a second unsent message lands at
            // index 3.
            int i = Collections.binarySearch(list, message, ORDER);
            list.add(i < 0 ? -i - 1 : i + 1, message);
        }

        /**
         * Compares by reference, not by equals, and removes only the first occurrence.
         */
        public boolean removeMessage(IMMessage message) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) == message) {
                    list.remove(i);
                    return true;
                }
            }
            return false;
        }
    }

    public static final class MessageSet {
        final Set<IMMessage> set = new HashSet<IMMessage>();

        public boolean removeMessage(IMMessage message) {
            return set.remove(message);
        }
    }
}
