/*
 * A serializable value carrying one photo path, so it can be put into an Intent or Bundle passed
 * between screens.
 */
package com.cyrevia.mobile.camera.preview;

import java.io.Serializable;

/**
 * What the camera preview or the gallery hands to the photo editor: the file of the photo to edit.
 */
public final class PreviewExtras implements Serializable {
    private static final long serialVersionUID = 1L;

    public final String path;

    public PreviewExtras(String path) {
        this.path = path;
    }
}
