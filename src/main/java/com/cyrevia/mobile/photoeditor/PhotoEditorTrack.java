package com.cyrevia.mobile.photoeditor;

/**
 * What the editor records about the edits of one photo.
 */
public final class PhotoEditorTrack {

    /** Where an added sticker came from; kept with the sticker. */
    public static final class TrackParams {
    }
}
