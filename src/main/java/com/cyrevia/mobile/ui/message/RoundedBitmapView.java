/*
 * Draws a bitmap or a colour fill clipped to a rectangle whose four corners each have their own
 * radius. The radii are stored on the view, and onDraw builds a rounded-rect path over the view's
 * full size from them. That path goes to PathBitmapView without invalidating, which then draws it.
 */
package com.cyrevia.mobile.ui.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

public class RoundedBitmapView extends PathBitmapView {
    /**
     * Static scratch buffers shared by all instances; they are filled and read only inside onDraw.
     */
    private final static float[] cornerRadii = new float[8];
    private final static RectF bounds = new RectF();

    /**
     * One Path per view, rewound and refilled instead of reallocated.
     */
    private final Path path = new Path();

    private int leftTopRadius;
    private int rightTopRadius;
    private int rightBottomRadius;
    private int leftBottomRadius;

    private boolean pathDirty = true;

    public RoundedBitmapView(Context context) {
        super(context);
    }

    public RoundedBitmapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedBitmapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getLeftBottomRadius() {
        return leftBottomRadius;
    }

    public int getLeftTopRadius() {
        return leftTopRadius;
    }

    public int getRightBottomRadius() {
        return rightBottomRadius;
    }

    public int getRightTopRadius() {
        return rightTopRadius;
    }

    public final void setCornerRadii(int leftTop, int rightTop, int rightBottom, int leftBottom) {
        updateRadii(leftTop, rightTop, rightBottom, leftBottom);
        invalidate();
    }

    /**
     * Equal radii return early, leaving pathDirty alone; unlike setCornerRadii it does not
     * invalidate, so the caller decides when to redraw.
     */
    protected final void updateRadii(int leftTop, int rightTop, int rightBottom, int leftBottom) {
        if (leftTopRadius == leftTop && rightTopRadius == rightTop
                && rightBottomRadius == rightBottom && leftBottomRadius == leftBottom) {
            return;
        }

        pathDirty = true;
        this.leftTopRadius = leftTop;
        this.rightTopRadius = rightTop;
        this.rightBottomRadius = rightBottom;
        this.leftBottomRadius = leftBottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pathDirty) {
            path.rewind();

            bounds.set(0, 0, getWidth(), getHeight());
            // addRoundRect takes an x and a y radius for each corner in the order top-left,
            // top-right, bottom-right, bottom-left; both get the same value, so each corner is
            // circular.
            cornerRadii[0] = cornerRadii[1] = leftTopRadius;
            cornerRadii[2] = cornerRadii[3] = rightTopRadius;
            cornerRadii[4] = cornerRadii[5] = rightBottomRadius;
            cornerRadii[6] = cornerRadii[7] = leftBottomRadius;
            path.addRoundRect(bounds, cornerRadii, Path.Direction.CW);

            // Called from inside onDraw, so the no-invalidate setter avoids asking for yet another
            // draw.
            setPathNoInvalidate(path);
        }

        super.onDraw(canvas);
    }

    public void setCornerRadius(int cornerRadius) {
        setCornerRadii(cornerRadius, cornerRadius, cornerRadius, cornerRadius);
    }

    public void setImageBitmap(Bitmap bitmap) {
        setBitmap(bitmap);
    }
}
