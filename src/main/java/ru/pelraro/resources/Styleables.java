/*
 * Gives the custom views' attribute arrays short names in one place. Each field holds the
 * generated array object itself, not a copy of it.
 */
package ru.pelraro.resources;

import ru.pelraro.R;

/** Attribute sets of the app's custom views, as declared in res/values/attrs_widgets.xml. */
public final class Styleables {
    /** 0: first spinner drawable, 1: second spinner drawable. */
    public static final int[] ProgressIndicator = R.styleable.ProgressIndicator;
    /** 0: useWidth (boolean, default true). */
    public static final int[] SquareImageView = R.styleable.SquareImageView;

    private Styleables() {
    }
}
