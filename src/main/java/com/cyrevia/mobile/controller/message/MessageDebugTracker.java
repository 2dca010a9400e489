/*
 * Keeps, for each message, the ordered list of state strings passed to track.
 */
package com.cyrevia.mobile.controller.message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import ru.pelraro.instantmessanger.IMMessage;

/**
 * Remembers what happened to each message, for error reports.
 */
public class MessageDebugTracker {
    public final Map<IMMessage, List<String>> debugStates = Collections.synchronizedMap(new WeakHashMap<IMMessage, List<String>>());

    public void track(IMMessage message, String state) {
        // Locking the synchronized map's wrapper takes the same lock its own methods use, so the
        // get and put act as one step. The keys are weak, so a message's states go away once
        // nothing else refers to the message.
        synchronized (debugStates) {
            List<String> states = debugStates.get(message);
            if (states == null) {
                states = new ArrayList<String>();
                debugStates.put(message, states);
            }
            states.add(state);
        }
    }
}
