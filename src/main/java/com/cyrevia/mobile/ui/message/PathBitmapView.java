/*
 * Draws a Path either as a flat fill in a default colour or filled with a bitmap through a
 * BitmapShader. The bitmap is scaled to cover the view and centred, cropping the overflow.
 * setBitmap installs or removes the shader, and onLayout marks the shader matrix for recomputation
 * when the size changes. onDraw rebuilds that matrix lazily before drawing the current path. When
 * measured with AT_MOST in both directions, the view takes the bitmap's aspect ratio, and a new
 * bitmap then triggers a new layout.
 */
package com.cyrevia.mobile.ui.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader.TileMode;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;

public class PathBitmapView extends View {
    private final Paint paint = new Paint();
    private Bitmap bitmap;
    private Path path;
    private int imageAlpha;
    /**
     * Set when a new bitmap or a new view size means the shader's scale and offset must be
     * recomputed in onDraw.
     */
    private boolean shaderDirty;
    private final Matrix shaderMatrix;
    /**
     * Remembers whether the last onMeasure sized the view from the bitmap, so setBitmap knows a
     * different bitmap needs a new layout.
     */
    private boolean sizedToBitmap;
    private int color;

    public PathBitmapView(Context context) {
        super(context);
        paint.setAntiAlias(true);
        imageAlpha = 255;
        shaderMatrix = new Matrix();
        sizedToBitmap = false;
    }

    public PathBitmapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        imageAlpha = 255;
        shaderMatrix = new Matrix();
        sizedToBitmap = false;
    }

    public PathBitmapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setAntiAlias(true);
        imageAlpha = 255;
        shaderMatrix = new Matrix();
        sizedToBitmap = false;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float translateY = 0f;
        // Without a bitmap the path is filled with the default colour; with one, the colour is
        // white carrying imageAlpha, so the bitmap is only faded, not tinted.
        if (paint.getShader() == null) {
            paint.setColor(color);
        } else {
            paint.setColor(imageAlpha << 24 | 0xffffff);
            if (shaderDirty) {
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                int width = getWidth();
                int height = getHeight();

                // Center-crop: scale so that both bitmap sides cover the view, then centre the
                // overflow. A 200x100 bitmap in a 100x100 view compares 20000 with 10000, so scale
                // is 100/100 = 1 and translateX is (100 - 200) * 0.5 = -50, trimming 50px from
                // each side.
                if (bitmapWidth != width || bitmapHeight != height) {
                    float scale, translateX;
                    if (bitmapWidth * height > getWidth() * bitmapHeight) {
                        scale = (float) height / (float) bitmapHeight;
                        translateX = (width - bitmapWidth * scale) * 0.5f;
                        translateY = 0;
                    } else {
                        scale = (float) width / (float) bitmapWidth;
                        translateX = 0;
                        translateY = (height - bitmapHeight * scale) * 0.5f;
                    }

                    shaderMatrix.setScale(scale, scale);
                    // Offsets go to whole pixels by adding 0.5 and casting to int, which truncates
                    // toward zero; -50 becomes (int) -49.5 = -49.
                    shaderMatrix.postTranslate((int) (translateX + 0.5f), (int) (translateY + 0.5f));
                    paint.getShader().setLocalMatrix(shaderMatrix);

                    shaderDirty = true;
                } else {
                    // Same size as the bitmap: drawn unscaled, so a matrix from an earlier size is dropped.
                    shaderMatrix.reset();
                    paint.getShader().setLocalMatrix(shaderMatrix);
                }
            }
        }

        canvas.drawPath(path, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Size is captured before super.onLayout so a change can be detected.
        final int oldWidth = getWidth();
        final int oldHeight = getHeight();
        super.onLayout(changed, left, top, right, bottom);
        if (oldWidth != getWidth() || oldHeight != getHeight()) {
            shaderDirty = true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        sizedToBitmap = false;
        // Only when both dimensions are AT_MOST does the view size itself to the bitmap's aspect
        // ratio. sizedToBitmap records this, so setBitmap knows a new bitmap can change the
        // size.
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            sizedToBitmap = true;
            if (bitmap == null) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }

            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();

            // fit the bitmap's aspect ratio into the available space
            int width, height;
            // Fits the bitmap's shape inside the AT_MOST bounds using integer arithmetic. A
            // 400x200 bitmap in 300x300 compares 120000 with 60000, so the width stays 300 and the
            // height is 300 * 200 / 400 = 150.
            if (bitmapWidth * heightSize > widthSize * bitmapHeight) {
                height = widthSize * bitmapHeight / bitmapWidth;
                width = widthSize;
            } else {
                width = heightSize * bitmapWidth / bitmapHeight;
                height = heightSize;
            }
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    protected void setBitmap(Bitmap bitmap) {
        // Passing the bitmap already shown does nothing; null removes the shader, so onDraw falls
        // back to the default colour fill.
        if (this.bitmap != bitmap) {
            this.bitmap = bitmap;

            if (bitmap == null) {
                paint.setShader(null);
            } else {
                BitmapShader shader = new BitmapShader(bitmap, TileMode.CLAMP, TileMode.CLAMP);
                paint.setShader(shader);
                shaderDirty = true;
            }

            invalidate();

            if (sizedToBitmap) {
                requestLayout();
            }
        }
    }

    /**
     * Does not invalidate; the colour is used from the next draw.
     */
    protected void setDefaultColor(int color) {
        this.color = color;
    }

    public void setImageAlpha(int alpha) {
        imageAlpha = alpha;
        invalidate();
    }

    protected void setPath(Path path) {
        this.path = path;
        invalidate();
    }

    /**
     * Lets a subclass swap the path from inside onDraw without scheduling another draw.
     */
    protected void setPathNoInvalidate(Path path) {
        this.path = path;
    }
}
