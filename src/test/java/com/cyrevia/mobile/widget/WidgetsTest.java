package com.cyrevia.mobile.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static float[] values(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    @Test
    public void containerHeightNeverShrinks() {
        HackUnchangeableContainer container = new HackUnchangeableContainer(context, null, 0);
        int[] heights = {500, 300, 700, 200};
        int[] expected = {500, 500, 700, 700};
        for (int i = 0; i < heights.length; i++) {
            container.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(heights[i], MeasureSpec.EXACTLY));
            assertEquals(expected[i], container.getMeasuredHeight());
        }
    }

    @Test
    public void zoomFitsTheImageAndClampsTheUserScale() {
        ZoomableImageView view = new ZoomableImageView(context);
        view.setImageBitmap(Bitmap.createBitmap(2000, 500, Bitmap.Config.ARGB_8888));
        view.layout(0, 0, 1000, 500);
        float[] fit = values(view.getImageMatrix());
        assertEquals(0.5f, fit[Matrix.MSCALE_X], 1e-4);
        assertEquals(125f, fit[Matrix.MTRANS_Y], 1e-3);
        view.zoomTo(10f, 500, 250);
        assertEquals(4f, view.userMatrix.mapRadius(1f), 1e-4);
        view.zoomTo(0.01f, 500, 250);
        assertEquals(1f, view.userMatrix.mapRadius(1f), 1e-4);
    }

    @Test
    public void cropFrameIsFilledAtTheMinimumZoom() {
        CropImageView view = new CropImageView(context);
        view.setImageBitmap(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888));
        view.setCropPadding(new CropImageView.Padding(250, 250, 250, 250));
        view.layout(0, 0, 1000, 1000);
        assertEquals(2f, view.userMatrix.mapRadius(1f), 1e-4);
        assertEquals(1f, values(view.getImageMatrix())[Matrix.MSCALE_X], 1e-4);
    }

    @Test
    public void rotatedDrawableSwapsTheInnerSize() throws Exception {
        RotatedDrawable drawable = RotatedDrawable.create(context.getResources());
        drawable.angle = RotatedDrawable.Angle.CLOCKWISE_90;
        drawable.setBounds(0, 0, 200, 100);
        Field inner = RotatedDrawable.class.getDeclaredField("drawable");
        inner.setAccessible(true);
        Rect bounds = ((Drawable) inner.get(drawable)).getBounds();
        assertEquals(100, bounds.width());
        assertEquals(200, bounds.height());
    }
}
