/*
 * A process-wide chat list controller that holds the set of chat ids shown. setVisible adds or
 * removes a contact's id, and getInstance makes the instance lazily and rebuilds it, with an empty
 * set, when the application context differs.
 */
package com.cyrevia.mobile.controller;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import ru.pelraro.instantmessanger.contacts.IMContact;

/** Controller of the chat list. One instance per process, made on first use from the application context. */
public class ChatListController {
    private static volatile ChatListController instance;

    public final Context context;
    /** Ids of the chats shown in the chat list. */
    public final Set<String> visibleChats = Collections.synchronizedSet(new HashSet<String>());

    ChatListController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ChatListController getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            synchronized (ChatListController.class) {
                if (instance == null || instance.context != context.getApplicationContext()) {
                    instance = new ChatListController(context);
                }
            }
        }
        return instance;
    }

    /** Shows or hides the contact's chat in the chat list. */
    public void setVisible(IMContact contact, boolean visible) {
        if (visible) {
            // Adding an id already present, or removing one that is absent, changes nothing, so
            // repeated calls have no extra effect.
            visibleChats.add(contact.getContactId());
        } else {
            visibleChats.remove(contact.getContactId());
        }
    }
}
