/*
 * Lets callers walk a host's stickers by index, from 0 up to getStickerCount() minus one, in
 * drawing order.
 */
package com.cyrevia.mobile.photoeditor;

/**
 * A view that holds stickers in drawing order, the last one on top.
 */
public interface StickerHost {
    Sticker getSticker(int index);

    int getStickerCount();
}
