/*
 * One handler per content type: its MIME type, its host activity and the share action.
 */
package ru.pelraro.instantmessanger.sharing;

import android.app.Activity;

/**
 * Shares one kind of content to the app the user picks.
 */
public interface SharingHandler {
    Activity getActivity();

    void share(SharingItem item);

    String getMimeType();
}
