/*
 * Static helpers for notification messages: group detection and one-line group text.
 */
package ru.pelraro.instantmessanger.notifications;

import ru.pelraro.instantmessanger.IMMessage;

/**
 * Helpers for the message notifications: a message that stands for a group of messages carries
 * that group.
 */
public final class NotificationBarManager {
    private NotificationBarManager() {
    }

    public static boolean isGroupNotification(IMMessage message) {
        return message.getGroup() != null;
    }

    /** The group's text on one line. */
    public static String formatGroupText(String text) {
        // Null gives an empty string; newlines become spaces before trimming, so "Ann\nBob\n"
        // gives "Ann Bob".
        return text == null ? "" : text.replace('\n', ' ').trim();
    }
}
