/*
 * Appends a drawn badge to a display name. getBadge picks a colour from the badge type, with 0
 * meaning none. withBadge adds a space and one placeholder character that BadgeSpan replaces with
 * a coloured disc and a white dot.
 */
package ru.pelraro.instantmessanger.icq;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ReplacementSpan;

/**
 * A name followed by a round badge (a coloured ring around a white dot).
 */
public final class BadgeText {
    public static final int BADGE_OFFICIAL = 1;
    public static final int BADGE_VERIFIED = 2;

    private BadgeText() {
    }

    /** The badge's colour for the type; 0 when the type shows none. */
    public static int getBadge(int badgeType, boolean isShowNameLogo) {
        switch (badgeType) {
            case BADGE_OFFICIAL:
                return Color.rgb(0x1E, 0x88, 0xE5);
            case BADGE_VERIFIED:
                return Color.rgb(0x43, 0xA0, 0x47);
            default:
                // Unknown types get a gray badge only when isShowNameLogo is set, and otherwise 0.
                return isShowNameLogo ? Color.GRAY : 0;
        }
    }

    public static CharSequence withBadge(int outerRadius, int innerRadius, int dotRadius, CharSequence name, int color) {
        // A colour of 0, as getBadge returns for no badge, leaves the name unchanged and allocates
        // nothing.
        if (color == 0) {
            return name;
        }
        // The space keeps the badge apart from the name; only the single character after it is
        // spanned.
        SpannableStringBuilder text = new SpannableStringBuilder(name).append(' ');
        int start = text.length();
        text.append('\u25CF');
        text.setSpan(new BadgeSpan(outerRadius, innerRadius, dotRadius, color), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * Draws over exactly one character, and its width is the outer diameter passed to withBadge.
     */
    static final class BadgeSpan extends ReplacementSpan {
        private final int outer;
        private final int ring;
        private final int dot;
        private final int color;

        BadgeSpan(int outer, int ring, int dot, int color) {
            this.outer = outer;
            this.ring = ring;
            this.dot = dot;
            this.color = color;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // Only the width changes; fm is left alone, so the line height stays that of the text.
            return outer;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            // The paint is shared with the surrounding text, so its colour is saved here and
            // restored at the end.
            int oldColor = paint.getColor();
            float cx = x + outer / 2f;
            float cy = (top + bottom) / 2f;
            paint.setColor(color);
            // The coloured disc's radius is outer/2 − ring/4. For example, with outer 16, ring 4
            // and dot 6, the centre is x + 8 and the radius is 7.
            canvas.drawCircle(cx, cy, outer / 2f - ring / 4f, paint);
            paint.setColor(Color.WHITE);
            // The white dot is capped at outer/4, so in the example above it gets radius min(6, 4)
            // = 4 and leaves a 3-pixel coloured ring.
            canvas.drawCircle(cx, cy, Math.min(dot, outer / 4f), paint);
            paint.setColor(oldColor);
        }
    }
}
