/*
 * Holds what is needed to show one sticker in an ImageView. The binder writes the public fields,
 * and processorFactory makes the transformation that fits the loaded bitmap. LoadListener reports
 * back from the load, and only a failure changes anything, by clearing sticker.
 */
package ru.pelraro.instantmessanger.modernui.chat.items;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;

import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.StickerDescription;
import ru.pelraro.instantmessanger.dao.persist.store.Size;
import ru.pelraro.instantmessanger.imageloading.ImageLoadListener;

/**
 * Shows one sticker message in an ImageView. The binder fills message, sticker, url and size.
 */
public class StickerItemPresenter {
    /** Makes the processor that fits a loaded sticker into its size. */
    public interface ProcessorFactory {
        BitmapTransformation create();
    }

    public final ImageView imageView;
    public IMMessage message;
    public StickerDescription sticker;
    public String url;
    public Size size;
    public final ProcessorFactory processorFactory;

    public StickerItemPresenter(ImageView imageView) {
        this.imageView = imageView;
        // The lambda reads the view's context on each create call, so every call returns a new
        // FitCenter.
        this.processorFactory = () -> new FitCenter(imageView.getContext());
    }

    /**
     * Hears a sticker load. A failed load forgets the sticker description, so the next bind of the
     * presenter looks it up again.
     */
    public static final class LoadListener implements ImageLoadListener {
        private final StickerItemPresenter presenter;

        public LoadListener(StickerItemPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onLoaded(Bitmap bitmap, boolean cached) {
        }

        @Override
        public void onFailed() {
            // Only sticker is cleared; message, url and size keep their values for the next bind.
            presenter.sticker = null;
        }
    }
}
