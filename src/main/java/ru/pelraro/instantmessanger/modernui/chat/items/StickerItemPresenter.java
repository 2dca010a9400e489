package ru.pelraro.instantmessanger.modernui.chat.items;

import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;

import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.StickerDescription;
import ru.pelraro.instantmessanger.dao.persist.store.Size;

/**
 * Shows one sticker message in an ImageView. The binder fills message, sticker, url and size.
 * No anonymous classes here: StickerItemPresenter$1 is a file of its own.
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
        this.processorFactory = () -> new FitCenter(imageView.getContext());
    }
}
