/*
 * Handle for cancelling a load from ImageDisplayer.load(url, width, height, options).
 */
package ru.pelraro.instantmessanger.imageloading;

/**
 * A running bitmap load; clear() cancels it, so its listener hears nothing more.
 */
public interface ImageLoadTask {
    void clear();
}
