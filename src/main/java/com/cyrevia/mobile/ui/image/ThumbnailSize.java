/*
 * Each constant carries the cap that SnapImageLoader scales decoded images down to, keeping their
 * aspect ratio. The loader also reports the size back in onLoaded.
 */
package com.cyrevia.mobile.ui.image;

/**
 * The size a story image is loaded in.
 */
public enum ThumbnailSize {
    MAX_THUMBNAIL(320);

    /** The longest side in px the image is decoded to at most. */
    public final int maxSide;

    ThumbnailSize(int maxSide) {
        this.maxSide = maxSide;
    }
}
