/*
 * View pager that saves the view hierarchy state of each child page tagged with setPositionTag
 * and, on restore, keeps those states in savedViewStates keyed by position. onSaveInstanceState
 * wraps the pager's own state in a Bundle together with a list of per-child Bundles, each holding
 * a position and a state. onRestoreInstanceState unpacks that Bundle, passes the pager state to
 * super and fills the map. Nothing in this class reads the map back.
 */
package ru.pelraro.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

import ru.pelraro.util.DebugUtils;

public class SavingViewStateViewPager extends LockableRtlViewPager
{
  private static final int positionTagKey = "TAG_RESTORE_VIEWPAGER_STATE_POS".hashCode();
  /**
   * Restored child states keyed by page position; a later restore overwrites entries for the same
   * position.
   */
  public final HashMap<Integer, SparseArray<Parcelable>> savedViewStates = new HashMap();

  public SavingViewStateViewPager(Context context)
  {
    super(context);
  }

  public SavingViewStateViewPager(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public static void setPositionTag(View view, int position)
  {
    view.setTag(positionTagKey, Integer.valueOf(position));
  }

  public void onRestoreInstanceState(Parcelable state)
  {
    // Only the Bundle built by onSaveInstanceState is unpacked; any other state goes straight to
    // super.
    if ((state instanceof Bundle))
    {
      Bundle bundle = (Bundle)state;
      super.onRestoreInstanceState(bundle.getParcelable("pagerviewstate"));
      ArrayList childStates = bundle.getParcelableArrayList("childrenviewstates");
      if (childStates != null)
        for (int i = 0; i < childStates.size(); i++)
        {
          Bundle childBundle = (Bundle)childStates.get(i);
          SparseArray viewState = childBundle.getSparseParcelableArray("viewstate");
          this.savedViewStates.put(Integer.valueOf(childBundle.getInt("pos")), viewState);
        }
      return;
    }
    super.onRestoreInstanceState(state);
  }

  public Parcelable onSaveInstanceState()
  {
    Bundle bundle = new Bundle();
    bundle.putParcelable("pagerviewstate", super.onSaveInstanceState());
    ArrayList childStates = new ArrayList(getChildCount());
    for (int i = 0; i < getChildCount(); i++)
    {
      Bundle childBundle = new Bundle();
      View child = getChildAt(i);
      // Untagged children are left out of the saved list.
      if (child.getTag(positionTagKey) == null)
        continue;
      try
      {
        // The tag is parsed through its string form; a tag that is not an integer throws, and that
        // child is logged and skipped.
        childBundle.putInt("pos", Integer.valueOf(child.getTag(positionTagKey).toString()).intValue());
        SparseArray viewState = new SparseArray();
        child.saveHierarchyState(viewState);
        childBundle.putSparseParcelableArray("viewstate", viewState);
        childStates.add(childBundle);
      }
      catch (Exception e)
      {
        DebugUtils.logException(new RuntimeException("View probably didn't have a proper positional tag", e));
      }
    }
    bundle.putParcelableArrayList("childrenviewstates", childStates);
    return bundle;
  }
}
