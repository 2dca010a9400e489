/*
 * List preference whose single-choice dialog reports each tapped entry, the OK press and a close
 * without OK to a SelectionListener, instead of saving the choice itself. onPrepareDialogBuilder
 * sets up the item and OK handlers, which share selectedValue. onDialogClosed always passes false
 * to ListPreference, so ListPreference does not persist a value.
 */
package ru.pelraro.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class SoundListPreference extends ListPreference
{
  public SoundListPreference.SelectionListener listener;
  /**
   * Entry value last tapped; null until the first tap and not cleared between dialogs.
   */
  public String selectedValue;

  public SoundListPreference(Context context)
  {
    super(context);
  }

  public SoundListPreference(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  protected void onDialogClosed(boolean positiveResult)
  {
    // Passing false keeps ListPreference from saving; positiveResult is used only to report a
    // cancel.
    super.onDialogClosed(false);
    if ((!positiveResult) && (this.listener != null))
      this.listener.onCancel();
  }

  protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
  {
    final CharSequence[] entries = getEntries();
    final CharSequence[] entryValues = getEntryValues();
    if ((entries == null) || (entryValues == null))
      throw new IllegalStateException("Entries or values not set");
    // Preselects the current value; findIndexOfValue gives -1 when nothing matches, so then no
    // item is checked.
    int selectedIndex = findIndexOfValue(getValue());
    DialogInterface.OnClickListener itemClickListener = new DialogInterface.OnClickListener()
    {
      public final void onClick(DialogInterface dialog, int which)
      {
        SoundListPreference.this.selectedValue = entryValues[which].toString();
        if (SoundListPreference.this.listener != null)
          SoundListPreference.this.listener.onSelectionChanged(SoundListPreference.this.selectedValue);
      }
    };
    builder.setSingleChoiceItems(entries, selectedIndex, itemClickListener);
    DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener()
    {
      public final void onClick(DialogInterface dialog, int which)
      {
        // Confirmation is sent only once some entry has been tapped, and a tap in an earlier
        // dialog counts because selectedValue is not cleared.
        if ((SoundListPreference.this.listener != null) && (SoundListPreference.this.selectedValue != null))
          SoundListPreference.this.listener.onSelectionConfirmed(SoundListPreference.this.selectedValue);
        // Records the button with DialogPreference, so onDialogClosed sees a positive result.
        SoundListPreference.this.onClick(dialog, which);
        dialog.dismiss();
      }
    };
    builder.setPositiveButton(android.R.string.ok, positiveClickListener);
    // Cancel has no handler of its own; the close it causes reaches onDialogClosed with a negative
    // result, which calls onCancel.
    builder.setNegativeButton(android.R.string.cancel, null);
  }

  public static abstract interface SelectionListener
  {
    public abstract void onCancel();

    public abstract void onSelectionChanged(String value);

    public abstract void onSelectionConfirmed(String value);
  }
}
