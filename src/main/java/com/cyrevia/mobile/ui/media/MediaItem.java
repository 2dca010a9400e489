/*
 * Lets a media viewer ask whether an item can be played and whether it is a video.
 */
package com.cyrevia.mobile.ui.media;

/**
 * An item a media viewer can show.
 */
public interface MediaItem {
    boolean hasPlayableContent();

    boolean isVideo();
}
