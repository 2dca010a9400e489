/*
 * Supplies the outline the platform uses to cast an elevation shadow: a rectangle covering the
 * view from its own top-left corner.
 */
package ru.pelraro.util;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/** Casts a bar's shadow below it only: the outline is the view's bounds. */
public class ShadowOutlineProvider extends ViewOutlineProvider {
    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRect(0, 0, view.getWidth(), view.getHeight());
    }
}
