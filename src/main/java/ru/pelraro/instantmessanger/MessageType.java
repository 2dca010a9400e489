/*
 * Maps each message kind to a stable integer for storage and back, and records for each kind
 * whether it carries video. For every kind, the description is the message's own content.
 */
package ru.pelraro.instantmessanger;

import android.content.Context;

/**
 * Content type of a message; {@link #value()} is what MessageData.type stores.
 */
public enum MessageType {
    /**
     * The numbers are what gets stored, so they, and not the declaration order, must stay fixed.
     * SHARED_VIDEO and CAMERA_VIDEO are the only video kinds.
     */
    TEXT(0, false), STICKER(1, false), SERVICE(2, false), SHARED_IMAGE(3, false), SHARED_VIDEO(4, true),
    CAMERA_PHOTO(5, false), CAMERA_VIDEO(6, true);

    private final int value;
    public final Properties properties;

    MessageType(int value, boolean video) {
        this.value = value;
        this.properties = new Properties(video);
    }

    public int value() {
        return value;
    }

    /** Unknown stored values read as TEXT. */
    public static MessageType fromValue(int value) {
        for (MessageType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        // Example: fromValue(9) finds no match and gives TEXT.
        return TEXT;
    }

    public CharSequence getDescription(Context ctx, IMMessage message) {
        return message.getContent();
    }

    public static final class Properties {
        private final boolean video;

        Properties(boolean video) {
            this.video = video;
        }

        public boolean isVideo() {
            return video;
        }
    }
}
