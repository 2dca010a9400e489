/*
 * Notifies registered DataSetObservers when a file message's state changes, so views showing
 * transfers can redraw.
 */
package com.cyrevia.mobile.ui.sharing;

import android.database.DataSetObservable;

import ru.pelraro.instantmessanger.sharing.SharedMessage;

/**
 * Shows file transfers; a deleted file message stops showing its progress.
 */
public class SharedMessageView {
    public final DataSetObservable observable = new DataSetObservable();

    public void onMessageDeleted(SharedMessage message) {
        // Resetting progress to 0 before notifying means observers redrawing in onChanged already
        // see the deleted message with no progress.
        message.progress = 0;
        observable.notifyChanged();
    }
}
