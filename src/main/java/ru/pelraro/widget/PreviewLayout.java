/*
 * Linear layout that, when its last child wanted more height than it got, measures again without
 * that child and then gives the child the height the others leave over. The layout keeps the size
 * from its first pass.
 */
package ru.pelraro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class PreviewLayout extends LinearLayout
{
  public PreviewLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    View lastChild = getChildAt(-1 + getChildCount());
    int visibility = lastChild.getVisibility();
    if (visibility == View.GONE)
      return;
    if ((View.MEASURED_STATE_TOO_SMALL & lastChild.getMeasuredHeightAndState()) == 0)
      return;
    // Height offered to the other children: the spec size minus the last child's measured height.
    int heightSpec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(heightMeasureSpec) - (View.MEASURED_SIZE_MASK & lastChild.getMeasuredHeight()), View.MeasureSpec.getMode(heightMeasureSpec));
    int measuredWidth = getMeasuredWidth();
    int measuredHeight = getMeasuredHeight();
    // With the child GONE, super.onMeasure skips it, so getMeasuredHeight then covers only the
    // others; visibility is restored before the child is measured alone.
    lastChild.setVisibility(View.GONE);
    super.onMeasure(widthMeasureSpec, heightSpec);
    lastChild.setVisibility(visibility);
    lastChild.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(measuredHeight - getMeasuredHeight(), View.MeasureSpec.getMode(heightSpec)));
    setMeasuredDimension(measuredWidth, measuredHeight);
  }
}
