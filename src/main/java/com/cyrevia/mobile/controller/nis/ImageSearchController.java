/*
 * Holds the running search's Future and the listeners of the chat input's image search.
 */
package com.cyrevia.mobile.controller.nis;

import java.util.concurrent.Future;

import ru.pelraro.event.listener.DefaultListenerSupport;
import ru.pelraro.event.listener.ListenerSupport;

/**
 * Runs one image search at a time for the image-search panel of the chat input.
 */
public class ImageSearchController {
    public volatile Future searchFuture;
    public final ListenerSupport<ImageSearchListener> listeners = new DefaultListenerSupport<>(ImageSearchListener.class);

    public void onSearchError() {
        // The future is cleared first, so a listener reacting to onError sees no search in
        // progress.
        searchFuture = null;
        listeners.notifier().onError();
    }
}
