/*
 * Hosts movable bitmap stickers drawn over the container's own content, and routes touches to a
 * drag helper plus scale and rotation detectors that edit the selected sticker. Stickers live in
 * one list whose order is the paint order, so the last entry appears on top, and picking a sticker
 * moves it there. Each change to a sticker's position, scale or rotation ends with
 * updateStickerBounds, which schedules a redraw of just that sticker's rectangle. Width and height
 * captured in onSizeChanged feed the drag callback's limits, and setHandleTouches(false) turns off
 * both interception and touch handling.
 */
package com.cyrevia.mobile.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.statistics.StatParam;
import ru.pelraro.statistics.StatReport;
import ru.pelraro.statistics.StatisticsEvent;

public class DragContainer extends FrameLayout implements StickerHost
{

    /**
     * Bitmap filtering is enabled in initialize, so scaled and rotated stickers are smoothed.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected final List<Sticker> stickers = new ArrayList<Sticker>();

    /**
     * Applied after each sticker's own transform in onDraw, so it moves or scales every sticker at
     * once.
     */
    protected final Matrix stickerMatrix = new Matrix();
    /**
     * Reused for every sticker on every draw, so no matrix is allocated per frame.
     */
    private final Matrix drawMatrix = new Matrix();

    StickerDragHelper stickerDragHelper;

    DragListener dragListener;

    private StickerAddedListener stickerAddedListener;

    int width, height;

    private ScaleGestureDetector scaleDetector;

    private RotationDetector rotationDetector;

    private boolean handleTouches = true;

    public DragContainer(Context context)
    {
        super(context);
        initialize();
    }

