/*
 * Contract for stage machines; it carries only the listener through which wrong enters and leaves
 * are reported.
 */
package ru.pelraro.toolkit.events.state;

/** A machine of named stages that can be entered and left. */
public interface StateMachine {
    /** Told when a stage change is wrong, instead of throwing at the caller. */
    interface ErrorListener {
        void onError(RuntimeException ex);
    }
}
