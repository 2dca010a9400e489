/*
 * Measures and places the views of one message row, which subclasses supply through the abstract
 * getters. Any getter may return null, and a GONE view takes no space. onMeasure sizes the side
 * views first and gives the content what width remains. The other rows are stacked below in the
 * order set by rows(). onLayout walks the same order, centring the first two rows and placing the
 * rest by alignment and layout direction.
 */
package com.cyrevia.mobile.ui.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays out a message row top to bottom: new-messages marker, date, name, then the content with the
 * avatar or head beside it and the forward button on the other side, then time and reads count.
 * The date and marker are centred; the rest follows the alignment.
 */
public abstract class MessageLayout extends ViewGroup {

    public enum Alignment {
        LEFT, RIGHT, CENTER
    }

    /**
     * Read from the configuration once, in the constructor. A direction change reaches it only
     * through a new view.
     */
    protected boolean isRtl;
    private Alignment alignment = Alignment.LEFT;
    /**
     * 0 means unset. Any positive value makes the content exactly that wide, capped at the inner
     * width.
     */
    private int fixedContentWidth;

    public MessageLayout(Context context) {
        super(context);
        isRtl = getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public MessageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        isRtl = getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    protected void setAlignment(Alignment alignment) {
        // Relayout happens only on a real change, so repeated binds with the same value cost
        // nothing.
        if (this.alignment != alignment) {
            this.alignment = alignment;
            requestLayout();
        }
    }

    /** A width for the content view in px, or 0 to let the content choose. */
    protected void setFixedContentWidth(int width) {
        if (fixedContentWidth != width) {
            fixedContentWidth = width;
            requestLayout();
        }
    }

    public abstract View getContentView();

    protected abstract View getAvatarView();

    public abstract View getDateView();

    protected abstract View getForwardView();

    protected abstract View getHeadView();

    protected abstract View getNameView();

    protected abstract View getNewMessagesView();

    protected abstract View getReadsCountView();

    protected abstract View getTimeView();

    public abstract void recycle();

    private View[] rows() {
        // Slot 3 is a null placeholder for the content row. onLayout checks i == 3 to place that
        // row, so the order here and that index must stay in step.
        return new View[]{getNewMessagesView(), getDateView(), getNameView(), null, getTimeView(), getReadsCountView()};
    }

    private static int width(View v) {
        // GONE views count as 0 wide and 0 high. INVISIBLE views still take their space.
        return v == null || v.getVisibility() == GONE ? 0 : v.getMeasuredWidth();
    }

    private static int height(View v) {
        return v == null || v.getVisibility() == GONE ? 0 : v.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The row always takes the full width from the spec, whatever the mode. Under UNSPECIFIED
        // that size can be 0.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int inner = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int side = 0;
        // Avatar, head and forward are all measured, and their widths are summed as the space
        // taken beside the content.
        for (View v : new View[]{getAvatarView(), getHeadView(), getForwardView()}) {
            if (v != null && v.getVisibility() != GONE) {
                v.measure(MeasureSpec.makeMeasureSpec(inner, MeasureSpec.AT_MOST), unspecified);
                side += v.getMeasuredWidth();
            }
        }
        int height = getPaddingTop() + getPaddingBottom();
        View content = getContentView();
        if (content != null) {
            // Without a fixed width, the content may use what the side views leave. With inner
            // 300, an avatar of 40 and a forward button of 30, it gets AT_MOST 230.
            int spec = fixedContentWidth > 0 ? MeasureSpec.makeMeasureSpec(Math.min(fixedContentWidth, inner), MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(Math.max(0, inner - side), MeasureSpec.AT_MOST);
            content.measure(spec, unspecified);
            // The content row is as tall as the tallest of the content and the three side views.
            height += Math.max(height(content), Math.max(height(getAvatarView()), Math.max(height(getHeadView()), height(getForwardView()))));
        }
        for (View v : rows()) {
            if (v != null && v.getVisibility() != GONE) {
                v.measure(MeasureSpec.makeMeasureSpec(inner, MeasureSpec.AT_MOST), unspecified);
                height += v.getMeasuredHeight();
            }
        }
        // resolveSize caps the summed height under AT_MOST and takes the given size under EXACTLY.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        // Coordinates are relative to this view, so the right edge is its width minus the right
        // padding.
        int right = r - l - getPaddingRight();
        int top = getPaddingTop();
        View[] rows = rows();
        for (int i = 0; i < rows.length; i++) {
            if (i == 3) {
                // The content row reports its own height, and the rows below start after it.
                top += layoutContentRow(left, right, top);
                continue;
            }
            View v = rows[i];
            if (v == null || v.getVisibility() == GONE) {
                continue;
            }
            // Rows 0 and 1, the new-messages marker and the date, are always centred. Name, time
            // and reads count follow the alignment.
            int x = i < 2 ? (left + right - width(v)) / 2 : xFor(left, right, width(v));
            v.layout(x, top, x + width(v), top + height(v));
            top += height(v);
        }
    }

    private int layoutContentRow(int left, int right, int top) {
        View content = getContentView();
        if (content == null) {
            return 0;
        }
        // The avatar takes the lead slot whenever its getter returns a view, whatever that view's
        // visibility. Only a null avatar lets the head view in.
        View lead = getAvatarView() != null ? getAvatarView() : getHeadView();
        View forward = getForwardView();
        int total = width(lead) + width(content) + width(forward);
        // The lead, content and forward views are placed as one block of their combined width.
        int x = xFor(left, right, total);
        boolean leadFirst = alignment != Alignment.RIGHT;
        // With RIGHT alignment the order is reversed, so the lead view sits on the outer right
        // edge and forward sits on the inner side. CENTER keeps the LEFT order.
        View[] order = leadFirst ? new View[]{lead, content, forward} : new View[]{forward, content, lead};
        int rowHeight = 0;
        for (View v : order) {
            if (v != null && v.getVisibility() != GONE) {
                v.layout(x, top, x + width(v), top + height(v));
                x += width(v);
                rowHeight = Math.max(rowHeight, height(v));
            }
        }
        return rowHeight;
    }

    private int xFor(int left, int right, int w) {
        // RTL mirrors LEFT and RIGHT. With left 0, right 400 and w 100, LEFT in LTR gives x 0 and
        // LEFT in RTL gives 300. RIGHT in LTR gives 300, and CENTER gives 150 in either direction.
        boolean toLeft = (alignment == Alignment.LEFT) != isRtl;
        if (alignment == Alignment.CENTER) {
            return (left + right - w) / 2;
        }
        return toLeft ? left : right - w;
    }
}
