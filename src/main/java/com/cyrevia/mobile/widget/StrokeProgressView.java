/*
 * Shows a SegmentProgressDrawable as the view's background and lets callers move the current
 * segment's progress. setSegments must run before setContentProgress, because it creates the
 * drawable. Each later setSegments call replaces it, and the earlier progress is lost.
 */
package com.cyrevia.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import ru.pelraro.util.DeviceUtils;

public class StrokeProgressView
extends View {
    SegmentProgressDrawable progressDrawable;

    public StrokeProgressView(Context context) {
        super(context);
    }

    public StrokeProgressView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public StrokeProgressView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * invalidateSelf goes through the drawable's callback, which setBackground points at this
     * view, so the view redraws the new progress.
     */
    public void setContentProgress(float progress) {
        this.progressDrawable.progress = progress;
        this.progressDrawable.invalidateSelf();
    }

    /**
     * Picks setBackground where the device supports it and setBackgroundDrawable otherwise. Either
     * way, the view becomes the drawable's owner and gives it its bounds.
     */
    public final void setSegments(int index, int count) {
        this.progressDrawable = new SegmentProgressDrawable(this.getResources(), index, count);
        if (DeviceUtils.supportsSetBackground()) {
            this.setBackground(this.progressDrawable);
            return;
        }
        this.setBackgroundDrawable(this.progressDrawable);
    }
}
