/*
 * Records finger strokes as curves and paints them over a transparent view. A down event starts a
 * curve with the current color and width, and move, up and cancel events extend the last curve and
 * invalidate only the area the new points cover. onDraw keeps finished curves in an offscreen
 * bitmap sized in onLayout, with drawnCount marking how many are already painted into it, and
 * draws the stroke in progress on top. The curve list is public, and CurveState holds a list of
 * curves for EditHistory; removing curves makes onDraw rebuild the bitmap from scratch.
 */
package com.cyrevia.mobile.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import ru.pelraro.util.AppUtils;

public class FingerPaintingView extends View
{

    private final Paint paint = new Paint();
    private final RectF strokeBounds = new RectF();

    public final List<Curve> curves = new ArrayList<Curve>();
    /**
     * Cleared when a new stroke starts, so a fresh curve discards anything that could be redone.
     */
    final java.util.Stack<Curve> redoStack = new Stack<Curve>();

    /**
     * Last touch point, used with the current one to size the dirty rectangle.
     */
    private float touchX, touchY;

    private int drawingColor = Color.BLACK;
    private float strokeWidth = AppUtils.dpToPx(4);

    private boolean handleTouches = false;

    private Bitmap bitmap;
    private final Canvas bitmapCanvas = new Canvas();

    /**
     * Number of curves, counted from the start of the list, already painted into the bitmap.
     */
    private int drawnCount;

    /**
     * True from down until up or cancel, while the last curve is still growing.
     */
    private boolean drawing = false;

    private CurveListener curveListener;

