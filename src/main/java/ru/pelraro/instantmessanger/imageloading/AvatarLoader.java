package ru.pelraro.instantmessanger.imageloading;

import android.graphics.Bitmap;

/** Loads avatars and keeps a pool of bitmaps for reuse. */
public interface AvatarLoader {
    /** Gives the bitmap back to the pool. */
    void releaseBitmap(Bitmap bitmap);

    /** Same as releaseBitmap. */
    void release(Bitmap bitmap);

    /** A pooled bitmap of this size and config, with undefined pixels, or null if none is free. */
    Bitmap getReusableBitmap(int width, int height, Bitmap.Config config);
}
