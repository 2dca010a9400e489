/*
 * Loads images into ImageView and RoundedBitmapView, each paired with a cancel for that view. It
 * also loads sized bitmaps that come back as a cancellable task, and loads straight into
 * options.target.
 */
package ru.pelraro.instantmessanger.imageloading;

import android.net.Uri;
import android.widget.ImageView;

import com.cyrevia.mobile.ui.message.RoundedBitmapView;

/** Loads images by URI into views. */
public interface ImageDisplayer {
    void display(String uri, ImageView imageView, ImageLoader options);

    /**
     * Stops any load that display started for this view.
     */
    void cancel(ImageView imageView);

    /** Loads the image at url as a bitmap of at most width x height for options.listener. */
    ImageLoadTask load(String url, int width, int height, ImageLoader options);

    /** Loads the image at uri into a bitmap view, showing options.placeholderResId until then. */
    void load(Uri uri, RoundedBitmapView view, ImageLoader options);

    void cancel(RoundedBitmapView view);

    /** Loads the image at url into options.target. Call on the main thread. */
    void load(String url, ImageLoader options);
}
