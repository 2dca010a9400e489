/*
 * Groups parameter keys by report area in nested enums. StatEvent keys on a constant's name, and
 * StatReport keys on EditorAction.
 */
package ru.pelraro.statistics;

/**
 * Parameters a statistics report can carry.
 */
public final class StatParam {
    private StatParam() {
    }

    public enum Pics {
        Type
    }

    public enum Ptt {
        Type
    }

    public enum ChatMessage {
        Length
    }

    /** What the user did to a sticker in the photo editor. */
    public enum EditorAction {
        Resize, Rotate
    }
}
