/*
 * A sticker's bitmap, top-left offset, scale, rotation and alpha. Its centre is derived from the
 * offset and the scale and is computed again before every geometry query. getBounds rotates the
 * scaled rectangle about that centre to give the area the sticker covers. contains turns the point
 * back by the same angle, then tests it against the unrotated rectangle.
 */
package com.cyrevia.mobile.photoeditor;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * One sticker on the photo: its bitmap placed at left/top, scaled from its top-left corner and
 * rotated about its centre.
 */
public final class Sticker {

    public final Bitmap bitmap;
    public final String path;
    public final PhotoEditorTrack.TrackParams params;
    /**
     * 1 draws the bitmap at its own size; width and height are multiplied by it.
     */
    public float scale = 1f;
    public float rotation;
    /**
     * Derived from left, top and the scale, and overwritten by every setOffset, getBounds and
     * contains call, so values written here from outside do not last.
     */
    public float centerX;
    public float centerY;
    /**
     * Opaque by default; the full range runs from 0 to 255.
     */
    public int alpha = 255;
    /**
     * Private and set only through setOffset, so every move also updates the centre.
     */
    private int left;
    private int top;

    private final Matrix matrix = new Matrix();
    private final RectF rect = new RectF();

    public Sticker(Bitmap bitmap, int left, int top, String path, PhotoEditorTrack.TrackParams params) {
        this.bitmap = bitmap;
        this.path = path;
        this.params = params;
        setOffset(left, top);
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    /** Width as drawn, with the scale applied. */
    public int getWidth() {
        // Rounded to the nearest pixel: a bitmap 101 px wide at scale 0.5 gives 50.5, which rounds
        // to 51.
        return Math.round(bitmap.getWidth() * scale);
    }

    public int getHeight() {
        return Math.round(bitmap.getHeight() * scale);
    }

    public void setOffset(int left, int top) {
        this.left = left;
        this.top = top;
        updateCenter();
    }

    /** The area the sticker covers as drawn, rotation included. */
    public Rect getBounds() {
        // The centre is recomputed first, because scale is a public field and may have changed
        // since the last offset.
        updateCenter();
        rect.set(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
        // The rotation is about the centre of the scaled rectangle, so turning the sticker does
        // not move its middle.
        matrix.setRotate(rotation, centerX, centerY);
        matrix.mapRect(rect);
        Rect bounds = new Rect();
        // Rounded outwards to whole pixels; a 100×50 sticker at 0,0 turned 90° about (50,25) gives
        // bounds from (25,-25) to (75,75).
        rect.roundOut(bounds);
        return bounds;
    }

    /** Whether the point falls on the sticker as drawn. */
    boolean contains(float x, float y) {
        updateCenter();
        float[] point = {x, y};
        // Turning the point back by -rotation about the same centre puts it in the sticker's
        // unrotated frame, where a plain rectangle test is enough.
        matrix.setRotate(-rotation, centerX, centerY);
        matrix.mapPoints(point);
        // The left and top edges count as inside and the right and bottom edges do not, so two
        // stickers that only touch never both claim a point.
        return point[0] >= left && point[0] < left + bitmap.getWidth() * scale
                && point[1] >= top && point[1] < top + bitmap.getHeight() * scale;
    }

    private void updateCenter() {
        centerX = left + bitmap.getWidth() * scale / 2f;
        centerY = top + bitmap.getHeight() * scale / 2f;
    }
}
