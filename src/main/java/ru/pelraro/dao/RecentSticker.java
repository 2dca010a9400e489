/*
 * Plain holder for one RECENT_STICKER row; RecentStickerDao reads and writes its fields and sets
 * rowId after insert.
 */
package ru.pelraro.dao;

public class RecentSticker {

    Long rowId;
    public int packId;
    public int stickerId;

    public RecentSticker() {
    }

    public RecentSticker(Long rowId, int packId, int stickerId) {
        this.rowId = rowId;
        this.packId = packId;
        this.stickerId = stickerId;
    }
}
