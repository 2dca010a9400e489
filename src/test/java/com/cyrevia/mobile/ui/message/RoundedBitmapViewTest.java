/*
 * Draws a 200×100 bitmap, red in its left 50 columns and blue elsewhere, through RoundedBitmapView
 * and reads pixels back using native graphics. The view sizes itself to the bitmap's aspect ratio,
 * clips its corners to the set radius, and scales the image to whatever bounds the last layout
 * gave it.
 */
package com.cyrevia.mobile.ui.message;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundedBitmapViewTest {

    @Test
    public void roundedViewTakesTheBitmapsAspectClipsTheCornersAndFollowsResizes() {
        RoundedBitmapView view = new RoundedBitmapView(RuntimeEnvironment.getApplication());
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        for (int x = 0; x < 50; x++) {
            for (int y = 0; y < 100; y++) {
                bitmap.setPixel(x, y, Color.RED);
            }
        }
        view.setImageBitmap(bitmap);
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        assertEquals(300, view.getMeasuredWidth());
        // The width is capped at 300, so the height follows the 2:1 aspect ratio: 300 / 2 = 150,
        // which is inside the 400 limit.
        assertEquals(150, view.getMeasuredHeight());
        view.layout(0, 0, 300, 150);
        view.setCornerRadius(40);
        Bitmap out = Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        // At scale 1.5 the red band covers x 0 to 75, so x 30 is red and x 150 (bitmap column 100)
        // is blue. The corner pixel lies outside the 40 px rounding.
        assertEquals(Color.RED, out.getPixel(30, 75));
        assertEquals(Color.BLUE, out.getPixel(150, 75));
        assertEquals(Color.TRANSPARENT, out.getPixel(1, 1));

        view.layout(0, 0, 200, 100); // now the bitmap's own size: drawn unscaled
        out = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        // Drawn unscaled, x 60 is bitmap column 60, which is blue. If the 1.5 scale had stayed, x
        // 60 would map to column 40 and read red.
        assertEquals(Color.BLUE, out.getPixel(60, 50));
    }
}
