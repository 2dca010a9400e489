package ru.pelraro.instantmessanger.imageloading;

import android.widget.ImageView;

/** Loads images by URI into views. */
public interface ImageDisplayer {
    void display(String uri, ImageView imageView, ImageLoader options);

    void cancel(ImageView imageView);

    /** Loads the image at url as a bitmap of at most width x height for options.listener. */
    ImageLoadTask load(String url, int width, int height, ImageLoader options);
}
