package ru.pelraro.instantmessanger.modernui.chat.items;

import android.graphics.Bitmap;

import ru.pelraro.instantmessanger.imageloading.ImageLoadListener;

/**
 * Hears a sticker load. A failed load forgets the sticker description, so the next bind of the
 * presenter looks it up again.
 */
public final class StickerItemPresenter$1 implements ImageLoadListener {
    private final StickerItemPresenter presenter;

    public StickerItemPresenter$1(StickerItemPresenter presenter) {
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
        presenter.sticker = null;
    }
}
