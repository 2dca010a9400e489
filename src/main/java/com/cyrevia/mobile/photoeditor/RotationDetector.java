/*
 * Follows a two-finger twist from a stream of touch events. When a second finger comes down it
 * stores the angle of the line from finger 0 to finger 1 and asks the listener whether to begin.
 * Each move then sets deltaDegrees to the start angle minus the current angle, and the listener
 * hears it. The twist ends when any finger lifts or the gesture is cancelled. The state is kept
 * between calls, so every event of the gesture must be passed in, in order.
 */
package com.cyrevia.mobile.photoeditor;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Two-finger twist detector. getDeltaDegrees is the angle the line between the first two fingers
 * turned since the gesture began, counter-clockwise on screen positive.
 */
public class RotationDetector {

    /** Hears a twist; the default answers accept it. */
    public static class RotationListener {
        /**
         * Returning false here refuses the twist, and moves are then ignored until a new one
         * begins.
         */
        public boolean onRotateBegin(RotationDetector detector) {
            return true;
        }

        public boolean onRotate(RotationDetector detector) {
            return false;
        }

        public void onRotateEnd(RotationDetector detector) {
        }
    }

    private final RotationListener listener;
    private boolean inProgress;
    private float startAngle;
    private float deltaDegrees;

    public RotationDetector(Context context, RotationListener listener) {
        this.listener = listener;
    }

    public float getDeltaDegrees() {
        return deltaDegrees;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger coming down starts a twist; a third finger does not
                // restart one already running.
                if (!inProgress && event.getPointerCount() == 2) {
                    startAngle = angle(event);
                    deltaDegrees = 0;
                    // The gesture is in progress only if the listener agrees to begin.
                    inProgress = listener.onRotateBegin(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (inProgress && event.getPointerCount() >= 2) {
                    // Screen y grows downwards, so a clockwise turn raises the atan2 angle and
                    // start minus current is negative; for example fingers level at 0° that end
                    // with finger 1 straight below finger 0 (90°) give -90, a 90° clockwise twist.
                    deltaDegrees = startAngle - angle(event);
                    listener.onRotate(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            // Lifting any finger, not just the last one, ends the twist.
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    inProgress = false;
                    listener.onRotateEnd(this);
                }
                break;
            default:
                break;
        }
        // Always true, so the caller keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Uses pointers at indices 0 and 1, whichever fingers those are at the time of the event.
     */
    private static float angle(MotionEvent event) {
        double dx = event.getX(1) - event.getX(0);
        double dy = event.getY(1) - event.getY(0);
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }
}
