/*
 * createView may return null, and HeaderAdapter then uses a blank View; onRecycle receives the
 * recycled row's view.
 */
package ru.pelraro.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * Lets a list adapter create its row views for HeaderAdapter and hear when one is recycled.
 */
public interface ItemViewFactory {
    View createView(ViewGroup parent, int viewType);

    void onRecycle(View view);
}
