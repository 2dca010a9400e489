package ru.pelraro.instantmessanger.flat.chat;

import ru.pelraro.instantmessanger.IMMessage;

/**
 * What a chat's message rows ask of the chat screen.
 */
public interface ChatListener {
    /** Whether the "new messages" marker goes above this message. */
    boolean isFirstNewMessage(IMMessage message);

    /** The rows changed in a way that needs the chat redrawn. */
    void invalidate();
}
