/*
 * A process-wide slot for the article views' image loader: install sets it and getInstance reads
 * it.
 */
package com.cyrevia.articleview;

import android.widget.ImageView;

/** Loads the images of article views; the app installs its loader at start-up. */
public abstract class ArticleImageLoader {
    /**
     * Volatile, so a loader installed on one thread is seen on others; it stays null until install
     * runs.
     */
    private static volatile ArticleImageLoader instance;

    public static void install(ArticleImageLoader loader) {
        instance = loader;
    }

    public static ArticleImageLoader getInstance() {
        return instance;
    }

    public abstract void loadImage(String uri, ImageView imageView);
}
