/*
 * Draws a contact's avatar as a filled circle with an uppercase initial. A ContactAvatarBinder
 * passes the contact in through the listener from getContactListener(), and that listener stores
 * the letter and colour and requests a redraw. Until the listener is called, the view shows a
 * blank light-grey circle.
 */
package com.cyrevia.mobile.ui.contact;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A contact's avatar: a circle in the contact's colour with the first letter of its name.
 */
public class ContactAvatarView extends View {

    /** What a ContactAvatarBinder tells the view. */
    public interface ContactListener {
        void onContact(String name, int color);
    }

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Drawn as is: an empty string leaves only the circle visible.
     */
    private String letter = "";

    private final ContactListener listener = new ContactListener() {
        @Override
        public void onContact(String name, int color) {
            // An empty or null name clears the letter. Otherwise only its first char is kept,
            // uppercased with the default locale.
            letter = name == null || name.isEmpty() ? "" : name.substring(0, 1).toUpperCase();
            circlePaint.setColor(color);
            // Schedules onDraw so the new letter and colour appear.
            invalidate();
        }
    };

    public ContactAvatarView(Context context) {
        super(context);
        init();
    }

    public ContactAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        circlePaint.setColor(Color.LTGRAY);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public ContactListener getContactListener() {
        return listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Radius is half the shorter side, so the circle fits inside a non-square view.
        float r = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, circlePaint);
        // Text size matches the radius, so the letter scales with the view.
        textPaint.setTextSize(r);
        // Drawing the baseline r/3 below the centre roughly centres a capital letter vertically.
        // In a 96 px view, r = 48 and the text size is 48, so the baseline sits at y = 64.
        canvas.drawText(letter, getWidth() / 2f, getHeight() / 2f + r / 3f, textPaint);
    }
}
