/*
 * getSize reserves room for the marker plus the gap, and draw fills the circle at the start of
 * that space.
 */
package ru.pelraro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * Replaces the character it covers with a round marker of size dp in color, followed by a gap of
 * dpiToleration dp; the marker is centred on a line of font px text.
 */
public class PrefixSpan extends ReplacementSpan {
    private final float diameter;
    private final float gap;
    private final int color;
    private final int font;

    public PrefixSpan(Context context, int size, int color, int font, int dpiToleration) {
        float density = context.getResources().getDisplayMetrics().density;
        this.diameter = size * density;
        this.gap = dpiToleration * density;
        this.color = color;
        this.font = font;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Sizes are converted to pixels at construction: size 8 and dpiToleration 4 at density 2
        // give 16 + 8 = 24 px. fm is left alone, so the line height is unchanged.
        return Math.round(diameter + gap);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // The paint is shared with the surrounding text, so its colour and style are restored
        // after the circle is drawn.
        int oldColor = paint.getColor();
        Paint.Style oldStyle = paint.getStyle();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        float radius = diameter / 2;
        // With a font, the centre sits half a font above the baseline, lowered by half the
        // descent: y 40, font 20 and descent 4 give 32. Otherwise it is the middle of the line
        // box.
        float centreY = font > 0 ? y - font / 2f + paint.descent() / 2 : (top + bottom) / 2f;
        canvas.drawCircle(x + radius, centreY, radius, paint);
        paint.setColor(oldColor);
        paint.setStyle(oldStyle);
    }
}
