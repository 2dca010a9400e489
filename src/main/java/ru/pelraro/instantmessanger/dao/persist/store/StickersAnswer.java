/*
 * The nested holders start with empty lists, so code walking stickers.sets sees no packs instead
 * of null. base_url has no default.
 */
package ru.pelraro.instantmessanger.dao.persist.store;

import java.util.ArrayList;
import java.util.List;

/** The full content list of the store. */
public class StickersAnswer {
    public int status;
    public String base_url;
    public Stickers stickers = new Stickers();

    public static class Stickers {
        public List<StickerPack> sets = new ArrayList<StickerPack>();
    }
}
