/*
 * Scroll view that reports every scroll change to a listener and, once the user lifts the finger,
 * reports when scrolling has come to rest. On ACTION_UP or ACTION_CANCEL, onTouchEvent records the
 * scroll position and posts scrollStopChecker. The checker reposts itself every 100 ms while the
 * position keeps changing, and calls onScrollStopped once two samples match. A new touch sets
 * touching, and a pending checker that sees it stops without reporting.
 */
package ru.pelraro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView
{
  private final Runnable scrollStopChecker = new Runnable()
  {
    public final void run()
    {
      if (ObservableScrollView.this.touching)
        return;
      // Still moving, for example during a fling: take a new sample and check again in 100 ms.
      if (ObservableScrollView.this.lastScrollY != ObservableScrollView.this.getScrollY())
      {
        ObservableScrollView.this.lastScrollY = ObservableScrollView.this.getScrollY();
        ObservableScrollView.this.postDelayed(this, 100L);
        return;
      }
      if (ObservableScrollView.this.scrollListener != null)
      {
        ObservableScrollView.this.scrollListener.onScrollStopped();
        return;
      }
    }
  };
  public ObservableScrollView.ScrollListener scrollListener;
  /**
   * Scroll position at the last stop-check sample; onTouchEvent also compares moves against it.
   */
  public int lastScrollY;
  public boolean touching;

  public ObservableScrollView(Context context)
  {
    super(context);
  }

  public ObservableScrollView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public ObservableScrollView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  protected void onScrollChanged(int left, int top, int oldLeft, int oldTop)
  {
    super.onScrollChanged(left, top, oldLeft, oldTop);
    if (this.scrollListener != null)
      this.scrollListener.onScrolled();
  }

  public boolean onTouchEvent(MotionEvent event)
  {
    // Events that ScrollView does not consume leave touching unchanged.
    if (!super.onTouchEvent(event))
      return false;
    // a move while touching that did not change the scroll position
    if ((this.touching) && ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) && (getScrollY() == this.lastScrollY))
      return true;
    switch (event.getAction() & MotionEvent.ACTION_MASK)
    {
    case MotionEvent.ACTION_DOWN:
      this.touching = true;
      break;
    case MotionEvent.ACTION_UP:
    case MotionEvent.ACTION_CANCEL:
      this.touching = false;
      // Polling starts only if a listener is already set when the finger lifts.
      if (this.scrollListener != null)
      {
        this.lastScrollY = getScrollY();
        postDelayed(this.scrollStopChecker, 100L);
      }
      break;
    default:
      break;
    }
    return true;
  }

  public void setScrollListener(ObservableScrollView.ScrollListener scrollListener)
  {
    this.scrollListener = scrollListener;
  }

  public static abstract interface ScrollListener
  {
    public abstract void onScrolled();

    public abstract void onScrollStopped();
  }
}
