/*
 * Measures an image view so that, when the parent leaves a dimension free, the view shrinks to the
 * drawable's aspect ratio while staying within its own maximum width and height. setMaxWidth and
 * setMaxHeight copy the maxima into local fields, and onMeasure reads them through
 * resolveAdjustedSize. The fields start at Integer.MAX_VALUE, so they limit nothing until a setter
 * is called. Without a drawable, measuring is left to ImageView.
 */
package ru.pelraro.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class MaxAdjustBoundsImageView extends ImageView
{
  /**
   * Cap on the whole measured height, padding included; Integer.MAX_VALUE means no cap.
   */
  private int maxHeight;
  private int maxWidth;

  public MaxAdjustBoundsImageView(Context context)
  {
    super(context);
    this.maxWidth = Integer.MAX_VALUE;
    this.maxHeight = Integer.MAX_VALUE;
  }

  public MaxAdjustBoundsImageView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.maxWidth = Integer.MAX_VALUE;
    this.maxHeight = Integer.MAX_VALUE;
  }

  public MaxAdjustBoundsImageView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    this.maxWidth = Integer.MAX_VALUE;
    this.maxHeight = Integer.MAX_VALUE;
  }

  /**
   * Returns the spec size, capped by maxSize unless the mode is EXACTLY. UNSPECIFIED also keeps
   * the spec size rather than taking maxSize, so an UNSPECIFIED spec of 0 gives 0.
   */
  private static int resolveAdjustedSize(int maxSize, int measureSpec)
  {
    int mode = View.MeasureSpec.getMode(measureSpec);
    int size = View.MeasureSpec.getSize(measureSpec);
    switch (mode)
    {
    // AT_MOST and UNSPECIFIED are limited by the maximum size
    case View.MeasureSpec.AT_MOST:
    case View.MeasureSpec.UNSPECIFIED:
      return Math.min(size, maxSize);
    default:
      return size;
    }
  }

  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    Drawable drawable = getDrawable();
    if (drawable == null)
    {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      return;
    }
    int intrinsicWidth = drawable.getIntrinsicWidth();
    int intrinsicHeight = drawable.getIntrinsicHeight();
    int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
    int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
    // A dimension may be changed only when the parent did not fix it.
    boolean resizeWidth = widthMode != View.MeasureSpec.EXACTLY;
    boolean resizeHeight = heightMode != View.MeasureSpec.EXACTLY;
    // A drawable with zero intrinsic width, or without an intrinsic size, gives a ratio of 0, which
    // skips the aspect correction below.
    float aspectRatio = (intrinsicWidth > 0) && (intrinsicHeight > 0) ? (float) intrinsicWidth / intrinsicHeight : 0.0F;
    int paddingLeft = getPaddingLeft();
    int paddingRight = getPaddingRight();
    int paddingTop = getPaddingTop();
    int paddingBottom = getPaddingBottom();
    int height = View.MeasureSpec.getSize(heightMeasureSpec);
    int width = View.MeasureSpec.getSize(widthMeasureSpec);
    // When both specs are EXACTLY, the spec sizes are used unchanged.
    if ((resizeWidth) || (resizeHeight))
    {
      width = resolveAdjustedSize(this.maxWidth, widthMeasureSpec);
      height = resolveAdjustedSize(this.maxHeight, heightMeasureSpec);
      // Compares the ratio of the content area (size minus padding) with the drawable's ratio, and
      // corrects only when they differ by more than 1e-7. A content height of 0 gives infinity,
      // which still leads to a correction, or NaN when the content width is also 0, which does
      // not.
      if ((aspectRatio != 0.0F) && (Math.abs((float) (width - paddingLeft - paddingRight) / (height - paddingTop - paddingBottom) - aspectRatio) > 1.0E-007D))
      {
        boolean done = false;
        if (resizeWidth)
        {
          // Width that fits the current content height at the drawable's ratio. Example: content
          // height 100, ratio 1.5 and padding 10 + 10 give 170, which is taken only if it does not
          // exceed the capped width.
          int newWidth = (int) ((height - paddingTop - paddingBottom) * aspectRatio) + paddingLeft + paddingRight;
          if (!resizeHeight)
            width = resolveAdjustedSize(this.maxWidth, widthMeasureSpec);
          if (newWidth <= width)
          {
            done = true;
            width = newWidth;
          }
        }
        // Width is tried first; height changes only if the width could not shrink or was fixed by
        // EXACTLY.
        if ((!done) && (resizeHeight))
        {
          // Example: content width 300 and ratio 2.0 give a content height of 150 plus vertical
          // padding; a result larger than the capped height is rejected.
          int newHeight = (int) ((width - paddingLeft - paddingRight) / aspectRatio) + paddingTop + paddingBottom;
          if (!resizeWidth)
            height = resolveAdjustedSize(this.maxHeight, heightMeasureSpec);
          if (newHeight <= height)
            height = newHeight;
        }
      }
    }
    setMeasuredDimension(width, height);
  }

  /**
   * Kept locally as well so that onMeasure can cap by it.
   */
  public void setMaxHeight(int maxHeight)
  {
    super.setMaxHeight(maxHeight);
    this.maxHeight = maxHeight;
  }

  public void setMaxWidth(int maxWidth)
  {
    super.setMaxWidth(maxWidth);
    this.maxWidth = maxWidth;
  }
}
