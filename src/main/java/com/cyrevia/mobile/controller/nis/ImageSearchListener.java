/*
 * Callbacks that reach the chat input while an image search runs.
 */
package com.cyrevia.mobile.controller.nis;

/**
 * Told about the image search started from the chat input.
 */
public interface ImageSearchListener {
    void onStart();

    void onError();
}
