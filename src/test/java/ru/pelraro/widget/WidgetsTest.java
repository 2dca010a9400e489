/*
 * Robolectric tests that build the app's custom widgets off a device and check the sizes, child
 * counts and restored values they produce. Each test drives its widget through the framework entry
 * point that widget overrides, then asserts the outcome. The two static helpers wrap a size in an
 * EXACTLY or AT_MOST measure spec. The tests share no state, so their order does not matter.
 */
package ru.pelraro.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


import ru.pelraro.R;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static int exactly(int size) {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    private static int atMost(int size) {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
    }

    @Test
    public void maxAdjustBoundsKeepsAspectWithinMax() {
        MaxAdjustBoundsImageView view = new MaxAdjustBoundsImageView(context);
        // The 200×100 bitmap under a 1000 AT_MOST bound grows to the 400 max width, and its 2:1
        // aspect gives 400 / 2 = 200 for the height.
        view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        view.setMaxWidth(400);
        view.measure(atMost(1000), atMost(1000));
        assertEquals(400, view.getMeasuredWidth());
        assertEquals(200, view.getMeasuredHeight());
    }

    @Test
    public void squareImageTakesTheSideUseWidthPicks() {
        SquareImageView byWidth = new SquareImageView(context);
        // Given an exact 300 width and 100 height, the default view copies the width into the
        // height (300×300). With useWidth set to false, it takes the 100 height for both sides.
        byWidth.measure(exactly(300), exactly(100));
        assertEquals(300, byWidth.getMeasuredHeight());
        SquareImageView byHeight = new SquareImageView(context,
                Robolectric.buildAttributeSet().addAttribute(R.attr.useWidth, "false").build());
        byHeight.measure(exactly(300), exactly(100));
        assertEquals(100, byHeight.getMeasuredWidth());
        assertEquals(100, byHeight.getMeasuredHeight());
    }

    @Test
    public void previewLayoutGivesTheLastChildTheRest() {
        PreviewLayout layout = new PreviewLayout(context, null);
        layout.setOrientation(LinearLayout.VERTICAL);
        View last = new View(context) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                // resolveSizeAndState caps the wanted 300 at what the parent's spec allows, so the
                // measured height shows the room this child was given.
                setMeasuredDimension(100, resolveSizeAndState(300, heightSpec, 0));
            }
        };
        layout.addView(new View(context), new LinearLayout.LayoutParams(100, 380));
        layout.addView(last, new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The fixed child takes 380 of the 500 bound, so the last child, which asks for 300, is
        // held to 500 − 380 = 120, and the layout reports the full 500.
        layout.measure(exactly(100), atMost(500));
        assertEquals(500, layout.getMeasuredHeight());
        assertEquals(120, last.getMeasuredHeight());
    }

    @Test
    public void scrollStopIsReportedAfterTheFingerLifts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ObservableScrollView view = new ObservableScrollView(activity);
        activity.setContentView(view);
        // A one-element array lets the anonymous listener count calls, since it may only capture
        // effectively final locals.
        final int[] stopped = new int[1];
        view.setScrollListener(new ObservableScrollView.ScrollListener() {
            @Override
            public void onScrolled() {
            }

            @Override
            public void onScrollStopped() {
                stopped[0]++;
            }
        });
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 10, 10, 0));
        // A down and an up at the same point with no move between them. Running the looper 500 ms
        // ahead lets any callback posted for the lift with a delay up to that run before the count
        // is read.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(1, stopped[0]);
    }

    @Test
    public void progressIndicatorKeepsItsSpinnersOnTop() {
        ProgressIndicator indicator = new ProgressIndicator(context);
        View content = new View(context);
        indicator.addView(content);
        // One content view plus the two views the indicator adds makes three. The content stays at
        // index 0, so the added views draw over it, and GONE drops them.
        assertEquals(3, indicator.getChildCount());
        assertEquals(content, indicator.getChildAt(0));
        indicator.setVisibility(View.GONE);
        assertEquals(1, indicator.getChildCount());
        indicator.setVisibility(View.VISIBLE);
        assertEquals(3, indicator.getChildCount());
    }

    @Test
    public void pagerRestoresEachTaggedPageState() {
        SavingViewStateViewPager pager = new SavingViewStateViewPager(context);
        LinearLayout page = new LinearLayout(context);
        EditText edit = new EditText(context);
        edit.setId(42);
        edit.setText("kept");
        page.addView(edit);
        SavingViewStateViewPager.setPositionTag(page, 3);
        pager.addView(page);
        Parcelable state = pager.onSaveInstanceState();
        assertTrue(state instanceof Bundle);

        SavingViewStateViewPager restored = new SavingViewStateViewPager(context);
        restored.onRestoreInstanceState(state);
        assertEquals(1, restored.savedViewStates.size());
        EditText again = new EditText(context);
        again.setId(42);
        // Hierarchy state is matched by view id, so the fresh EditText needs the same id 42 to get
        // "kept" back from the entry stored under position tag 3.
        again.restoreHierarchyState(restored.savedViewStates.get(3));
        assertEquals("kept", again.getText().toString());
    }
}
