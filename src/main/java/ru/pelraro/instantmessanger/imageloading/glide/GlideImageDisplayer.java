package ru.pelraro.instantmessanger.imageloading.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import ru.pelraro.instantmessanger.imageloading.ImageDisplayer;
import ru.pelraro.instantmessanger.imageloading.ImageLoadTask;
import ru.pelraro.instantmessanger.imageloading.ImageLoader;

/** ImageDisplayer over Glide. */
public class GlideImageDisplayer implements ImageDisplayer {
    @Override
    public void display(String uri, ImageView imageView, ImageLoader options) {
        Glide.with(imageView.getContext()).load(uri).into(imageView);
    }

    @Override
    public void cancel(ImageView imageView) {
        Glide.clear(imageView);
    }

    @Override
    public ImageLoadTask load(String url, int width, int height, final ImageLoader options) {
        final SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>(width, height) {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                options.listener.onStarted();
            }

            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                options.listener.onLoaded(bitmap, false);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                options.listener.onFailed();
            }
        };
        Glide.with(options.context).load(url).asBitmap().into(target);
        return new ImageLoadTask() {
            @Override
            public void clear() {
                Glide.clear(target);
            }
        };
    }
}
