package com.cyrevia.mobile.client.chatlist;

import android.database.DataSetObservable;

import java.util.LinkedHashSet;
import java.util.Set;

import ru.pelraro.instantmessanger.contacts.ICQContact;

/**
 * The list of chats; update marks a chat as changed and tells the observers.
 */
public class ChatList {
    public final DataSetObservable observable = new DataSetObservable();
    private final Set<ICQContact> changed = new LinkedHashSet<ICQContact>();

    public void update(ICQContact contact) {
        synchronized (changed) {
            changed.add(contact);
        }
        observable.notifyChanged();
    }

    /** The chats changed since the last call. */
    public Set<ICQContact> takeChanged() {
        synchronized (changed) {
            Set<ICQContact> result = new LinkedHashSet<ICQContact>(changed);
            changed.clear();
            return result;
        }
    }
}
