/*
 * Implements ImageDisplayer on Glide. display chooses a plain load, a placeholder load, or a
 * bitmap load when size, processor or listener are set. The RoundedBitmapView load keeps a weak
 * map from each view to its current target, so a new load or a cancel can clear the old one. The
 * url-and-size load wraps its SimpleTarget in an ImageLoadTask whose clear() cancels it.
 */
package ru.pelraro.instantmessanger.imageloading.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cyrevia.mobile.ui.message.RoundedBitmapView;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.Map;
import java.util.WeakHashMap;

import ru.pelraro.instantmessanger.imageloading.ImageDisplayer;
import ru.pelraro.instantmessanger.imageloading.ImageLoadTask;
import ru.pelraro.instantmessanger.imageloading.ImageLoader;

/** ImageDisplayer over Glide. */
public class GlideImageDisplayer implements ImageDisplayer {
    @Override
    public void display(String uri, ImageView imageView, ImageLoader options) {
        // Any of size, processor or listener sends the load down the bitmap path. For example,
        // width 200 with height 0 takes that path but fails the override check below, so it loads
        // at the view's size.
        if (options != null && (options.width > 0 || options.processor != null || options.listener != null)) {
            displayBitmap(uri, imageView, options);
            return;
        }
        // Null options, or options without a placeholder, fall through to the plain load.
        if (options != null && options.placeholderResId != 0) {
            Glide.with(imageView.getContext()).load(uri).placeholder(options.placeholderResId).into(imageView);
            return;
        }
        Glide.with(imageView.getContext()).load(uri).into(imageView);
    }

    /** A bitmap load at the options' size, through their processor, told to their listener. */
    private void displayBitmap(String uri, ImageView imageView, final ImageLoader options) {
        com.bumptech.glide.BitmapRequestBuilder<String, Bitmap> request = Glide.with(imageView.getContext()).load(uri).asBitmap();
        if (options.placeholderResId != 0) {
            request = request.placeholder(options.placeholderResId);
        }
        // Both dimensions must be positive; override then fixes the decoded size instead of taking
        // the view's size.
        if (options.width > 0 && options.height > 0) {
            request = request.override(options.width, options.height);
        }
        if (options.processor != null) {
            request = request.transform(options.processor);
        }
        if (options.listener != null) {
            // onStarted is called synchronously, before the request is even built, on the caller's
            // thread.
            options.listener.onStarted();
            request = request.listener(new com.bumptech.glide.request.RequestListener<String, Bitmap>() {
                @Override
                public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean first) {
                    options.listener.onFailed();
                    // Returning false leaves Glide to update the view as usual after the listener
                    // is told.
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap bitmap, String model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean fromMemory, boolean first) {
                    // Glide's fromMemory flag is what the listener receives as cached.
                    options.listener.onLoaded(bitmap, fromMemory);
                    return false;
                }
            });
        }
        request.into(imageView);
    }

    @Override
    public void cancel(ImageView imageView) {
        Glide.clear(imageView);
    }

    @Override
    public ImageLoadTask load(String url, int width, int height, final ImageLoader options) {
        // Every callback here uses options.listener, so this method needs a non-null listener in
        // options.
        final SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>(width, height) {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                options.listener.onStarted();
            }

            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                // cached is always false on this path, even when Glide served the bitmap from
                // memory.
                options.listener.onLoaded(bitmap, false);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                options.listener.onFailed();
            }
        };
        // options.context bounds the lifetime of the load.
        Glide.with(options.context).load(url).asBitmap().into(target);
        return new ImageLoadTask() {
            @Override
            public void clear() {
                Glide.clear(target);
            }
        };
    }

    private final Map<RoundedBitmapView, SimpleTarget<Bitmap>> viewTargets = new WeakHashMap<>();

    @Override
    public void load(Uri uri, final RoundedBitmapView view, ImageLoader options) {
        // Clearing first stops an older, slower load from overwriting the image of the new one.
        cancel(view);
        if (options != null && options.placeholderResId != 0) {
            // The placeholder is decoded synchronously on the calling thread and shown before the
            // request starts.
            view.setImageBitmap(BitmapFactory.decodeResource(view.getResources(), options.placeholderResId));
        }
        SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                view.setImageBitmap(bitmap);
            }
        };
        // Weak keys let a discarded view drop out of the map even if cancel is never called for
        // it.
        viewTargets.put(view, target);
        Glide.with(view.getContext()).load(uri).asBitmap().into(target);
    }

    @Override
    public void cancel(RoundedBitmapView view) {
        // remove both finds the target and forgets it, so a second cancel for the same view does
        // nothing.
        SimpleTarget<Bitmap> target = viewTargets.remove(view);
        if (target != null) {
            Glide.clear(target);
        }
    }

    @Override
    public void load(String url, ImageLoader options) {
        // Uses the application context, so the load is not tied to an activity's lifecycle;
        // options.target must be set.
        Glide.with(ru.pelraro.instantmessanger.App.getInstance()).load(url).asBitmap().into(options.target);
    }
}
