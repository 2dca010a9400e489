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
        if (options != null && options.placeholderResId != 0) {
            Glide.with(imageView.getContext()).load(uri).placeholder(options.placeholderResId).into(imageView);
            return;
        }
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

    private final Map<RoundedBitmapView, SimpleTarget<Bitmap>> viewTargets = new WeakHashMap<>();

    @Override
    public void load(Uri uri, final RoundedBitmapView view, ImageLoader options) {
        cancel(view);
        if (options != null && options.placeholderResId != 0) {
            view.setImageBitmap(BitmapFactory.decodeResource(view.getResources(), options.placeholderResId));
        }
        SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                view.setImageBitmap(bitmap);
            }
        };
        viewTargets.put(view, target);
        Glide.with(view.getContext()).load(uri).asBitmap().into(target);
    }

    @Override
    public void cancel(RoundedBitmapView view) {
        SimpleTarget<Bitmap> target = viewTargets.remove(view);
        if (target != null) {
            Glide.clear(target);
        }
    }

    @Override
    public void load(String url, ImageLoader options) {
        Glide.with(ru.pelraro.instantmessanger.App.getInstance()).load(url).asBitmap().into(options.target);
    }
}
