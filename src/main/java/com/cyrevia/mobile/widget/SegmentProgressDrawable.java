/*
 * Draws a horizontal bar of count equal segments with equal gaps, for a step indicator in which
 * segment index is current. Segment width comes from the bounds width, and the dash effects that
 * cut one long path into segments are rebuilt whenever the bounds change. draw strokes three
 * ranges along one line: the segments from the first through the current one, the segments after
 * it, and the part of the current segment past progress. Each range is stroked twice, a wide
 * stroke first and then a narrow one on top. The canvas is mirrored for right-to-left layouts so
 * segments fill from the right.
 */
package com.cyrevia.mobile.widget;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import ru.pelraro.R;
import ru.pelraro.util.AppUtils;

public final class SegmentProgressDrawable
extends Drawable {
    private final Paint paint;
    private final Path path;
    private boolean isRtl;
    /**
     * Read in draw as a fraction of the current segment's width, so 0.4 on a 95 px segment marks
     * the point 38 px in. StrokeProgressView writes it directly.
     */
    float progress;
    private int segmentCount;
    private int segmentIndex;
    private final float strokeWidth = AppUtils.dpToPx(3);
    private final float spacing = AppUtils.dpToPx(2);
    /**
     * Width of the wide underlay stroke and the gap of the wide dash pattern. With 6 px stroke and
     * 4 px spacing this is 10.
     */
    private final float dashLength = this.strokeWidth + this.spacing;
    /**
     * One gap plus its round caps in whole pixels. It is used as the outer margin on each side and
     * as the gap of the narrow dash pattern.
     */
    private final int segmentPeriod = Math.round(this.spacing + this.strokeWidth);
    private DashPathEffect dashSpaceEffect;
    private DashPathEffect dashEffect;
    private int color;

    /**
     * index must be less than count, or IndexOutOfBoundsException is thrown. The text direction is
     * read once here, so the mirroring does not follow later layout changes.
     */
    public SegmentProgressDrawable(Resources resources, int index, int count) {
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.path = new Path();
        this.segmentCount = count;
        this.segmentIndex = index;
        if (index >= count) {
            throw new IndexOutOfBoundsException("index = " + index + ", count " + count);
        }
        this.paint.setStrokeWidth(this.strokeWidth);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.color = resources.getColor(R.color.segment_progress);
        this.isRtl = AppUtils.isLayoutRtl(resources);
    }

    /**
     * Takes count+1 margins of segmentPeriod off the width and splits the rest. Example: width
     * 430, count 4, period 10 gives (430 - 50) / 4 = 95, so segments start at 10, 115, 220 and 325
     * and the last ends at 420, ten short of the edge. Results of 1 or less become 1.
     */
    private int getSegmentWidth() {
        int width = (this.getBounds().width() - this.segmentPeriod * (this.segmentCount + 1)) / this.segmentCount;
        if (width <= 1) {
            return 1;
        }
        return width;
    }

    /**
     * Every path starts at segmentPeriod or a later segment start, so the dash patterns, which
     * repeat every segment width plus gap, line up with segment boundaries. The wide and narrow
     * passes use different gaps, which keeps the narrow stroke's round caps inside each wide
     * segment.
     */
    @Override
    public final void draw(Canvas canvas) {
        canvas.save();
        if (this.isRtl) {
            canvas.scale(-1.0f, 1.0f, (float)canvas.getWidth() / 2.0f, 0.0f);
        }
        // segments up to and including the current one
        this.paint.setColor(this.color);
        this.paint.setStrokeWidth(this.dashLength);
        this.paint.setPathEffect(this.dashEffect);
        int reachedEnd;
        // For the last segment the end is the canvas width minus the margin, so rounding in
        // getSegmentWidth cannot leave the final segment short. Otherwise, index 1 in the example
        // gives 2 * 95 + 2 * 10 = 210.
        if (this.segmentIndex == this.segmentCount - 1) {
            reachedEnd = canvas.getWidth() - this.segmentPeriod;
        } else {
            reachedEnd = (this.segmentIndex + 1) * this.getSegmentWidth() + this.segmentPeriod * (this.segmentIndex + 1);
        }
        this.path.rewind();
        this.path.moveTo((float)this.segmentPeriod, this.strokeWidth);
        this.path.lineTo((float)reachedEnd, this.strokeWidth);
        canvas.drawPath(this.path, this.paint);
        this.paint.setColor(872415231);
        this.paint.setStrokeWidth(this.strokeWidth);
        this.paint.setPathEffect(this.dashSpaceEffect);
        this.path.rewind();
        this.path.moveTo((float)this.segmentPeriod, this.strokeWidth);
        this.path.lineTo((float)reachedEnd, this.strokeWidth);
        canvas.drawPath(this.path, this.paint);
        if (this.segmentIndex != this.segmentCount - 1) {
            // segments after the current one
            this.paint.setColor(436207616);
            this.paint.setStrokeWidth(this.dashLength);
            this.paint.setPathEffect(this.dashEffect);
            // This is the start of segment index+1, one gap past reachedEnd. With index 1 in the
            // example, 2 * 95 + 3 * 10 = 220.
            int remainingStart = (this.segmentIndex + 1) * this.getSegmentWidth() + this.segmentPeriod * (this.segmentIndex + 2);
            int remainingEnd = canvas.getWidth() - this.segmentPeriod;
            this.path.rewind();
            this.path.moveTo((float)remainingStart, this.strokeWidth);
            this.path.lineTo((float)remainingEnd, this.strokeWidth);
            canvas.drawPath(this.path, this.paint);
            this.paint.setColor(Color.WHITE);
            this.paint.setStrokeWidth(this.strokeWidth);
            this.paint.setPathEffect(this.dashSpaceEffect);
            this.path.rewind();
            this.path.moveTo((float)remainingStart, this.strokeWidth);
            this.path.lineTo((float)remainingEnd, this.strokeWidth);
            canvas.drawPath(this.path, this.paint);
        }
        // rest of the current segment, from the progress position to its end
        this.paint.setColor(this.color);
        this.paint.setStrokeWidth(this.dashLength);
        // This range lies inside one segment, so it is drawn without a dash effect. It repaints
        // the wide stroke in the base color and draws the narrow stroke over it in white, covering
        // what the first pass drew there. Example: index 1, progress 0.4 gives 115 + 38 = 153 up
        // to 210.
        this.paint.setPathEffect(null);
        this.path.rewind();
        int segmentStart = this.segmentIndex * this.getSegmentWidth() + this.segmentPeriod * (this.segmentIndex + 1);
        int progressEnd = (int)((float)this.getSegmentWidth() * this.progress) + segmentStart;
        int segmentEnd = this.segmentIndex == this.segmentCount - 1 ? canvas.getWidth() - this.segmentPeriod : segmentStart + this.getSegmentWidth();
        this.path.moveTo((float)progressEnd, this.strokeWidth);
        this.path.lineTo((float)segmentEnd, this.strokeWidth);
        canvas.drawPath(this.path, this.paint);
        this.paint.setColor(Color.WHITE);
        this.paint.setStrokeWidth(this.strokeWidth);
        this.path.rewind();
        this.path.moveTo((float)progressEnd, this.strokeWidth);
        this.path.lineTo((float)segmentEnd, this.strokeWidth);
        canvas.drawPath(this.path, this.paint);
        canvas.restore();
    }

    /**
     * The sum is cast before doubling, so 4 px spacing and 6 px stroke give 20. The paths run at y
     * equal to the stroke width, and the wide stroke extends half its width on either side.
     */
    @Override
    public final int getIntrinsicHeight() {
        return (int)(this.spacing + this.strokeWidth) * 2;
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * The dash lengths depend on the segment width, and so on the bounds width, which is why both
     * effects are rebuilt here. Until the first bounds change they are null.
     */
    @Override
    protected final void onBoundsChange(Rect rect) {
        super.onBoundsChange(rect);
        this.dashSpaceEffect = new DashPathEffect(new float[]{this.getSegmentWidth(), this.segmentPeriod}, 0.0f);
        this.dashEffect = new DashPathEffect(new float[]{this.getSegmentWidth(), this.dashLength}, 0.0f);
    }

    @Override
    public final void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }
}
