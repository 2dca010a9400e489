/*
 * A single-method callback; implementers redraw the whole chat in update().
 */
package ru.pelraro.instantmessanger.flat.chat;

/**
 * The open chat of a contact, told to redraw when the contact changes.
 */
public interface ChatScreen {
    void update();
}
