/*
 * Lets a message row hand its content view a message to show, and tell it to release that message
 * when the row is recycled.
 */
package com.cyrevia.mobile.ui.message;

/**
 * The content view of a message row: shows one message, and lets go of it when recycled.
 */
public interface MessageContent<M> {
    void bindMessage(M message);

    void recycle();
}
