/*
 * Checks that DividerDecoration draws a one-dp line under rows that implement DividedItemView and
 * nothing under other children. The check uses a Canvas that only records drawRect calls.
 */
package com.cyrevia.mobile.client.chat;

import static org.junit.Assert.assertEquals;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.util.AppUtils;
import ru.pelraro.instantmessanger.App;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class DividerDecorationTest {
    /**
     * A bare View that only carries the DividedItemView marker, which makes it the only divided
     * row in the list.
     */
    static final class Row extends View implements DividedItemView {
        Row(Context context) {
            super(context);
        }
    }

    @Test
    public void drawsALineUnderDividedRowsOnly() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.layout(0, 0, 500, 400);
        View row = new Row(context);
        row.layout(0, 0, 500, 100);
        // The translation moves the drawn bottom from 100 to 110, so the expected line starts at
        // 110 and not at the layout bottom.
        row.setTranslationY(10);
        View plain = new View(context);
        plain.layout(0, 100, 500, 200);
        list.addView(row);
        list.addView(plain);

        final List<List<Float>> rects = new ArrayList<>();
        Canvas canvas = new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                rects.add(Arrays.asList(left, top, right, bottom));
            }
        };
        new DividerDecoration(Color.GRAY).onDrawOver(canvas, list, new RecyclerView.State());
        // Expected rect: left dpToPx(104), top 110, right 500 from the list's width, and bottom
        // 110 plus one dp. The plain view adds no rect.
        assertEquals(Arrays.asList(Arrays.asList((float) AppUtils.dpToPx(104), 110f, 500f, 110f + AppUtils.dpToPx(1))), rects);
    }
}
