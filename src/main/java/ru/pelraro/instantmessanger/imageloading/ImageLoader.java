/*
 * Holds the fixed options for one image load. They are filled through ImageLoaderBuilder's public
 * fields and size(), then copied by build() into final fields. The defaults are ORIGINAL scale,
 * CACHED mode, zero size and placeholder, and null references. defaultOptions returns one shared
 * instance built with those defaults.
 */
package ru.pelraro.instantmessanger.imageloading;

/** Options of one image load. */
public class ImageLoader {
    /**
     * Built once and shared by every caller of defaultOptions; its fields are final, so no caller
     * can change it.
     */
    private static final ImageLoader DEFAULT = new ImageLoader();

    public static ImageLoader defaultOptions() {
        return DEFAULT;
    }

    /** How an image is sized for its view. */
    public enum ImageScaleType {
        ORIGINAL, THUMBNAIL, FIT
    }

    /** Whether a loaded image may come from and go to the memory cache. */
    public enum ImageCacheMode {
        CACHED, NO_CACHE
    }

    /** The fragment whose lifetime bounds the load, or null. */
    public final android.support.v4.app.Fragment fragment;
    public final ImageScaleType scaleType;
    public final ImageCacheMode cacheMode;
    /** Hears a load that delivers a bitmap rather than filling a view, or null. */
    public final ImageLoadListener listener;
    public final android.content.Context context;
    /** Shown while loading and when the load fails; 0 for none. */
    public final int placeholderResId;
    /** Receives the bitmap of load(url, options), or null. */
    public final com.bumptech.glide.request.target.Target<android.graphics.Bitmap> target;
    /** Size the image is loaded at; 0 for the view's size. */
    public final int width, height;
    /** Applied to the loaded bitmap before it is shown, or null. */
    public final com.bumptech.glide.load.resource.bitmap.BitmapTransformation processor;

    private ImageLoader() {
        this(new ImageLoaderBuilder());
    }

    /**
     * Copies every builder field, so changing the builder afterwards does not affect an already
     * built instance.
     */
    private ImageLoader(ImageLoaderBuilder builder) {
        fragment = builder.fragment;
        scaleType = builder.scaleType;
        cacheMode = builder.cacheMode;
        listener = builder.listener;
        context = builder.context;
        placeholderResId = builder.placeholderResId;
        target = builder.target;
        width = builder.width;
        height = builder.height;
        processor = builder.processor;
    }

    public static ImageLoaderBuilder builder() {
        return new ImageLoaderBuilder();
    }

    /**
     * Same as builder(): each call returns a fresh builder.
     */
    public static ImageLoaderBuilder newBuilder() {
        return new ImageLoaderBuilder();
    }

    /** Collects the options; build() fixes them. */
    public static class ImageLoaderBuilder {
        public android.support.v4.app.Fragment fragment;
        /**
         * Default scale and cache mode; all other builder fields start at 0 or null.
         */
        public ImageScaleType scaleType = ImageScaleType.ORIGINAL;
        public ImageCacheMode cacheMode = ImageCacheMode.CACHED;
        public ImageLoadListener listener;
        public android.content.Context context;
        public int placeholderResId;
        public com.bumptech.glide.request.target.Target<android.graphics.Bitmap> target;
        public int width, height;
        public com.bumptech.glide.load.resource.bitmap.BitmapTransformation processor;

        /**
         * For example, size(100, 50) asks for a 100x50 load. GlideImageDisplayer's display only
         * applies the override when both values are above 0.
         */
        public ImageLoaderBuilder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * Each call makes a new ImageLoader from the builder's current values, so one builder can
         * produce several option sets.
         */
        public ImageLoader build() {
            return new ImageLoader(this);
        }
    }
}
