/*
 * Shows a ProgressDrawable above white text, as the top compound drawable. showProgress switches
 * the drawable to PROGRESS, starts it and writes a "loaded of total" size line. setMode changes
 * the mode and makes the view clickable except in HIDDEN. The animation stops on detach and
 * restarts on attach only when the mode is PROGRESS.
 */
package com.cyrevia.mobile.widget;

import android.content.Context;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cyrevia.mobile.ui.message.ProgressDrawable;

import ru.pelraro.R;
import ru.pelraro.util.AppUtils;

public class LoadingProgressView extends TextView {

    /**
     * -1 is 0xFFFFFFFF, opaque white; 77 out of 255 is about 30% opacity.
     */
    private static final int whiteColor = ColorUtils.setAlphaComponent(-1, 255);
    private static final int dimWhiteColor = ColorUtils.setAlphaComponent(-1, 77);
    private final ProgressDrawable progressDrawable;
    /**
     * Field initialisers run before the constructor body, so this is ready when the drawable is
     * built.
     */
    private final int strokeWidth = AppUtils.getDimensionPixelSize(R.dimen.progress_stroke_width);

    public LoadingProgressView(Context context) {
        this(context, null);
    }

    public LoadingProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        int duration = getResources().getInteger(R.integer.message_preview_progress_duration);
        int accentColor = getResources().getColor(R.color.accent_material_dark);
        progressDrawable = new ProgressDrawable(whiteColor, dimWhiteColor, accentColor, strokeWidth, duration);
        // The drawable calls back into this view to redraw while it animates.
        progressDrawable.setCallback(this);

        setCompoundDrawablesWithIntrinsicBounds(null, progressDrawable, null, null);
        setTextColor(whiteColor);
    }

    public final void setModeAndText(ProgressDrawable.ProgressMode mode, CharSequence text) {
        setMode(mode);
        setText(text);
    }

    public final void showProgress(long totalSize, int progress) {
        progressDrawable.setMode(ProgressDrawable.ProgressMode.PROGRESS);
        progressDrawable.setProgress(progress);
        progressDrawable.start();

        // A zero total gives an empty label, but the drawable still shows progress.
        if (totalSize == 0) {
            setText("");
            return;
        }

        // progress is a percentage. For example, 2,000,000 bytes at 25 gives 500,000.
        String loadedSize = ru.pelraro.util.AppUtils.formatSize((long)(totalSize * (progress / 100f)));
        String totalSizeText = ru.pelraro.util.AppUtils.formatSize(totalSize);
        // Fills the progress_percent string with the loaded size, then the total.
        setText(getResources().getString(R.string.progress_percent, loadedSize, totalSizeText));
    }

    public ProgressDrawable.ProgressMode getMode() {
        return progressDrawable.mode;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only PROGRESS mode animates again on reattach; other modes stay stopped.
        if (progressDrawable.mode == ProgressDrawable.ProgressMode.PROGRESS) {
            progressDrawable.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        progressDrawable.stop();
    }

    public void setMode(ProgressDrawable.ProgressMode mode) {
        progressDrawable.setMode(mode);
        // A HIDDEN progress makes the view not clickable.
        setClickable(mode != ProgressDrawable.ProgressMode.HIDDEN);
    }
}
