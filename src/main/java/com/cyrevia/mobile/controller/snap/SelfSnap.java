/*
 * The strip cell for the user's own story, holding only the path of the file it was sent from.
 */
package com.cyrevia.mobile.controller.snap;

/**
 * The user's own story, from the file it was sent from.
 */
public final class SelfSnap extends SnapItem {
    public final String filePath;

    public SelfSnap(String filePath) {
        this.filePath = filePath;
    }
}