    public DragContainer(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize()
    {
        // A FrameLayout skips onDraw by default; without this the stickers would never be painted.
        setWillNotDraw(false);
        stickerDragHelper = StickerDragHelper.create(getContext(), this, new DragCallback());
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener()
        {

            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                float scaleFactor = detector.getScaleFactor();
                // A factor within 0.01 of 1, such as 1.005, is ignored and false is returned, so
                // the detector keeps accumulating span until the change is large enough to apply.
                if (Math.abs(1.0f - scaleFactor) < 0.01)
                {
                    return false;
                }
                Sticker selectedSticker = stickerDragHelper.selectedSticker;
                if (selectedSticker != null)
                {
                    // Scale multiplies, so two steps of 1.1 give 1.21 times the size.
                    selectedSticker.scale *= scaleFactor;
                    updateStickerBounds(selectedSticker);
                }
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector)
            {
              // Reported once per pinch start, even if no sticker is selected.
              new StatReport(StatisticsEvent.Editor_stickers)
                    .put(StatParam.EditorAction.Resize, "1").send();
              return super.onScaleBegin(detector);
            }
        });
        // Turns off double-tap-and-drag scaling, so only two-finger pinches resize.
        android.support.v4.view.ScaleGestureDetectorCompat.setQuickScaleEnabled(scaleDetector, false);
        rotationDetector = new RotationDetector(getContext(), new RotationDetector.RotationListener()
        {

            float startRotation;

            @Override
            public boolean onRotateBegin(RotationDetector detector)
            {
                Sticker selectedSticker = stickerDragHelper.selectedSticker;
                if (selectedSticker != null)
                {
                    // Captured so onRotate can compute the angle from the value at gesture start
                    // rather than add to the current one.
                    startRotation = selectedSticker.rotation;
                }
              new StatReport(StatisticsEvent.Editor_stickers)
                    .put(StatParam.EditorAction.Rotate, "1").send();
              return super.onRotateBegin(detector);
            }

            @Override
            public void onRotateEnd(RotationDetector detector)
            {
                super.onRotateEnd(detector);
                // Reset so a rotation that begins with no sticker selected starts from 0.
                startRotation = 0;
            }

            @Override
            public boolean onRotate(RotationDetector detector)
            {
                Sticker selectedSticker = stickerDragHelper.selectedSticker;
                if (selectedSticker != null)
                {
                    float rotationDegreesDelta = detector.getDeltaDegrees();

                    new StringBuilder("getRotationDegreesDelta ").append(rotationDegreesDelta).append(" rotation ").append(selectedSticker.rotation);

                    // The delta is subtracted from the starting angle, so start 30 and delta 45
                    // give -15; Java's % keeps the sign, so -400 becomes -40.
                    selectedSticker.rotation = (startRotation - rotationDegreesDelta) % 360;
                    updateStickerBounds(selectedSticker);
                }
                return true;
            }
        });
        paint.setFilterBitmap(true);
    }

    final public void addSticker(Bitmap bitmap, int left, int top, String path, PhotoEditorTrack.TrackParams params)
    {
        Sticker sticker = new Sticker(bitmap, left, top, path, params);
        // Appending puts the new sticker above all existing ones, and its area is redrawn before
        // the listener hears of it.
        stickers.add(sticker);
        updateStickerBounds(sticker);
        if(stickerAddedListener != null)
        {
            stickerAddedListener.onStickerAdded();
        }
    }

    final public void removeSticker(Sticker sticker)
    {
        // Only a sticker that was in the list is invalidated; its old rectangle is redrawn so it
        // disappears.
        if (stickers.remove(sticker))
        {
            updateStickerBounds(sticker);
        }
    }

    final void updateStickerBounds(Sticker sticker)
    {
        Rect rect = sticker.getBounds();
        // Only the sticker's bounds are invalidated, on the next animation frame, which keeps
        // redraws during a drag small.
        android.support.v4.view.ViewCompat.postInvalidateOnAnimation(this, rect.left, rect.top, rect.right, rect.bottom);
    }

    @Override
    final public Sticker getSticker(int index)
    {
        return stickers.get(index);
    }

    public DragListener getDragListener()
    {
        return dragListener;
    }

    @Override
    public int getStickerCount()
    {
        return stickers.size();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (!stickers.isEmpty())
        {
            // Index order is paint order, so later stickers cover earlier ones.
            for (int i = 0; i < stickers.size(); i++)
            {
                Sticker sticker = stickers.get(i);
                drawMatrix.reset();
                // Transform order is scale about the origin, move to the sticker's left and top,
                // rotate about its centre, then apply the container-wide matrix; with scale 2 and
                // left 100, bitmap pixel (10, 0) lands at (120, 0) before rotation.
                drawMatrix.setScale(sticker.scale, sticker.scale);
                drawMatrix.postTranslate(sticker.getLeft(), sticker.getTop());
                drawMatrix.postRotate(sticker.rotation, sticker.centerX, sticker.centerY);
                drawMatrix.postConcat(stickerMatrix);
                // The shared paint is set per sticker, so one sticker's alpha does not carry over
                // to the next.
                paint.setAlpha(sticker.alpha);
                canvas.drawBitmap(sticker.bitmap, drawMatrix, paint);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // When the helper claims the gesture, children stop receiving it and it comes to
        // onTouchEvent instead.
        if (handleTouches && stickerDragHelper.onInterceptTouch(event))
        {
            return true;
        }
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // Stored for DragCallback, which uses them as drag limits.
        height = h;
        width = w;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (handleTouches)
        {
            // Every event goes to all three, so pinch, rotate and drag can run in the same
            // gesture; the detectors act on whatever sticker the helper has selected.
            scaleDetector.onTouchEvent(event);
            rotationDetector.onTouchEvent(event);
            stickerDragHelper.onTouch(event);
            // The gesture is kept while a sticker is selected; otherwise the default view handling
            // decides.
            return stickerDragHelper.selectedSticker != null || super.onTouchEvent(event);
        }
        return false;
    }

    public void setDragListener(final DragListener dragListener)
    {
        this.dragListener = dragListener;
    }

    public void setHandleTouches(boolean handleTouches)
    {
        this.handleTouches = handleTouches;
    }

    public void setStickerListener(StickerAddedListener listener)
    {
        stickerAddedListener = listener;
    }

    public interface DragListener
    {

        public void onStickersReordered();

        public void onStickerReleased(Sticker sticker, int x, int y);

        public void onStickerDragged(Sticker sticker, int x, int y);

    }

    public interface StickerAddedListener
    {

        public void onStickerAdded();

    }

    final class DragCallback extends StickerDragHelper.DragHelperCallback
    {

        @Override
        final public int getMaxY()
        {
            return height;
        }

        @Override
        final public int getMaxX()
        {
            return width;
        }

        @Override
        final public int clampTop(Sticker sticker, int top)
        {
            final int topBound = getPaddingTop();
            final int bottomBound = height;
            // A sticker may move up until only its bottom edge reaches the top padding and down
            // until its top reaches the height; with padding 0, height 1000 and sticker height
            // 200, a top of -500 becomes -200 and 1200 becomes 1000.
            final int newTop = Math.min(Math.max(top, topBound - sticker.getHeight()), bottomBound);

            return newTop;
        }

        @Override
        final public int clampLeft(Sticker sticker, int left)
        {
            final int leftBound = getPaddingLeft();
            final int rightBound = width;
            // Same rule horizontally: left ranges from the left padding minus the sticker width up
            // to the container width.
            final int newLeft = Math.min(Math.max(left, leftBound - sticker.getWidth()), rightBound);

            return newLeft;
        }

        @Override
        public void onStickerPicked(Sticker sticker, int contentIndex)
        {
            super.onStickerPicked(sticker, contentIndex);
            // bring sticker to front
            if (sticker != stickers.get(stickers.size() - 1))
            {
                stickers.remove(sticker);
                stickers.add(sticker);
            }
            // Listeners are told of a reorder on every pick, even when the sticker was already
            // last.
            if (dragListener != null)
            {
                dragListener.onStickersReordered();
            }
        }

        @Override
        public void onStickerMoved(Sticker sticker, int left, int top)
        {
            super.onStickerMoved(sticker, left, top);
            if (dragListener != null)
            {
                // Called on each move with the clamped left and top.
                dragListener.onStickerDragged(sticker, left, top);
            }
        }

        @Override
        public void onStickerTransformed(Sticker sticker, int left, int top, int dx, int dy, int xVel, int yVel)
        {
            super.onStickerTransformed(sticker, left, top, dx, dy, xVel, yVel);
            // correct sticker position offset
            sticker.setOffset(left, top);

            // After the offset is written, the sticker's rectangle at its final position is
            // redrawn and the listener gets the release point.
            updateStickerBounds(sticker);

            if (dragListener != null)
            {
                dragListener.onStickerReleased(sticker, left, top);
            }
        }

    }

}
