/*
 * An immutable story cell: the owner's id, the media URL and the story info. The fields are set
 * once in the constructor.
 */
package com.cyrevia.mobile.controller.snap;

/**
 * A story of a user: its owner's id, the media URL and the owner's story info.
 */
public final class UserSnap extends SnapItem {
    public final SnapInfo info;
    private final String id;
    private final String mediaUrl;

    public UserSnap(String id, String mediaUrl, SnapInfo info) {
        this.id = id;
        this.mediaUrl = mediaUrl;
        // Nothing here checks that the info belongs to the same owner; SnapInfo.matches(this)
        // tells.
        this.info = info;
    }

    /** The owner's id. */
    public String getId() {
        return id;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }
}
