/*
 * Builds solid-colour rounded-rectangle drawables for message bubbles, with the top and bottom
 * corner pairs rounded according to the BubbleStyle.
 */
package com.cyrevia.mobile.ui.message;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

/**
 * Plain message-bubble shapes: a filled rectangle whose corners are rounded as the style says.
 */
public final class BubbleDrawables {
    private BubbleDrawables() {
    }

    public static ShapeDrawable createBubble(int color, int radius, BubbleStyle style) {
        // The top corners are rounded for BOTH or TOP, and the bottom corners for BOTH or BOTTOM.
        // NONE leaves all four square.
        float top = style == BubbleStyle.BOTH || style == BubbleStyle.TOP ? radius : 0;
        float bottom = style == BubbleStyle.BOTH || style == BubbleStyle.BOTTOM ? radius : 0;
        // The radii are x,y pairs clockwise from the top-left corner. The first four values cover
        // both top corners and the last four both bottom corners. Null inset and inner radii give
        // a filled shape. With TOP and radius 12, the array is {12,12,12,12,0,0,0,0}.
        ShapeDrawable bubble = new ShapeDrawable(new RoundRectShape(
                new float[]{top, top, top, top, bottom, bottom, bottom, bottom}, null, null));
        bubble.getPaint().setColor(color);
        return bubble;
    }
}
