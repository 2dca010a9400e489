/*
 * EditText for entering text in the editor with a fixed id, 20dip text, at most 100 characters and
 * 10 lines, which reports the back key to a listener before the input method consumes it.
 */
package com.cyrevia.mobile.photoeditor;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.EditText;

import com.cyrevia.mobile.client.R;

public class EditorView extends EditText
{

    public interface BackPressedListener
    {

        public void onBackPressed();
    }

    private BackPressedListener backPressedListener;

    public EditorView(Context context)
    {
        super(context);
        initialize();
    }

    public EditorView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize()
    {
        setId(R.id.editText);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
        setMaxLines(10);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        // Only the key release triggers the listener, so one press fires once; the event still
        // goes to super, so the keyboard closes as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
        {
            if (backPressedListener != null)
            {
                backPressedListener.onBackPressed();
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnBackPressedListener(BackPressedListener listener)
    {
        backPressedListener = listener;
    }

}
