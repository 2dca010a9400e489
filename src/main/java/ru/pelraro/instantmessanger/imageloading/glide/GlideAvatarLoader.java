/*
 * Backs the avatar bitmap pool with Glide's shared pool, which is fetched from the application's
 * Glide instance on every call.
 */
package ru.pelraro.instantmessanger.imageloading.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.imageloading.AvatarLoader;

/** AvatarLoader whose bitmap pool is Glide's. */
public class GlideAvatarLoader implements AvatarLoader {
    private BitmapPool pool() {
        return Glide.get(App.getInstance()).getBitmapPool();
    }

    @Override
    public void releaseBitmap(Bitmap bitmap) {
        // A null bitmap is ignored, and a bitmap the pool refuses is recycled at once instead of
        // being kept.
        if (bitmap != null && !pool().put(bitmap)) {
            bitmap.recycle();
        }
    }

    @Override
    public void release(Bitmap bitmap) {
        // Both release methods share one path, so they behave identically.
        releaseBitmap(bitmap);
    }

    @Override
    public Bitmap getReusableBitmap(int width, int height, Bitmap.Config config) {
        return pool().getDirty(width, height, config);
    }
}
