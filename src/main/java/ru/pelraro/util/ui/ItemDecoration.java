/*
 * Draws in onDraw, beneath the rows, and only for visible children. The last row never gets a
 * divider, since it has no next row to compare with.
 */
package ru.pelraro.util.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A 1px divider under each row that is followed by a row of the same view type, indented by the
 * given pixels on the left.
 */
public class ItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int inset;

    public ItemDecoration(Context context, int inset) {
        this.inset = inset;
        paint.setColor(0x1f000000);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Children leaving the adapter report NO_POSITION and are skipped, as is every child
            // while no adapter is set.
            if (adapter != null && position != RecyclerView.NO_POSITION && position + 1 < adapter.getItemCount()
                    && adapter.getItemViewType(position) == adapter.getItemViewType(position + 1)) {
                // The line is the child's last pixel row, from inset to the parent's right edge: a
                // child with bottom 120 gets the strip from y 119 to 120.
                canvas.drawRect(inset, child.getBottom() - 1, parent.getWidth(), child.getBottom(), paint);
            }
        }
    }
}
