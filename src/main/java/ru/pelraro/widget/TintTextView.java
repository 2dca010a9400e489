/*
 * Tints every compound drawable of the text view with one colour through an SRC_IN colour filter.
 * setTintColor stores the colour and turns tinting on, and from then on both setCompoundDrawables
 * overrides re-run applyTint after the superclass has stored the new drawables, so drawables set
 * later get the same tint.
 */
package ru.pelraro.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose compound drawables are tinted with one colour, also those set later.
 */
public class TintTextView extends TextView {

    private int tintColor;
    /**
     * Stays false until setTintColor runs, so before any colour is chosen the setters leave
     * drawables untouched.
     */
    private boolean tinted;

    public TintTextView(Context context) {
        super(context);
    }

    public TintTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTintColor(int color) {
        tintColor = color;
        tinted = true;
        applyTint();
    }

    @Override
    public void setCompoundDrawablesRelative(Drawable start, Drawable top, Drawable end, Drawable bottom) {
        super.setCompoundDrawablesRelative(start, top, end, bottom);
        applyTint();
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        applyTint();
    }

    private void applyTint() {
        if (!tinted) {
            return;
        }
        for (Drawable drawable : getCompoundDrawables()) {
            if (drawable != null) {
                // mutate() is taken before the filter so that the filter lands on this view's own
                // drawable state and not on state shared with other users of the same resource.
                // SRC_IN keeps each pixel's alpha and replaces its colour, so the icon's shape
                // stays.
                drawable.mutate().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
            }
        }
        for (Drawable drawable : getCompoundDrawablesRelative()) {
            if (drawable != null) {
                drawable.mutate().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }
}
