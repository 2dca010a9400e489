/*
 * Frame layout that shows two centred spinner views rotating in opposite directions over its
 * content. Each spinner is a plain View whose background is a drawable, sized to that drawable's
 * intrinsic size; the drawables come from constructor arguments or from styled attributes. show
 * starts the animations and appends the spinners as the last two children, and hide stops and
 * removes them. Whether the first spinner is a child is the only shown or hidden state.
 * setVisibility and onSizeChanged call show and hide, and addView places new content below the
 * spinners.
 */
package ru.pelraro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import ru.pelraro.resources.Styleables;

public class ProgressIndicator extends FrameLayout
{
  private View firstSpinner;
  private View secondSpinner;

  public ProgressIndicator(Context context)
  {
    this(context, null);
  }

  public ProgressIndicator(Context context, int firstDrawableId, int secondDrawableId)
  {
    super(context);
    initSpinners(firstDrawableId, secondDrawableId);
  }

  public ProgressIndicator(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    // Default drawables, used when no attribute set is given or an attribute is missing.
    int firstDrawableId = 2130838238;
    int secondDrawableId = 2130838241;
    if (attrs != null)
    {
      TypedArray typedArray = getContext().obtainStyledAttributes(attrs, Styleables.ProgressIndicator);
      firstDrawableId = typedArray.getResourceId(0, 2130838238);
      secondDrawableId = typedArray.getResourceId(1, 2130838241);
      typedArray.recycle();
    }
    initSpinners(firstDrawableId, secondDrawableId);
  }

  /**
   * Called once by every constructor path; it ends with show, so a new indicator starts spinning
   * at once.
   */
  private void initSpinners(int firstDrawableId, int secondDrawableId)
  {
    this.firstSpinner = new View(getContext());
    this.secondSpinner = new View(getContext());
    Drawable firstDrawable = getResources().getDrawable(firstDrawableId);
    Drawable secondDrawable = getResources().getDrawable(secondDrawableId);
    this.firstSpinner.setLayoutParams(new FrameLayout.LayoutParams(firstDrawable.getIntrinsicWidth(), firstDrawable.getIntrinsicHeight(), Gravity.CENTER));
    this.secondSpinner.setLayoutParams(new FrameLayout.LayoutParams(secondDrawable.getIntrinsicWidth(), secondDrawable.getIntrinsicHeight(), Gravity.CENTER));
    this.firstSpinner.setBackgroundDrawable(firstDrawable);
    this.secondSpinner.setBackgroundDrawable(secondDrawable);
    show();
  }

  /**
   * Only the first spinner is checked, because show and hide always add and remove both spinners
   * together.
   */
  private boolean isSpinnerAdded()
  {
    return this.firstSpinner.getParent() == this;
  }

  public void addView(View view)
  {
    int index;
    // keep the spinners on top of added views
    if (isSpinnerAdded())
      index = -2 + getChildCount();
    else
      index = getChildCount();
    // Relies on the spinners being the last two children, as show appends them.
    addView(view, index);
  }

  public final void hide()
  {
    if (!isSpinnerAdded())
      return;
    this.firstSpinner.clearAnimation();
    this.secondSpinner.clearAnimation();
    removeView(this.firstSpinner);
    removeView(this.secondSpinner);
  }

  /**
   * While the spinners are shown, a size change removes them and adds them back with fresh
   * animations; hidden spinners stay hidden.
   */
  protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
  {
    super.onSizeChanged(width, height, oldWidth, oldHeight);
    if (isSpinnerAdded())
    {
      hide();
      show();
    }
  }

  /**
   * VISIBLE adds the spinners back; any other value removes them.
   */
  public void setVisibility(int visibility)
  {
    super.setVisibility(visibility);
    if (visibility == View.VISIBLE)
    {
      show();
      return;
    }
    hide();
  }

  public final void show()
  {
    if (isSpinnerAdded())
      return;
    // A pivot of 0.5 relative to itself rotates the spinner around its own centre.
    RotateAnimation firstAnimation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
    // Both repeat forever; the first spinner turns once per 900 ms and the second
    // turns the other way once per 1200 ms.
    firstAnimation.setRepeatCount(Animation.INFINITE);
    firstAnimation.setDuration(900L);
    firstAnimation.setInterpolator(new LinearInterpolator());
    this.firstSpinner.startAnimation(firstAnimation);
    RotateAnimation secondAnimation = new RotateAnimation(360.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
    secondAnimation.setRepeatCount(Animation.INFINITE);
    secondAnimation.setDuration(1200L);
    secondAnimation.setInterpolator(new LinearInterpolator());
    this.secondSpinner.startAnimation(secondAnimation);
    // Appended after the existing children so they draw on top.
    addView(this.firstSpinner, getChildCount());
    addView(this.secondSpinner, getChildCount());
  }
}
