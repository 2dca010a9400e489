/*
 * Adapts a zoomable image view for cropping, where the crop frame is the view bounds minus
 * cropPadding. computeMinScale picks a minimum scale from the padded source size and stores
 * cropScale, its ratio to the base minimum, never below 1. resetMatrix marks a pending centre, so
 * the next onLayout zooms to cropScale around the view centre. computeOffset pushes the image back
 * to the frame edges, and image scrolling is turned off.
 */
package com.cyrevia.mobile.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

public class CropImageView extends ZoomableImageView {

    public final Matrix imageMatrix = new Matrix();
    public final RectF imageBounds2 = new RectF();

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Insets of the crop frame inside the view, in the same units as viewBounds.
     */
    static public final class Padding {
        public int left;
        public int top;
        public int right;
        public int bottom;

        public Padding(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    public Padding cropPadding = new Padding(0, 0, 0, 0);

    @Override
    protected final boolean canScrollImage() {
        return false;
    }

    @Override
    protected final void computeOffset(PointF offset, RectF imageRect) {
        float dx = 0;
        float dy = 0;

        if (imageRect.left < viewBounds.left + cropPadding.left
            && imageRect.right < viewBounds.right - cropPadding.right) {
            // Example: viewBounds 0..1000, right padding 100, image from -50 to 850: dx = 1000 -
            // 850 - 100 = 50, so the right edge moves to 900.
            dx = viewBounds.right - imageRect.right - cropPadding.right;
        }

        if (imageRect.right > viewBounds.right - cropPadding.right
            && imageRect.left > viewBounds.left + cropPadding.left) {
            // Gives a negative dx that lines the image's left edge up with the frame's left edge.
            dx = viewBounds.left - imageRect.left + cropPadding.left;
        }

        if (imageRect.top < viewBounds.top + cropPadding.top
            && imageRect.bottom < viewBounds.bottom - cropPadding.bottom) {
            dy = viewBounds.bottom - imageRect.bottom - cropPadding.bottom;
        }

        if (imageRect.bottom > viewBounds.bottom - cropPadding.bottom
            && imageRect.top > viewBounds.top + cropPadding.top) {
            dy = viewBounds.top - imageRect.top + cropPadding.top;
        }

        offset.x = dx;
        offset.y = dy;
    }

    private float cropScale = 1;
    private boolean pendingCenter = false;

    @Override
    protected final void resetMatrix() {
        // Set before super.resetMatrix so the next onLayout applies the crop zoom.
        pendingCenter = true;
        super.resetMatrix();
    }

    @Override
    protected final float computeMinScale(Rect sourceRect, Rect targetRect) {
        int sourceWidth = sourceRect.width();
        int sourceHeight = sourceRect.height();
        int targetWidth = targetRect.width();
        int targetHeight = targetRect.height();
        float scale = Math.min(
            (float)targetWidth / (float)(sourceWidth - cropPadding.left - cropPadding.right),
            (float)targetHeight / (float)(sourceHeight - cropPadding.top - cropPadding.bottom)
        );
        // A side effect that onLayout reads after a reset.
        cropScale = Math.max(scale / super.computeMinScale(sourceRect, targetRect), 1);
        return scale;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Runs once for each reset: the flag is cleared before zooming.
        if (pendingCenter) {
            pendingCenter = false;

            float scale = cropScale;
            float centerX = viewBounds.centerX();
            float centerY = viewBounds.centerY();

            // Passes the ratio of cropScale to the user matrix's current scale, read with
            // mapRadius(1f), centred on the view.
            super.zoomTo(scale / userMatrix.mapRadius(1f), centerX, centerY);
        }
    }

    /**
     * Equal padding does nothing. Otherwise the given object is stored and the matrix is reset and
     * laid out again, so the crop zoom is redone.
     */
    public void setCropPadding(Padding padding) {
        if (cropPadding.left != padding.left ||
            cropPadding.top != padding.top ||
            cropPadding.right != padding.right ||
            cropPadding.bottom != padding.bottom) {
            cropPadding = padding;
            resetMatrix();
            requestLayout();
        }
    }

}
