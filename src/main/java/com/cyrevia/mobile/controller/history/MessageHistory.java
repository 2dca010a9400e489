/*
 * Records in memory, for this process only, every message stored into the chat histories, and
 * keeps a separate list of messages marked as sent. One shared instance is made lazily by the
 * synchronized getInstance, and every list access locks that instance.
 */
package com.cyrevia.mobile.controller.history;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.toolkit.ResultCallback;

/**
 * Messages added to the chat histories in this run, in the order they were stored.
 */
public class MessageHistory {
    private static MessageHistory instance;

    private final List<IMMessage> stored = new ArrayList<>();
    private final List<IMMessage> sent = new ArrayList<>();

    public static synchronized MessageHistory getInstance(Context context) {
        if (instance == null) {
            instance = new MessageHistory();
        }
        return instance;
    }

    public synchronized void store(IMMessage message) {
        stored.add(message);
    }

    /** Stores the message, then hands it to the callback. */
    public void save(IMMessage message, ResultCallback callback) {
        // store takes the lock itself, so the callback runs on the caller's thread without holding
        // it.
        store(message);
        callback.onResult(message);
    }

    public synchronized void markSent(IMMessage message) {
        sent.add(message);
    }

    public synchronized List<IMMessage> getStored() {
        // Returns a copy, so a caller can iterate while other threads keep storing.
        return new ArrayList<>(stored);
    }
}
