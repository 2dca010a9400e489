/*
 * Image view that measures itself as a square whose side follows one dimension. A boolean styled
 * attribute picks that dimension and defaults to width.
 */
package ru.pelraro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import ru.pelraro.resources.Styleables;

public class SquareImageView extends ImageView
{
  /**
   * True makes the width spec set the side; false makes the height spec set it.
   */
  private boolean useWidth = true;

  public SquareImageView(Context context)
  {
    super(context);
  }

  public SquareImageView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    applyAttributes(attrs);
  }

  public SquareImageView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    applyAttributes(attrs);
  }

  private void applyAttributes(AttributeSet attrs)
  {
    if (attrs == null)
      return;
    TypedArray typedArray = getContext().obtainStyledAttributes(attrs, Styleables.SquareImageView);
    // Attribute index 0 of the styleable array, true when absent.
    this.useWidth = typedArray.getBoolean(0, true);
    typedArray.recycle();
  }

  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    int suggestedMinimumSize;
    if (this.useWidth)
      suggestedMinimumSize = getSuggestedMinimumWidth();
    else
      suggestedMinimumSize = getSuggestedMinimumHeight();
    // The side comes from the width spec, or from the height spec when useWidth is false.
    // Example: with useWidth, an EXACTLY 200 width spec gives 200 x 200 whatever the height spec is.
    int size = getDefaultSize(suggestedMinimumSize, this.useWidth ? widthMeasureSpec : heightMeasureSpec);
    setMeasuredDimension(size, size);
  }

  /**
   * Passes ImageView a square size built from the chosen side; the old sizes go through unchanged.
   */
  protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
  {
    if (!this.useWidth)
      width = height;
    super.onSizeChanged(width, width, oldWidth, oldHeight);
  }
}
