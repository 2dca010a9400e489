/*
 * Each update fires notifyChanged on observable, so every registered DataSetObserver learns that
 * the chat list changed and re-reads it.
 */
package com.cyrevia.mobile.client.chatlist;

import android.database.DataSetObservable;

import ru.pelraro.instantmessanger.contacts.ICQContact;

/**
 * The list of chats; update tells the observers that a chat changed.
 */
public class ChatList {
    public final DataSetObservable observable = new DataSetObservable();

    public void update(ICQContact contact) {
        observable.notifyChanged();
    }
}
