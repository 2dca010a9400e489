/*
 * A pack's fields plus its sticker list, which starts empty. One method decides whether the pack
 * belongs in the picker.
 */
package ru.pelraro.instantmessanger.dao.persist.store;

import java.util.ArrayList;
import java.util.List;

/** A pack in the content list with its stickers. */
public class StickerPack {
    public int id;
    public String store_id;
    public String name;
    public boolean purchased;
    /** Set for packs the store puts in the picker without a purchase. */
    public boolean in_picker;
    public String sticker_picker_icon;
    public List<Sticker> content = new ArrayList<Sticker>();

    /** Bought packs and the store's own picker packs are shown in the sticker picker. */
    public boolean isShownInPicker() {
        // A pack with purchased false but in_picker true still shows. Only packs with both flags
        // false are left out.
        return purchased || in_picker;
    }
}
