/*
 * Drags the stickers of a DragContainer with one finger. On the down event, onInterceptTouch picks
 * the sticker with the highest index under the finger and records where the finger and the sticker
 * started. onTouch then waits until the finger passes the touch slop and sets the sticker to its
 * start offset plus the whole finger travel, clamped by the callback. On up or cancel it reports
 * the total move and the release velocity and clears the selection. The same container is used as
 * the StickerHost for lookups and as the View for redraws.
 */
package com.cyrevia.mobile.photoeditor;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Picks the topmost sticker under a finger and drags it with one finger. The callback clamps the
 * position and hears of the pick, each move and the release.
 */
public final class StickerDragHelper {

    /** What the host of the stickers decides and hears while one is dragged. */
    public abstract static class DragHelperCallback {
        public abstract int getMaxX();

        public abstract int getMaxY();

        public abstract int clampTop(Sticker sticker, int top);

        public abstract int clampLeft(Sticker sticker, int left);

        public void onStickerPicked(Sticker sticker, int contentIndex) {
        }

        public void onStickerMoved(Sticker sticker, int left, int top) {
        }

        public void onStickerTransformed(Sticker sticker, int left, int top, int dx, int dy, int xVel, int yVel) {
        }
    }

    private final StickerHost host;
    private final View view;
    private final DragHelperCallback callback;
    private final int touchSlop;
    private VelocityTracker velocityTracker;
    private float downX, downY;
    private int startLeft, startTop;
    private boolean dragging;

    /**
     * The sticker being dragged, or null between gestures; it is cleared on every up or cancel.
     */
    public Sticker selectedSticker;

    private StickerDragHelper(Context context, DragContainer container, DragHelperCallback callback) {
        this.host = container;
        this.view = container;
        this.callback = callback;
        // The platform's distance a finger may wander before the move counts as a drag, in pixels
        // for this screen.
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static StickerDragHelper create(Context context, DragContainer container, DragHelperCallback callback) {
        return new StickerDragHelper(context, container, callback);
    }

    /** Claims the gesture when it starts on a sticker. */
    public boolean onInterceptTouch(MotionEvent event) {
        // The down event decides it: the gesture is claimed only when it starts on a sticker, and
        // later events stay claimed while one is selected.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return pick(event.getX(), event.getY());
        }
        return selectedSticker != null;
    }

    public void onTouch(MotionEvent event) {
        // The tracker is obtained on the first event of a gesture and recycled on up or cancel, so
        // each gesture measures its own velocity.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A pick that was already made by onInterceptTouch is not repeated, so the
                // recorded start point stays the same.
                if (selectedSticker == null) {
                    pick(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves with more than one finger are ignored, so a pinch or twist does not also
                // slide the sticker.
                if (selectedSticker == null || event.getPointerCount() > 1) {
                    break;
                }
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // Nothing moves until the finger has gone at least touchSlop from where it came
                // down; with a slop of 16 px, a travel of 10 px is ignored. Once dragging starts,
                // small moves count too.
                if (!dragging && Math.hypot(dx, dy) < touchSlop) {
                    break;
                }
                dragging = true;
                // The position is start plus total travel rather than a sum of steps, so there is
                // no drift; the cast truncates toward zero, and the callback may pull the result
                // back into range.
                int left = callback.clampLeft(selectedSticker, startLeft + (int) dx);
                int top = callback.clampTop(selectedSticker, startTop + (int) dy);
                selectedSticker.setOffset(left, top);
                callback.onStickerMoved(selectedSticker, left, top);
                // The container is redrawn to show the new offset.
                view.invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (selectedSticker != null) {
                    // 1000 gives the velocity in pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);
                    Sticker sticker = selectedSticker;
                    // dx and dy are the total move over the whole drag, 0 when the sticker never
                    // passed the slop.
                    callback.onStickerTransformed(sticker, sticker.getLeft(), sticker.getTop(),
                            sticker.getLeft() - startLeft, sticker.getTop() - startTop,
                            (int) velocityTracker.getXVelocity(), (int) velocityTracker.getYVelocity());
                }
                // The selection and drag state are reset even when no sticker was held, so the
                // next gesture starts clean.
                selectedSticker = null;
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            default:
                break;
        }
    }

    private boolean pick(float x, float y) {
        // The search goes from the highest index down, so where stickers overlap the one with the
        // higher index is taken, and its index goes to the callback.
        for (int i = host.getStickerCount() - 1; i >= 0; i--) {
            Sticker sticker = host.getSticker(i);
            if (sticker.contains(x, y)) {
                selectedSticker = sticker;
                downX = x;
                downY = y;
                startLeft = sticker.getLeft();
                startTop = sticker.getTop();
                callback.onStickerPicked(sticker, i);
                return true;
            }
        }
        // A miss clears any earlier selection, so a gesture away from the stickers is not claimed.
        selectedSticker = null;
        return false;
    }
}
