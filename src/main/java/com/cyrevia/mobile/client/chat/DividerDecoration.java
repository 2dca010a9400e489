/*
 * Draws a thin horizontal divider below each visible RecyclerView child that is a DividedItemView,
 * inset from the left and running to the list's right edge.
 */
package com.cyrevia.mobile.client.chat;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import ru.pelraro.util.AppUtils;

public final class DividerDecoration extends RecyclerView.ItemDecoration {
    private final int dividerHeight = AppUtils.dpToPx(1);
    private final int leftOffset = AppUtils.dpToPx(104);
    private final Paint paint;

    public DividerDecoration(int dividerColor) {
        this.paint = new Paint();
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(dividerColor);
    }

    @Override
    public final void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // onDrawOver paints after the children, so the line sits on top of item content.
        super.onDrawOver(canvas, parent, state);
        int drawLeft = this.leftOffset;
        int drawRight = parent.getWidth();
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = parent.getChildAt(i);
            if (view instanceof DividedItemView) {
                // Divider follows the item's vertical translation
                int top = view.getBottom() + Math.round(android.support.v4.view.ViewCompat.getTranslationY(view));
                // For example, a child with bottom 300 and translationY 4.6 gets a rectangle from
                // y 305 down to 305 plus dividerHeight.
                canvas.drawRect(drawLeft, top, drawRight, this.dividerHeight + top, this.paint);
            }
        }
    }
}
