/*
 * Keeps outgoing messages that await server confirmation in one set per process. The LinkedHashSet
 * drops a message equal to one it already holds and keeps first-insertion order. getAll copies
 * that order out, so callers iterate without the lock.
 */
package com.cyrevia.mobile.controller.history;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.instantmessanger.IMMessage;

/**
 * Outgoing messages handed to the sender and not yet confirmed by the server.
 */
public class PendingMessages {
    private static volatile PendingMessages instance;
    private final Set<IMMessage> messages = new LinkedHashSet<IMMessage>();

    /**
     * Double-checked with a volatile field, so the lock is taken only until the instance exists.
     */
    public static PendingMessages getInstance(Context context) {
        if (instance == null) {
            synchronized (PendingMessages.class) {
                if (instance == null) {
                    instance = new PendingMessages();
                }
            }
        }
        return instance;
    }

    public synchronized void add(IMMessage message) {
        messages.add(message);
    }

    public synchronized List<IMMessage> getAll() {
        return new ArrayList<IMMessage>(messages);
    }
}
