/*
 * Wraps the rotated_arrow drawable and draws it turned by one of four right angles. onBoundsChange
 * rotates the bounds by the negative angle to size the inner drawable, and draw rotates the canvas
 * by the angle and shifts it so the inner drawable lands back inside the bounds. Padding is the
 * inner drawable's padding rotated the same way. angle is a public field, so after changing it,
 * updatePadding must be called and the bounds set again. Drawable only calls onBoundsChange when
 * the bounds actually differ.
 */
package com.cyrevia.mobile.widget;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import ru.pelraro.R;

public final class RotatedDrawable
extends Drawable {
    private final Drawable drawable;
    public Angle angle = Angle.ANGLE_0;
    private final Rect padding = new Rect();
    private final RectF rotatedBounds = new RectF();
    private final Matrix rotationMatrix = new Matrix();
    private final RectF sourceBounds = new RectF();

    private RotatedDrawable(Drawable drawable) {
        this.drawable = drawable;
        this.updatePadding();
    }

    public static RotatedDrawable create(Resources resources) {
        return new RotatedDrawable(resources.getDrawable(R.drawable.rotated_arrow));
    }

    /**
     * Example with bounds 0,0,100,40 at 90 degrees: rotatedBounds is 0,-100,40,0 and the inner
     * drawable is 40 by 100. After rotating by 90 and translating by 0,-100, its corners map to
     * screen points 100,0 and 0,40, which fill the 100 by 40 bounds. save and restoreToCount keep
     * the rotation off the caller's canvas.
     */
    @Override
    public final void draw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.rotate((float)this.angle.degrees);
        canvas.translate(this.rotatedBounds.left, this.rotatedBounds.top);
        this.drawable.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public final int getOpacity() {
        return this.drawable.getOpacity();
    }

    /**
     * Always reports that padding exists, even when every side is zero.
     */
    @Override
    public final boolean getPadding(Rect rect) {
        rect.set(this.padding);
        return true;
    }

    /**
     * Only the bounds' size is used here; the rotated rectangle's size becomes the inner
     * drawable's size. At 90 or 270 degrees width and height swap, and at 0 or 180 they stay the
     * same.
     */
    @Override
    protected final void onBoundsChange(Rect rect) {
        super.onBoundsChange(rect);
        this.sourceBounds.top = 0.0f;
        this.sourceBounds.left = 0.0f;
        this.sourceBounds.right = rect.width();
        this.sourceBounds.bottom = rect.height();
        this.rotationMatrix.setRotate((float)(- this.angle.degrees));
        this.rotationMatrix.mapRect(this.rotatedBounds, this.sourceBounds);
        this.drawable.setBounds(0, 0, (int)this.rotatedBounds.width(), (int)this.rotatedBounds.height());
    }

    @Override
    public final void setAlpha(int alpha) {
        this.drawable.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.drawable.setColorFilter(colorFilter);
    }

    /**
     * Re-reads the inner drawable's padding each time, so repeated calls do not compound. The
     * padding rectangle is treated as corner points and rotated. Example at 90 degrees with left
     * 4, top 2, right 6, bottom 8: the mapped rectangle is -8,4,-2,6, and the absolute values give
     * left 8, top 4, right 2, bottom 6, so each side takes the value of the side that turns into
     * it.
     */
    public final void updatePadding() {
        this.drawable.getPadding(this.padding);
        RectF rotatedPadding = new RectF(this.padding);
        Matrix matrix = new Matrix();
        matrix.reset();
        matrix.setRotate((float)this.angle.degrees);
        matrix.mapRect(rotatedPadding);
        this.padding.left = Math.abs((int)rotatedPadding.left);
        this.padding.right = Math.abs((int)rotatedPadding.right);
        this.padding.top = Math.abs((int)rotatedPadding.top);
        this.padding.bottom = Math.abs((int)rotatedPadding.bottom);
    }

    /**
     * Only these four multiples of 90 are offered, so both the padding rotation and the rotated
     * bounds stay axis-aligned.
     */
    public static enum Angle {
        ANGLE_0(0),
        CLOCKWISE_90(90),
        ANGLE_180(180),
        CLOCKWISE_270(270);
        
        public final int degrees;

        private Angle(int degrees) {
            this.degrees = degrees;
        }
    }

}
