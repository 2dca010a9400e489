/*
 * Binds a stories strip cell to its SnapItem, fixed for the holder's lifetime.
 */
package com.cyrevia.mobile.ui.snaps.widget;

import com.cyrevia.mobile.controller.snap.SnapItem;

/**
 * What a stories strip cell is bound to.
 */
public final class SnapItemHolder {
    public final SnapItem snapItem;

    public SnapItemHolder(SnapItem snapItem) {
        this.snapItem = snapItem;
    }
}
