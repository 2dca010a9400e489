package ru.pelraro.statistics;

/**
 * Parameters a statistics report can carry.
 */
public final class StatParam {
    private StatParam() {
    }

    /** What the user did to a sticker in the photo editor. */
    public enum EditorAction {
        Resize, Rotate
    }
}
