/*
 * Adds only the constructors for creation in code and for layout inflation; paging, touch handling
 * and layout all come from ViewPager unchanged.
 */
package ru.pelraro.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The app's ViewPager: the gallery shows it and SavingViewStateViewPager extends it.
 */
public class LockableRtlViewPager extends ViewPager {

    public LockableRtlViewPager(Context context) {
        super(context);
    }

    public LockableRtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
