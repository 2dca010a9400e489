// Stand-in for com.liuguangqiang.swipeback.SwipeBackLayout (swipe-to-close library, not on Maven
// Central): a FrameLayout holding the screen's content; the swipe gesture itself is not rebuilt.
package com.liuguangqiang.swipeback;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
