/*
 * Runnable that reports a failed image search through the given controller.
 */
package com.cyrevia.mobile.controller.nis;

/**
 * Runs an image search request. No image search service is reachable from this build, so every
 * search ends in the controller's error path.
 */
public final class ImageSearchTask implements Runnable {
    private final ImageSearchController controller;
    private final ImageSearchRequest request;

    public ImageSearchTask(ImageSearchController controller, ImageSearchRequest request) {
        this.controller = controller;
        this.request = request;
    }

    @Override
    public void run() {
        // On a thread that is already interrupted, nothing is reported, so listeners hear no
        // error.
        if (!Thread.currentThread().isInterrupted()) {
            controller.onSearchError();
        }
    }
}
