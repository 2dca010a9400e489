/*
 * Holds Glide targets for loads that fill no view. BlockingTarget lets one thread wait, up to a
 * timeout, for a bitmap that Glide delivers on another thread.
 */
package ru.pelraro.instantmessanger.imageloading.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Glide targets for loads that do not fill a view.
 */
public final class GlideTargets {
    private GlideTargets() {
    }

    /** Lets another thread wait for the bitmap; bitmap stays null when the load fails or times out. */
    public static class BlockingTarget extends SimpleTarget<Bitmap> {
        /**
         * Counted down once by either success or failure, which releases any thread blocked in
         * await.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        /**
         * Volatile so a thread that reads it after a timeout still sees a value written on Glide's
         * thread.
         */
        public volatile Bitmap bitmap;

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
            bitmap = resource;
            done.countDown();
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            done.countDown();
        }

        /**
         * await does not report whether it returned on completion or on timeout, so callers check
         * bitmap for null.
         */
        public void await(long timeoutMs) throws InterruptedException {
            done.await(timeoutMs, TimeUnit.MILLISECONDS);
        }
    }
}
