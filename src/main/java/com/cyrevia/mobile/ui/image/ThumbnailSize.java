package com.cyrevia.mobile.ui.image;

/**
 * The sizes a story image is loaded in; MAX_THUMBNAIL is the largest preview.
 */
public enum ThumbnailSize {
    MIN_THUMBNAIL(96), MAX_THUMBNAIL(320);

    /** The longest side in px the image is decoded to at most. */
    public final int maxSide;

    ThumbnailSize(int maxSide) {
        this.maxSide = maxSide;
    }
}
