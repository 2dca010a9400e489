/*
 * Resolves single theme attributes through obtainStyledAttributes and recycles each TypedArray in
 * a finally block. getThemeColor and resolveColor are aliases of getAttrColor.
 */
package ru.pelraro.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.widget.TextView;

/** Reads colours and resources from the current theme, with a resource to fall back on. */
public final class ThemeUtils {
    private ThemeUtils() {
    }

    /** The colour the theme gives for attr, else the colour resource fallbackColorRes. */
    public static int getAttrColor(Context context, int attr, int fallbackColorRes) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            // The fallback is read only after finally has recycled the array, and only when the
            // theme leaves attr unset.
            if (a.hasValue(0)) {
                return a.getColor(0, 0);
            }
        } finally {
            a.recycle();
        }
        return context.getResources().getColor(fallbackColorRes, context.getTheme());
    }

    public static int getThemeColor(Context context, int attr, int fallbackColorRes) {
        return getAttrColor(context, attr, fallbackColorRes);
    }

    public static int resolveColor(Context context, int attr, int fallbackColorRes) {
        return getAttrColor(context, attr, fallbackColorRes);
    }

    /** The resource id the theme gives for attr, else fallbackRes. */
    public static int getAttrResourceId(Context context, int attr, int fallbackRes) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            // fallbackRes is also returned when attr holds a value that is not a resource
            // reference.
            return a.getResourceId(0, fallbackRes);
        } finally {
            a.recycle();
        }
    }

    public static void setTextColorFromAttr(TextView view, int attr) {
        TypedArray a = view.getContext().obtainStyledAttributes(new int[]{attr});
        try {
            ColorStateList colors = a.getColorStateList(0);
            // When the attribute gives no colours, the view keeps its current text colour.
            if (colors != null) {
                view.setTextColor(colors);
            }
        } finally {
            a.recycle();
        }
    }

    /** Enabled state in normal, disabled state in disabled. */
    public static ColorStateList createColorStateList(int normal, int disabled) {
        // The first state set a view matches wins, and the empty set matches every state, so it
        // must stay last. A disabled view matches the negated enabled state first and gets
        // disabled; every other view gets normal.
        return new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[0]},
                new int[]{disabled, normal});
    }
}
