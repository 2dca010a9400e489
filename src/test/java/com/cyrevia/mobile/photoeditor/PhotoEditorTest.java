/*
 * Opens PhotoEditorActivity_ with the media fixture's start intent, which puts edit.png into the
 * media store and passes its path and recipient as extras. setup and visible take the activity
 * through resume and attach its window, so views are measured and laid out before each test. The
 * painting tests go through FingerPaintingView's touch handling and then draw its curves onto a
 * separate bitmap.
 */
package com.cyrevia.mobile.photoeditor;

import static com.cyrevia.mobile.photoeditor.EditorLayersTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import com.cyrevia.mobile.client.R;
import com.cyrevia.mobile.client.gallery.MediaStoreFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorTest {
    private PhotoEditorActivity_ editor;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Uses the same intent the start command gets, so both see the same setup.
        editor = Robolectric.buildActivity(PhotoEditorActivity_.class,
                MediaStoreFixture.startIntent(app, PhotoEditorActivity_.class.getName())).setup().visible().get();
    }

    @Test
    public void editorOpensThePhotoForTheRecipient() {
        assertEquals("100200300", editor.recipientId);
        assertTrue(editor.previewExtras.path.endsWith("edit.png"));
        // The photo view holds a drawable decoded from edit.png, and the painting layer has been
        // laid out.
        assertNotNull(editor.photoView.getDrawable());
        assertTrue(editor.paintingView.getWidth() > 0);
    }

    @Test
    public void paintingLayerTakesACollapsedLayout() {
        // A zero-size layout is accepted and leaves the width at 0.
        editor.paintingView.layout(0, 0, 0, 0);
        assertEquals(0, editor.paintingView.getWidth());
    }

    @Test
    public void fingerPaintingRecordsAStrokeOnlyInDrawMode() {
        FingerPaintingView painting = editor.paintingView;
        // Before draw mode the painting view does not take a touch.
        assertFalse(painting.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10)));
        // Clicking the draw control switches to draw mode; only then are strokes recorded.
        editor.findViewById(R.id.editor_draw).performClick();
        int[] calls = new int[2];
        painting.setCurvePaintingListener(new FingerPaintingView.CurveListener() {
            public void onCurveStarted() { calls[0]++; }
            public void onCurveFinished() { calls[1]++; }
        });
        painting.setDrawingColor(Color.RED);
        // Down, move and up make one stroke: one curve, one start and one finish.
        painting.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        painting.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 50));
        painting.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 60, 60));
        assertEquals(1, painting.getCurveCount());
        assertEquals(1, calls[0]);
        assertEquals(1, calls[1]);
        Bitmap out = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        painting.drawCurves(new Canvas(out));
        // 30, 30 lies on the line from 10, 10 to 50, 50 and is painted exactly red; 80, 20 is away
        // from the stroke and stays transparent.
        assertEquals(Color.RED, out.getPixel(30, 30));
        assertEquals(Color.TRANSPARENT, out.getPixel(80, 20));
    }
}
