/*
 * A pending store action that works as a set element or queue key, identified by profile id and
 * product id.
 */
package ru.pelraro.instantmessanger.modernui.store;

import ru.pelraro.instantmessanger.dao.persist.store.ItemData;
import ru.pelraro.instantmessanger.icq.ICQProfile;

/**
 * A purchase or uninstall waiting for the store's answer. Equal when profile and product match.
 */
public class PendingPack {
    public final ICQProfile profile;
    public final String productId;
    public final ItemData itemData;

    public PendingPack(ICQProfile profile, String productId, ItemData itemData) {
        this.profile = profile;
        this.productId = productId;
        this.itemData = itemData;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PendingPack)) {
            return false;
        }
        PendingPack other = (PendingPack) o;
        // itemData is ignored, and profiles match by id rather than identity. Two packs for one
        // product under one profile are equal even when their item data differs. profile and
        // productId must be non-null, or this throws.
        return productId.equals(other.productId) && profile.getProfileId().equals(other.profile.getProfileId());
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal packs hash alike.
        return 31 * profile.getProfileId().hashCode() + productId.hashCode();
    }
}
