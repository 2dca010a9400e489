/*
 * BubbleDrawables.createBubble turns each value into corner radii: both pairs, the top pair, the
 * bottom pair, or none.
 */
package com.cyrevia.mobile.ui.message;

/**
 * Which corners of a message bubble are rounded, by the message's place in its group: BOTH ends,
 * only the TOP (first), only the BOTTOM (last) or NONE (middle).
 */
public enum BubbleStyle {
    BOTH, TOP, BOTTOM, NONE
}
