/*
 * Exercises the editor's sticker layer (DragContainer) and caption box (EditorView) outside the
 * editor activity. The layer is measured and laid out at 400 by 400 by hand, since its touch
 * handling and drag limits depend on its size. touch builds the MotionEvents used here and in
 * PhotoEditorTest.
 */
package com.cyrevia.mobile.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sticker layer and the caption box, built the way the editor builds them. */
@RunWith(RobolectricTestRunner.class)
public class EditorLayersTest {

    /**
     * Down time and event time are both now, with no meta state; each event goes straight to
     * dispatch.
     */
    static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void stickerIsAddedAndDraggedWithinTheContainer() {
        Context context = RuntimeEnvironment.getApplication();
        DragContainer layer = new DragContainer(context);
        layer.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // Without this layout the container has zero size, which would change the drag limits
        // asserted below.
        layer.layout(0, 0, 400, 400);
        int[] added = new int[1];
        layer.setStickerListener(() -> added[0]++);
        // A 50 by 40 sticker at 100, 100 covers x from 100 to 150 and y from 100 to 140.
        layer.addSticker(Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888), 100, 100, "s", null);
        assertEquals(1, layer.getStickerCount());
        assertEquals(1, added[0]);
        Sticker sticker = layer.getSticker(0);
        int[] released = new int[2];
        layer.setDragListener(new DragContainer.DragListener() {
            public void onStickersReordered() { }
            public void onStickerReleased(Sticker s, int x, int y) { released[0] = x; released[1] = y; }
            public void onStickerDragged(Sticker s, int x, int y) { }
        });
        // 105, 105 lies inside the sticker, so the layer takes the gesture.
        assertTrue(layer.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 105, 105)));
        // The move asks for a shift of -5105 and +5005, which would put the sticker at -5005,
        // 5105; the layer clamps it to left -50, one sticker width past the left edge, and top
        // 400, the container's bottom.
        layer.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, -5000, 5105));
        layer.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, -5000, 5105));
        assertEquals(-50, sticker.getLeft());
        assertEquals(400, sticker.getTop());
        // The release listener gets the clamped position, not the finger's.
        assertEquals(-50, released[0]);
        assertEquals(400, released[1]);
    }

    @Test
    public void captionIsCappedAndBackIsReportedOnKeyUp() {
        EditorView caption = new EditorView(RuntimeEnvironment.getApplication());
        // The char array starts as zeros, which replace turns into 150 'a' characters; the box
        // keeps the first 100.
        caption.setText(new String(new char[150]).replace('\0', 'a'));
        assertEquals(100, caption.getText().length());
        int[] backs = new int[1];
        caption.setOnBackPressedListener(() -> backs[0]++);
        // The down and up of one back press together give a single callback.
        caption.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        caption.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, backs[0]);
    }
}
