/*
 * Maps a position x to a scale value that runs from `from` to `to` on a back-ease-out curve, which
 * overshoots `to` before settling on it.
 */
package com.cyrevia.mobile.ui.animation;

/**
 * A scale that grows from one value to another over [0, length], overshooting a little before it
 * settles, so a view seems to pop in.
 */
public final class ScaleCurve {
    private static final float TENSION = 2.0f;
    private final float length;
    private final float from;
    private final float to;

    /**
     * length must be positive: with 0, valueAt(0) divides 0 by 0 and returns NaN.
     */
    public ScaleCurve(float length, float from, float to) {
        this.length = length;
        this.from = from;
        this.to = to;
    }

    public float valueAt(float x) {
        // Clamps x / length to [0, 1], then shifts it to [-1, 0], so t is -1 at the start and 0 at
        // the end.
        float t = Math.max(0.0f, Math.min(1.0f, x / length)) - 1.0f;
        // Gives 0 at t = -1 and 1 at t = 0, overshooting in between. With x = length / 2, t =
        // -0.5, so 0.25 * (3 * -0.5 + 2) + 1 = 1.125, which is 12.5% past the range.
        float eased = t * t * ((TENSION + 1) * t + TENSION) + 1.0f;
        return from + (to - from) * eased;
    }
}
