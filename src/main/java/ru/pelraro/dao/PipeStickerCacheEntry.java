/*
 * Holds one cached sticker row: contentId, the images text and an optional packId. Unlike the
 * other fields, rowId is package-private, so only code in ru.pelraro.dao can set or read it.
 */
package ru.pelraro.dao;

/**
 * A sticker of a pipe (content) cached with its image list (table PIPE_STICKER_CACHE_ENTRY).
 */
public class PipeStickerCacheEntry {
    /** Null until the first insert, then set from the assigned row id. */
    Long rowId;
    public int contentId;
    public String images;
    public Integer packId;

    public PipeStickerCacheEntry() {
    }

    public PipeStickerCacheEntry(Long rowId, int contentId, String images, Integer packId) {
        this.rowId = rowId;
        this.contentId = contentId;
        this.images = images;
        this.packId = packId;
    }
}
