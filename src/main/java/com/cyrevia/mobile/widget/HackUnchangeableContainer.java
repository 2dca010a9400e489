/*
 * Keeps this frame's height from dropping: each measure records the tallest measured height, and
 * later passes raise a smaller height spec up to it.
 */
package com.cyrevia.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class HackUnchangeableContainer extends FrameLayout {

    public HackUnchangeableContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HackUnchangeableContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Stays 0 until the first measure, so that pass is not changed.
     */
    private int maxHeight = 0;

    // Never lets the height shrink below the largest height measured so far.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size is raised and the mode is kept; for example AT_MOST 500 with maxHeight 700
        // becomes AT_MOST 700.
        if (MeasureSpec.getSize(heightMeasureSpec) < maxHeight) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.getMode(heightMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        if (height >= maxHeight) {
            maxHeight = height;
        }
    }
}