    public FingerPaintingView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initialize();
    }

    public FingerPaintingView(Context context)
    {
        super(context);
        initialize();
    }

    private void initialize()
    {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    final public boolean hasCurves()
    {
        return !curves.isEmpty();
    }

    final public void drawCurves(Canvas canvas)
    {
        canvas.drawColor(Color.TRANSPARENT);
        for (int i = 0; i < curves.size(); i++)
        {
            Curve curve = curves.get(i);
            curve.draw(canvas, paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.drawColor(Color.TRANSPARENT);
        if (bitmap != null)
        {
            if (drawnCount > curves.size())
            {
                // curves were removed, redraw all of them
                drawnCount = 0;
                bitmap.eraseColor(Color.TRANSPARENT);
            }
            // While a finger is down, the last curve keeps growing. It stays out of the bitmap and
            // is painted over it each frame, so a translucent stroke is not painted onto itself.
            // For example, 3 curves while drawing leaves drawnCount at 2.
            int cachedCount = drawing ? curves.size() - 1 : curves.size();
            while (drawnCount < cachedCount)
            {
                curves.get(drawnCount).draw(bitmapCanvas, paint);
                drawnCount++;
            }
            canvas.drawBitmap(bitmap, 0, 0, null);
            // The count check covers a list that is empty while drawing, where cachedCount is -1.
            if (drawing && cachedCount >= 0)
            {
                curves.get(cachedCount).draw(canvas, paint);
            }
        }
        else
        {
            // Without a bitmap, before the first layout with a non-zero size, every curve is drawn
            // straight to the screen each frame.
            drawCurves(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;
        // The bitmap is rebuilt only when the size changes to a drawable one. A new bitmap is
        // blank, so drawnCount restarts to replay all curves.
        if (width > 0 && height > 0 && (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height))
        {
            if (bitmap != null)
            {
                // The old pixels are released before a bitmap of the new size is allocated.
                bitmap.recycle();
            }
            // ARGB_8888 keeps an alpha channel, so unpainted areas stay transparent.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmapCanvas.setBitmap(bitmap);
            drawnCount = 0;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Returning false lets touches reach views underneath while drawing is off, which is the
        // default.
        if (!handleTouches)
        {
            return false;
        }
        float x = event.getX();
        float y = event.getY();

        Curve drawnCurve = null;

        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            // Color and width are fixed when the curve is created, so later setters affect only
            // new strokes.
            Curve curve = new Curve(x, y, drawingColor, strokeWidth);
            curves.add(curve);
            redoStack.clear();
            touchX = x;
            touchY = y;
            drawing = true;
            if (curveListener != null)
            {
                curveListener.onCurveStarted();
            }
            return true;
        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // A MOVE, UP or CANCEL with no curve recorded is consumed and ignored.
            if (curves.isEmpty())
            {
                return true;
            }
            curve = curves.get(curves.size() - 1);

            // The dirty box starts as the segment from the previous touch point to this one.
            strokeBounds.left = Math.min(touchX, x);
            strokeBounds.right = Math.max(touchX, x);
            strokeBounds.top = Math.min(touchY, y);
            strokeBounds.bottom = Math.max(touchY, y);

            // Points batched since the last event are added in order and widen the box, so fast
            // strokes keep every sample.
            final int N = event.getHistorySize();
            for (int i = 0; i < N; i++)
            {
                float historicalX = event.getHistoricalX(i);
                float historicalY = event.getHistoricalY(i);
                if (historicalX < strokeBounds.left)
                {
                    strokeBounds.left = historicalX;
                } else if (historicalX > strokeBounds.right)
                {
                    strokeBounds.right = historicalX;
                }

                if (historicalY < strokeBounds.top)
                {
                    strokeBounds.top = historicalY;
                } else if (historicalY > strokeBounds.bottom)
                {
                    strokeBounds.bottom = historicalY;
                }
                curve.addPoint(historicalX, historicalY);
            }
            curve.addPoint(x, y);

            drawnCurve = curve;

            // A cancelled gesture ends the stroke as an UP does.
            if (event.getAction() != MotionEvent.ACTION_MOVE)
            {
                drawing = false;
                if (curveListener != null)
                {
                    curveListener.onCurveFinished();
                }
            }
            break;
        default:
            // do nothing
            break;
        }

        if (drawnCurve != null)
        {
            // Invalidate only what needs to be updated.
            int dirtyLeft = (int)(strokeBounds.left - drawnCurve.width / 2);
            int dirtyTop = (int)(strokeBounds.top - drawnCurve.width / 2);
            int dirtyRight = (int)(strokeBounds.right + drawnCurve.width / 2);
            int dirtyBottom = (int)(strokeBounds.bottom + drawnCurve.width / 2);
            // The box is padded by half the stroke width to cover the round caps: a move from (10,
            // 10) to (30, 20) with width 8 invalidates 6, 6 to 34, 24.
            invalidate(dirtyLeft, dirtyTop, dirtyRight, dirtyBottom);
        }

        // Stored for every action, so the next event's box starts here.
        touchX = x;
        touchY = y;
        return true;
    }

    public int getCurveCount()
    {
        return curves.size();
    }

    public void setCurvePaintingListener(CurveListener listener)
    {
        curveListener = listener;
    }

    public void setDrawingColor(int drawingColor)
    {
        this.drawingColor = drawingColor;
    }

    public void setHandleTouches(boolean handleTouches)
    {
        this.handleTouches = handleTouches;
    }

    public void setStrokeWidth(float strokeWidth)
    {
        this.strokeWidth = strokeWidth;
    }

    static final class Curve
    {

        final Path path;
        final int color;
        /**
         * Stroke width in pixels, also used to pad the dirty rectangle.
         */
        final float width;

        Curve(float x, float y, int color, float width)
        {
            path = new Path();
            // -1 marks that no point has been added yet, so the first addPoint draws a straight
            // line from the start point.
            lastX = -1;
            lastY = -1;
            this.color = color;
            this.width = width;
            path.moveTo(x, y);
        }

        private float lastX, lastY;

        final void draw(Canvas canvas, Paint paint)
        {
            // The paint is shared by all curves, so each curve sets its own color and width before
            // drawing.
            paint.setColor(color);
            paint.setStrokeWidth(width);

            canvas.drawPath(path, paint);
        }

        final void addPoint(float x, float y)
        {
            // A negative coordinate also counts as no previous point, so a point after one left of
            // or above the view is joined with a straight line.
            if (lastX < 0 || lastY < 0)
            {
                path.lineTo(x, y);
            }
            else
            {
                // The control point is midway between the previous and new point: going from (10,
                // 20) to (30, 40) uses control (20, 30).
                final float cX = (x + lastX) / 2;
                final float cY = (y + lastY) / 2;
                path.quadTo(cX, cY, x, y);
            }

            lastX = x;
            lastY = y;
        }

    }

    public interface CurveListener {
        void onCurveStarted();
        void onCurveFinished();
    }

    public static final class CurveState extends EditHistory.SnapshotBase
    {

        /**
         * The list passed in at construction, held as given.
         */
        public final List<Curve> curves;

        private CurveState(List<Curve> curves)
        {
            this.curves = curves;
        }

    }

}
