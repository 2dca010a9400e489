/*
 * Draws a circular progress ring: a full dim track, plus either an arc for the loaded percentage
 * or, at 0%, a short accent arc. While the drawable is running, a self-rescheduling frame Runnable
 * redraws it about every 16 ms and rotates the arc once per duration. setMode(HIDDEN) both hides
 * the ring and stops the animation. Entering PROGRESS needs a separate start() call to animate.
 */
package com.cyrevia.mobile.ui.message;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Round loading indicator: a dim track and an arc for the loaded part, turning once per duration
 * while started. Until anything is loaded a short accent arc spins alone.
 */
public class ProgressDrawable extends Drawable implements Animatable {

    public enum ProgressMode {
        PROGRESS,
        HIDDEN
    }

    /**
     * Roughly 60 frames a second.
     */
    private static final long FRAME_DELAY = 16L;
    /**
     * In degrees: the length of the arc drawn while progress is 0.
     */
    private static final float WAITING_SWEEP = 30f;

    /**
     * HIDDEN, the default, makes draw() paint nothing. Assigning the field directly skips the
     * stop() and redraw that setMode performs.
     */
    public ProgressMode mode = ProgressMode.HIDDEN;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final int strokeWidth;
    private final int duration;
    private int progress;
    private boolean running;
    private long startTime;

    /**
     * Reschedules itself only while running. After stop() clears the flag, an already-queued frame
     * ends the loop.
     */
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (running) {
                invalidateSelf();
                scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
            }
        }
    };

    public ProgressDrawable(int color, int dimColor, int accentColor, int strokeWidth, int duration) {
        this.strokeWidth = strokeWidth;
        // At least 1, so the modulo and division in draw() never divide by zero.
        this.duration = Math.max(1, duration);
        setupPaint(trackPaint, dimColor);
        setupPaint(progressPaint, color);
        setupPaint(accentPaint, accentColor);
    }

    private void setupPaint(Paint paint, int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setMode(ProgressMode mode) {
        this.mode = mode;
        // Switching away from PROGRESS stops the animation. Switching to PROGRESS does not start
        // it.
        if (mode != ProgressMode.PROGRESS) {
            stop();
        }
        invalidateSelf();
    }

    /** Percent loaded, 0 to 100. */
    public void setProgress(int progress) {
        // Clamped, so the sweep stays between 0 and 360 degrees.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidateSelf();
    }

    @Override
    public void start() {
        // Repeated start() calls neither reset the rotation phase nor queue a second frame loop.
        if (running) {
            return;
        }
        running = true;
        startTime = SystemClock.uptimeMillis();
        // scheduleSelf goes through the drawable's Callback. With no view attached, no frame is
        // queued even though running is true.
        scheduleSelf(frame, startTime + FRAME_DELAY);
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(frame);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mode == ProgressMode.HIDDEN) {
            return;
        }
        Rect bounds = getBounds();
        // The oval is inset by half the stroke width, so the stroke stays inside the bounds.
        float inset = strokeWidth / 2f;
        arcBounds.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
        // Elapsed time within the current turn, as degrees. With duration 1000 and 2250 ms
        // elapsed, the remainder is 250, giving 90°. When not running, the arc stays still.
        float rotation = running ? 360f * ((SystemClock.uptimeMillis() - startTime) % duration) / duration : 0f;
        canvas.drawOval(arcBounds, trackPaint);
        if (progress == 0) {
            // Subtracting 90° starts the arc at 12 o'clock instead of 3 o'clock.
            canvas.drawArc(arcBounds, rotation - 90f, WAITING_SWEEP, false, accentPaint);
        } else {
            // 3.6 degrees per percent, so 50% sweeps 180° and 100% closes the circle.
            canvas.drawArc(arcBounds, rotation - 90f, 3.6f * progress, false, progressPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // The natural size is 12 stroke widths, so a 4 px stroke gives a 48 px ring.
        return strokeWidth * 12;
    }

    @Override
    public int getIntrinsicHeight() {
        return strokeWidth * 12;
    }

    @Override
    public void setAlpha(int alpha) {
        // Applies one alpha to all three paints, replacing the alpha part of each colour.
        trackPaint.setAlpha(alpha);
        progressPaint.setAlpha(alpha);
        accentPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        trackPaint.setColorFilter(colorFilter);
        progressPaint.setColorFilter(colorFilter);
        accentPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // The round strokes leave the corners transparent, so the drawable never reports itself as
        // opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
