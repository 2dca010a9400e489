/*
 * Shows its drawable fitted and centered in MATRIX scale mode and lets the user pinch, double tap
 * and drag to zoom and pan. The image matrix is baseMatrix, the fit computed in onLayout, combined
 * with userMatrix, the user's zoom and pan in drawable coordinates. Gestures build a matrix in
 * view pixels. applyMatrix rewrites it into drawable space and adds it to userMatrix. It then
 * shifts the image back toward the edges or center, and pushes the result to the view. zoomTo
 * keeps the user scale between 1 and 4. dispatchTouchEvent feeds both detectors, tracks one
 * pointer for dragging, and hands the gesture back to the parent when the image is nearly unzoomed
 * or reaches a side edge.
 */
package com.cyrevia.mobile.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.ImageView;

public class ZoomableImageView
extends ImageView {
    private final Matrix baseMatrix = new Matrix();
    private final Matrix combinedTempMatrix;
    public View.OnClickListener clickListener;
    public OnDoubleTapListener doubleTapListener;
    private final Rect drawableRect;
    private final Matrix displayMatrix;
    public boolean dragged = false;
    private final PointF fitOffset;
    private final GestureDetectorCompat gestureDetector;
    /**
     * Detector results are ignored by dispatchTouchEvent, so these return values only matter to
     * the detector itself.
     */
    private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener(){

        // Zooms only when zoomInOnDoubleTap is set and no doubleTapListener is attached. Example:
        // from scale 1 a tap gives 2.01. From 2.01 the next step would reach 4.04, so 0.4975 is
        // used instead, bringing the scale back to 1.
        @Override
        public final boolean onDoubleTap(MotionEvent motionEvent) {
            float zoomFactor = 2.01f;
            if (ZoomableImageView.this.doubleTapListener == null && ZoomableImageView.this.zoomInOnDoubleTap) {
                // zoom back out by the inverse factor once zooming in would pass the maximum scale
                if (!(ZoomableImageView.this.userMatrix.mapRadius(1.0f) * 2.01f < 4.0f)) {
                    zoomFactor = 0.49751243f;
                }
                ZoomableImageView.this.zoomTo(zoomFactor, motionEvent.getX(), motionEvent.getY());
            }
            return true;
        }

        @Override
        public final boolean onDown(MotionEvent motionEvent) {
            return true;
        }

        // GestureDetector confirms a single tap only after the double-tap timeout, so a double tap
        // never also clicks.
        @Override
        public final boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            if (ZoomableImageView.this.clickListener != null) {
                ZoomableImageView.this.playSoundEffect(SoundEffectConstants.CLICK);
                ZoomableImageView.this.clickListener.onClick(ZoomableImageView.this);
            }
            return true;
        }

    };
    private final RectF imageBounds;
    private final PointF touchOffset;
    private final Matrix translateTempMatrix;
    private final Matrix offsetTempMatrix;
    protected final RectF viewBounds;
    private final Rect viewRect;
    private final RectF tempRectF;
    public boolean zoomInOnDoubleTap;
    private final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener(){

        public final boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            ZoomableImageView.this.zoomTo(scaleGestureDetector.getScaleFactor(), scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
            return true;
        }

    };
    private final Matrix scaleTempMatrix;
    private final ScaleGestureDetector scaleDetector;
    /**
     * The id of the pointer that drives dragging, or -1 when no gesture is in progress.
     */
    private int activePointerId;
    private final Matrix concatTempMatrix;
    private final Matrix inverseBaseMatrix = new Matrix();
    /**
     * The user's zoom and pan, kept in drawable coordinates. Its mapRadius(1) is read as the
     * current zoom, with 1 meaning the fitted size.
     */
    public final Matrix userMatrix = new Matrix();
    private float lastTouchX;
    private float lastTouchY;

    public ZoomableImageView(Context context) {
        this(context, null);
    }

    /**
     * Both detectors are built here with listeners that are already assigned, because those field
     * initializers run before this body.
     */
    public ZoomableImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.displayMatrix = new Matrix();
        this.viewBounds = new RectF();
        this.imageBounds = new RectF();
        this.scaleTempMatrix = new Matrix();
        this.concatTempMatrix = new Matrix();
        this.combinedTempMatrix = new Matrix();
        this.translateTempMatrix = new Matrix();
        this.offsetTempMatrix = new Matrix();
        this.viewRect = new Rect();
        this.drawableRect = new Rect();
        this.tempRectF = new RectF();
        this.touchOffset = new PointF();
        this.fitOffset = new PointF();
        this.activePointerId = -1;
        this.scaleDetector = new ScaleGestureDetector(context, this.scaleListener);
        this.gestureDetector = new GestureDetectorCompat(context, this.gestureListener);
        this.setScaleType(ImageView.ScaleType.MATRIX);
    }

    /**
     * Applies matrix, given in view coordinates, on top of the current display. It then shifts the
     * image back by the offset from computeOffset. A non-null undoneShift receives that shift negated,
     * which is the part of the move that was undone.
     */
    private void applyMatrix(Matrix matrix, PointF undoneShift) {
        Matrix drawableMatrix = this.concatTempMatrix;
        this.concatMatrices(matrix, drawableMatrix);
        this.userMatrix.postConcat(drawableMatrix);
        RectF imageRect = this.tempRectF;
        imageRect.set(this.imageBounds);
        Matrix combinedMatrix = this.combinedTempMatrix;
        combinedMatrix.setConcat(this.baseMatrix, this.userMatrix);
        combinedMatrix.mapRect(imageRect);
        this.computeOffset(this.fitOffset, imageRect);
        if (undoneShift != null) {
            undoneShift.x = - this.fitOffset.x;
            undoneShift.y = - this.fitOffset.y;
        }
        // move the image back so it stays within the view bounds
        Matrix translateMatrix = this.translateTempMatrix;
        translateMatrix.setTranslate(this.fitOffset.x, this.fitOffset.y);
        Matrix offsetMatrix = this.offsetTempMatrix;
        this.concatMatrices(translateMatrix, offsetMatrix);
        this.userMatrix.postConcat(offsetMatrix);
        this.updateImageMatrix();
    }

    /**
     * Produces inverseBase times viewMatrix times base. Adding that to userMatrix turns base times
     * user into viewMatrix times base times user, so the image moves by exactly viewMatrix in view
     * pixels.
     */
    private void concatMatrices(Matrix viewMatrix, Matrix result) {
        result.set(viewMatrix);
        result.postConcat(this.inverseBaseMatrix);
        result.preConcat(this.baseMatrix);
    }

    /**
     * Every change to baseMatrix or userMatrix must end here, or the view keeps drawing the old
     * matrix.
     */
    private void updateImageMatrix() {
        this.displayMatrix.setConcat(this.baseMatrix, this.userMatrix);
        this.setImageMatrix(this.displayMatrix);
    }

    /**
     * After the reset, a zoom by 1 goes through applyMatrix, which re-centers the image and pushes
     * the new matrix to the view.
     */
    public final void resetZoom() {
        this.resetMatrix();
        this.invalidate();
        this.zoomTo(1.0f, 0.0f, 0.0f);
    }

    /**
     * Returning false keeps drag moves in this view even when it is unzoomed, instead of handing
     * them to the parent.
     */
    protected boolean canScrollImage() {
        return true;
    }

    /**
     * How many times the content exceeds the view on the tighter axis. A 2000 by 1000 drawable in
     * a 1000 by 1000 view gives 2, so base scale 1/2 fits it as 1000 by 500.
     */
    protected float computeMinScale(Rect bounds, Rect content) {
        int width = bounds.width();
        int height = bounds.height();
        return Math.max((float)content.width() / (float)width, (float)content.height() / (float)height);
    }

    /**
     * An edge that leaves a gap on one side while the other side overhangs is pulled flush. In a
     * view 0 to 1000 wide, an image spanning -300 to 900 gets +100. An image spanning -100 to 1100
     * overhangs both sides and stays put. An image that fits, such as 100 to 700, is centered by
     * +100.
     */
    protected void computeOffset(PointF offset, RectF imageRect) {
        float offsetX = 0.0f;
        float offsetY = 0.0f;
        if (imageRect.left < this.viewBounds.left && imageRect.right < this.viewBounds.right) {
            offsetX = this.viewBounds.right - imageRect.right;
        }
        if (imageRect.right > this.viewBounds.right && imageRect.left > this.viewBounds.left) {
            offsetX = this.viewBounds.left - imageRect.left;
        }
        if (imageRect.top < this.viewBounds.top && imageRect.bottom < this.viewBounds.bottom) {
            offsetY = this.viewBounds.bottom - imageRect.bottom;
        }
        if (imageRect.bottom > this.viewBounds.bottom && imageRect.top > this.viewBounds.top) {
            offsetY = this.viewBounds.top - imageRect.top;
        }
        // center the image along an axis on which it fits inside the view
        if (imageRect.left >= this.viewBounds.left && imageRect.right <= this.viewBounds.right) {
            offsetX = offsetX + (this.viewBounds.centerX() - imageRect.centerX());
        }
        if (imageRect.top >= this.viewBounds.top && imageRect.bottom <= this.viewBounds.bottom) {
            offsetY = offsetY + (this.viewBounds.centerY() - imageRect.centerY());
        }
        offset.x = offsetX;
        offset.y = offsetY;
    }

    /**
     * Events never reach super, so View's own touch and click handling do not run here. This
     * method returns false only when handing the gesture to the parent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        this.scaleDetector.onTouchEvent(motionEvent);
        this.gestureDetector.onTouchEvent(motionEvent);
        // Both detectors see every event before this switch does.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                float x = motionEvent.getX();
                float y = motionEvent.getY();
                this.lastTouchX = x;
                this.lastTouchY = y;
                this.activePointerId = motionEvent.getPointerId(0);
                // Blocks the parent from intercepting until a move decides whether this view keeps
                // the gesture.
                this.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            }
            case MotionEvent.ACTION_UP: {
                this.activePointerId = -1;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (this.scaleDetector.isInProgress()) {
                    // Kept current during a pinch, so a drag that follows starts from the finger.
                    int pointerIndex = motionEvent.findPointerIndex(this.activePointerId);
                    this.lastTouchX = motionEvent.getX(pointerIndex);
                    this.lastTouchY = motionEvent.getY(pointerIndex);
                    break;
                }
                float scale = this.userMatrix.mapRadius(1.0f);
                // Below 1.1, for example at user scale 1.05, the image counts as unzoomed, and the
                // parent may take the gesture over.
                if (this.canScrollImage() && scale - 1.0f < 0.1) {
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                int pointerIndex = motionEvent.findPointerIndex(this.activePointerId);
                float x = motionEvent.getX(pointerIndex);
                float y = motionEvent.getY(pointerIndex);
                float lastX = this.lastTouchX;
                float lastY = this.lastTouchY;
                PointF pointF = this.touchOffset;
                pointF.set(0.0f, 0.0f);
                this.dragged = true;
                Matrix matrix = this.scaleTempMatrix;
                matrix.setTranslate(x - lastX, y - lastY);
                // touchOffset receives the part of the move that applyMatrix undid. Dragging right
                // by 30 when the left edge already touches the view gives an undone x of 30.
                this.applyMatrix(matrix, pointF);
                this.lastTouchX = x;
                this.lastTouchY = y;
                // the image hit its edge, so let the parent take over the gesture
                if (Math.abs(pointF.x) >= 0.001f) {
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                this.activePointerId = -1;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                int pointerIndex = (motionEvent.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                if (motionEvent.getPointerId(pointerIndex) == this.activePointerId) {
                    // the active pointer went up, continue tracking the other one
                    int newPointerIndex = 0;
                    if (pointerIndex == 0) {
                        newPointerIndex = 1;
                    }
                    this.lastTouchX = motionEvent.getX(newPointerIndex);
                    this.lastTouchY = motionEvent.getY(newPointerIndex);
                    this.activePointerId = motionEvent.getPointerId(newPointerIndex);
                }
                break;
            }
            default: {
                break;
            }
        }
        return true;
    }

    /**
     * Rebuilt on every layout with a drawable: translate the drawable's center onto the view's
     * center, then scale by the inverse of computeMinScale around that center. viewBounds and
     * imageBounds, used by computeOffset and applyMatrix, are refreshed here too.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (this.getDrawable() != null) {
            Rect viewRect = this.viewRect;
            viewRect.set(0, 0, right - left, bottom - top);
            Rect drawableRect = this.drawableRect;
            drawableRect.set(this.getDrawable().getBounds());
            Matrix baseMatrix = this.baseMatrix;
            float scale = this.computeMinScale(viewRect, drawableRect);
            float centerX = viewRect.exactCenterX();
            float centerY = viewRect.exactCenterY();
            baseMatrix.setTranslate(centerX - drawableRect.exactCenterX(), centerY - drawableRect.exactCenterY());
            baseMatrix.postScale(1.0f / scale, 1.0f / scale, centerX, centerY);
            this.baseMatrix.invert(this.inverseBaseMatrix);
            this.viewBounds.set(viewRect);
            this.imageBounds.set(drawableRect);
            this.updateImageMatrix();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Any zoom from the previous image is discarded before the new one is shown. The layout
        // applies the reset matrix even when the new image has the same size.
        this.resetMatrix();
        super.setImageDrawable(drawable);
        this.requestLayout();
    }

    @Override
    public void setImageResource(int resId) {
        this.resetMatrix();
        super.setImageResource(resId);
        this.requestLayout();
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.clickListener = onClickListener;
    }

    public void setOnDoubleTapListener(OnDoubleTapListener onDoubleTapListener) {
        this.doubleTapListener = onDoubleTapListener;
    }

    public void setZoomInOnDoubleTap(boolean zoomInOnDoubleTap) {
        this.zoomInOnDoubleTap = zoomInOnDoubleTap;
    }

    /**
     * Both limits are tested against the unclamped product. Example: at scale 3 with factor 1.5,
     * 4.5 is over 4, so factor becomes 4/3. At 1.2 with 0.5, factor becomes 1/1.2, giving 1. The
     * focus point stays fixed in view coordinates before applyMatrix re-fits the image.
     */
    final void zoomTo(float factor, float focusX, float focusY) {
        float currentScale = this.userMatrix.mapRadius(1.0f);
        float newScale = currentScale * factor;
        if (newScale > 4.0f) {
            factor = 4.0f / currentScale;
        }
        if (newScale < 1.0f) {
            factor = 1.0f / currentScale;
        }
        Matrix matrix = this.scaleTempMatrix;
        matrix.setScale(factor, factor, focusX, focusY);
        this.applyMatrix(matrix, null);
    }

    /**
     * Clears only the user transform. The view shows it once updateImageMatrix next runs, through
     * layout or applyMatrix.
     */
    protected void resetMatrix() {
        this.userMatrix.reset();
    }


    /**
     * Has no methods. In this code only its presence matters, since a set listener turns off
     * double-tap zoom.
     */
    public static interface OnDoubleTapListener {
    }

}
