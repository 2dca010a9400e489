/*
 * Wraps the story attached to an outgoing message. A file path is available only when that story
 * is the user's own SelfSnap.
 */
package com.cyrevia.mobile.ui.send;

import com.cyrevia.mobile.controller.snap.SelfSnap;
import com.cyrevia.mobile.controller.snap.SnapItem;

/**
 * A story attached to the message being sent; the own story is read from its file.
 */
public class SnapAttachment {
    public final SnapItem snap;

    public SnapAttachment(SnapItem snap) {
        this.snap = snap;
    }

    public String getFilePath() {
        // Returns null for any other SnapItem, and for a null snap, since instanceof is false on
        // null.
        return snap instanceof SelfSnap ? ((SelfSnap) snap).filePath : null;
    }
}
