/*
 * Exercises several custom views and drawables on Robolectric: a container whose height only
 * grows, zoomable and cropping image views, a rotated drawable, a segmented progress bar, a
 * loading label and a phone entry. The image tests read the view's image matrix, and userMatrix on
 * its own, to check fit scale, clamping and drag steps. The phone tests share two helpers.
 * phoneView builds an entry wired to a delegate for an account with a fixed number. settle waits
 * for the input watcher's pending validation before results are read, so every setPhone is
 * followed by settle.
 */
package com.cyrevia.mobile.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import android.support.v4.app.FragmentActivity;
import android.graphics.Canvas;
import android.graphics.Color;

import com.cyrevia.mobile.controller.phone.delegate.PhoneNumberDelegate;
import com.cyrevia.mobile.ui.message.ProgressDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import ru.pelraro.instantmessanger.App;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class WidgetsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Copies a matrix's nine entries into an array so tests can index them with Matrix constants
     * such as MSCALE_X and MTRANS_X.
     */
    private static float[] values(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    @Test
    public void containerHeightNeverShrinks() {
        HackUnchangeableContainer container = new HackUnchangeableContainer(context, null, 0);
        int[] heights = {500, 300, 700, 200};
        // Each expected value is the largest height measured so far. After 500, a 300 stays 500;
        // 700 raises it; a 200 after that stays 700.
        int[] expected = {500, 500, 700, 700};
        for (int i = 0; i < heights.length; i++) {
            container.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(heights[i], MeasureSpec.EXACTLY));
            assertEquals(expected[i], container.getMeasuredHeight());
        }
    }

    @Test
    public void containerIsInflatedFromALayout() throws Exception {
        // createView needs a constructor taking a Context and an AttributeSet, so this fails if
        // the class lacks one.
        Object view = LayoutInflater.from(context).createView(HackUnchangeableContainer.class.getName(), null,
                Robolectric.buildAttributeSet().build());
        assertEquals(HackUnchangeableContainer.class, view.getClass());
    }

    /** One event with a pointer at each of xs (ids 0, 1, ...), all at y 250. */
    private static MotionEvent pointers(int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 250;
        }
        long now = SystemClock.uptimeMillis();
        // The arguments after the coords are meta state 0, button state 0, x and y precision 1,
        // then device id, edge flags, source and flags, all 0.
        return MotionEvent.obtain(now, now, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void dragAfterAPinchMovesTheImageByTheFingerStep() {
        ZoomableImageView view = new ZoomableImageView(context);
        new FrameLayout(context).addView(view);
        view.setImageBitmap(Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888));
        view.layout(0, 0, 1000, 500);
        // Image and view are both 1000×500, so the fit scale is 1. Zooming to 2 about the centre
        // leaves room to pan.
        view.zoomTo(2f, 500, 250);
        view.dispatchTouchEvent(pointers(MotionEvent.ACTION_DOWN, 200));
        // Pointer index 1 goes into the action's index bits, shifted left by 8, so this event is
        // the second finger coming down.
        view.dispatchTouchEvent(pointers(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 200, 800));
        view.dispatchTouchEvent(pointers(MotionEvent.ACTION_MOVE, 100, 900));
        view.dispatchTouchEvent(pointers(MotionEvent.ACTION_MOVE, 50, 950));
        // After the second finger lifts, only finger 0 remains, last seen at x 50.
        view.dispatchTouchEvent(pointers(MotionEvent.ACTION_POINTER_UP | (1 << 8), 50, 950));
        float before = values(view.getImageMatrix())[Matrix.MTRANS_X];
        view.dispatchTouchEvent(pointers(MotionEvent.ACTION_MOVE, 60));
        // Moving finger 0 from 50 to 60 must shift the image by exactly 10. The drag therefore
        // continues from the finger's last position, not from where it was when the pinch began.
        assertEquals(10f, values(view.getImageMatrix())[Matrix.MTRANS_X] - before, 1e-3);
    }

    @Test
    public void aNewImageOfTheSameSizeIsShownUnzoomed() {
        // Fitting needs a real layout pass, so the view is placed in an activity and the main
        // looper is idled after each setImageBitmap.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZoomableImageView view = new ZoomableImageView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(1000, 500));
        view.setImageBitmap(Bitmap.createBitmap(2000, 500, Bitmap.Config.ARGB_8888));
        ShadowLooper.idleMainLooper();
        view.zoomTo(2f, 500, 250);
        view.setImageBitmap(Bitmap.createBitmap(2000, 500, Bitmap.Config.ARGB_8888));
        ShadowLooper.idleMainLooper();
        // A 2000 px wide image in a 1000 px view fits at 0.5. It is back at 0.5 after the
        // replacement, so the earlier zoom to 2 was dropped even though the image size did not
        // change.
        assertEquals(0.5f, values(view.getImageMatrix())[Matrix.MSCALE_X], 1e-4);
    }

    @Test
    public void zoomFitsTheImageAndClampsTheUserScale() {
        ZoomableImageView view = new ZoomableImageView(context);
        view.setImageBitmap(Bitmap.createBitmap(2000, 500, Bitmap.Config.ARGB_8888));
        view.layout(0, 0, 1000, 500);
        float[] fit = values(view.getImageMatrix());
        // A 2000×500 image fits 1000×500 at 0.5. That makes the image 250 px tall, centred with
        // (500 − 250) / 2 = 125 px above it.
        assertEquals(0.5f, fit[Matrix.MSCALE_X], 1e-4);
        assertEquals(125f, fit[Matrix.MTRANS_Y], 1e-3);
        view.zoomTo(10f, 500, 250);
        // mapRadius(1) on a uniform scale matrix returns that scale. A request for 10 is held at
        // 4, and a request for 0.01 is held at 1.
        assertEquals(4f, view.userMatrix.mapRadius(1f), 1e-4);
        view.zoomTo(0.01f, 500, 250);
        assertEquals(1f, view.userMatrix.mapRadius(1f), 1e-4);
    }

    @Test
    public void cropFrameIsFilledAtTheMinimumZoom() {
        CropImageView view = new CropImageView(context);
        view.setImageBitmap(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888));
        // Padding of 250 on every side leaves a 500×500 crop frame inside the 1000×1000 view.
        view.setCropPadding(new CropImageView.Padding(250, 250, 250, 250));
        view.layout(0, 0, 1000, 1000);
        // The minimum user zoom comes out at 2 while the total image scale is 1. The image
        // therefore keeps its 1000 px size and covers the whole 500 px frame.
        assertEquals(2f, view.userMatrix.mapRadius(1f), 1e-4);
        assertEquals(1f, values(view.getImageMatrix())[Matrix.MSCALE_X], 1e-4);
    }

    @Test
    public void rotatedDrawableSwapsTheInnerSize() throws Exception {
        RotatedDrawable drawable = RotatedDrawable.create(context.getResources());
        drawable.angle = RotatedDrawable.Angle.CLOCKWISE_90;
        drawable.setBounds(0, 0, 200, 100);
        // The wrapped drawable sits in a private field named drawable, which is read by reflection
        // to see the bounds it was given.
        Field inner = RotatedDrawable.class.getDeclaredField("drawable");
        inner.setAccessible(true);
        Rect bounds = ((Drawable) inner.get(drawable)).getBounds();
        // A quarter turn swaps the outer 200×100 bounds, so the inner drawable gets 100 wide and
        // 200 high.
        assertEquals(100, bounds.width());
        assertEquals(200, bounds.height());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void segmentsUpToTheCurrentOneUseTheProgressColor() {
        StrokeProgressView view = new StrokeProgressView(context);
        view.setSegments(1, 4);
        // On a 320 px strip of four segments, each segment is about 80 px wide. x 130 lies in the
        // second segment and x 250 in the fourth.
        view.setContentProgress(0.5f);
        Bitmap bitmap = Bitmap.createBitmap(320, 10, Bitmap.Config.ARGB_8888);
        view.layout(0, 0, 320, 10);
        view.draw(new Canvas(bitmap));
        int drawn = bitmap.getPixel(130, 5);
        int progressColor = context.getResources().getColor(ru.pelraro.R.color.segment_progress);
        // Only the red and blue channels are compared, each within 4 of the progress colour.
        assertEquals(Color.red(progressColor), Color.red(drawn), 4);
        assertEquals(Color.blue(progressColor), Color.blue(drawn), 4);
        // The fourth segment must be drawn with alpha below 0x80.
        assertEquals(true, Color.alpha(bitmap.getPixel(250, 5)) < 0x80);
    }

    @Test
    public void loadingLabelShowsLoadedOfTotal() {
        LoadingProgressView view = new LoadingProgressView(context);
        view.showProgress(2000000, 25);
        assertEquals(ProgressDrawable.ProgressMode.PROGRESS, view.getMode());
        // A total of 2000000 bytes at 25 percent means 500000 bytes loaded. 500000 / 1024 = 488.3
        // KB and 2000000 / 1048576 ≈ 1.9 MB. Commas are turned into points so a locale that uses a
        // decimal comma still matches.
        assertEquals("488.3 KB / 1.9 MB", view.getText().toString().replace(',', '.'));
        view.showProgress(0, 10);
        // With a total of zero, the label is left empty whatever the percentage.
        assertEquals("", view.getText().toString());
    }

    @Test
    public void phoneEntryValidatesTheNumber() throws Exception {
        PhoneNumber_ view = phoneView();
        // Three digits are not a valid number for the +7 account.
        view.setPhone("900");
        settle(view);
        assertEquals(false, view.isValidInput());
        view.setPhone("9001234567");
        settle(view);
        assertEquals(true, view.isValidInput());
        // The invite form joins the country code and the digits with a single space.
        assertEquals("+7 9001234567", view.getFormattedPhoneNumberForInvite());
    }

    @Test
    public void fixedLineWarningIsNotSilencedByTheBlockSetting() throws Exception {
        // The block setting is switched off before the entry is built. The warning must still
        // show, fully opaque at alpha 255.
        App.getPreferences().edit().putBoolean("enable_fixed_line_number_block", false).commit();
        PhoneNumber_ view = phoneView();
        view.setPhone("4951234567");
        settle(view);
        assertEquals(context.getString(ru.pelraro.R.string.phone_fixed_line_warning), String.valueOf(view.warningView.getText()));
        assertEquals(255, Color.alpha(view.warningView.getCurrentTextColor()));
    }

    /** A phone entry for an account of +7 9001234567, attached to a fragment host (SelectCountryDialogTest uses it too). */
    public static PhoneNumber_ phoneView() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PhoneNumber_ view = new PhoneNumber_(activity);
        // The view is created in code and not inflated, so onFinishInflate is called by hand, as
        // inflation would.
        view.onFinishInflate();
        PhoneNumberDelegate delegate = new PhoneNumberDelegate(new PhoneNumberDelegate.Account() {
            @Override
            public String getPhoneNumber() {
                return "9001234567";
            }

            @Override
            public String getCountryCode() {
                return "+7";
            }
        });
        // The delegate's country code and fragment manager are set directly. The fragment manager
        // comes from the FragmentActivity host, which the delegate needs for its dialogs.
        delegate.countryCode = "+7";
        delegate.fragmentManager = activity.getSupportFragmentManager();
        view.setPhoneNumberDelegate(delegate);
        activity.setContentView(view);
        return view;
    }

    /**
     * The watcher is held in PhoneNumber's private textWatcher field. Calling get on its pending
     * validation task waits for that work to finish. Idling the main looper then runs anything
     * queued on the main thread, so the assertions see the finished state.
     */
    private static void settle(PhoneNumber view) throws Exception {
        Field field = PhoneNumber.class.getDeclaredField("textWatcher");
        field.setAccessible(true);
        com.cyrevia.mobile.controller.account.auth.phone.PhoneInputWatcher watcher =
                (com.cyrevia.mobile.controller.account.auth.phone.PhoneInputWatcher) field.get(view);
        watcher.pendingValidationTask.get();
        ShadowLooper.idleMainLooper();
    }
}
