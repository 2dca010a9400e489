/*
 * Tracks the active stages as a set compared by equals and hashCode. enter adds a stage, leave
 * removes one and isIn asks about one. All three hold the instance lock, so changes from different
 * threads see one consistent set.
 */
package ru.pelraro.robotic.core;

import java.util.HashSet;
import java.util.Set;

import ru.pelraro.toolkit.events.state.StateMachine;

/** Keeps the set of stages the app is in; a wrong enter or leave goes to the error listener. */
public class RoboticStateManager implements StateMachine {
    private final ErrorListener errorListener;
    private final Set<Object> stages = new HashSet<>();

    public RoboticStateManager(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public synchronized void enter(Object stage) {
        // A duplicate enter leaves the set unchanged and only reports it. The listener runs while
        // the lock is still held.
        if (!stages.add(stage)) {
            errorListener.onError(new IllegalStateException("Stage already entered: " + stage));
        }
    }

    public synchronized void leave(Object stage) {
        // Leaving a stage that was never entered, or leaving it twice, reports the error and
        // changes nothing.
        if (!stages.remove(stage)) {
            errorListener.onError(new IllegalStateException("Stage not entered: " + stage));
        }
    }

    public synchronized boolean isIn(Object stage) {
        return stages.contains(stage);
    }
}
