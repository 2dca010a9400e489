/*
 * Checks ImageChecker and its tasks through what they log: each report is a CrashReporter log line
 * starting with "handled", which reports collects. NATIVE graphics mode gives real pixel storage,
 * so set pixels and PNG encoding behave as on a device. checkNotBlack works off the test thread,
 * while the task classes are run directly and report synchronously.
 */
package com.cyrevia.mobile.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCheckerTest {

    private static List<String> reports() {
        return ShadowLog.getLogsForTag("CrashReporter").stream()
                .filter(l -> l.msg.startsWith("handled")).map(l -> l.msg).collect(Collectors.toList());
    }

    /**
     * A 10 by 10 bitmap of one colour.
     */
    private static Bitmap filled(int color) {
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void onlyAnAllBlackImageIsReported() throws Exception {
        Bitmap almostBlack = filled(Color.BLACK);
        almostBlack.setPixel(3, 3, Color.WHITE); // not among the sampled pixels: found by the full scan
        ImageChecker.getInstance().checkNotBlack(almostBlack, "b", 2);
        ImageChecker.getInstance().checkNotBlack(filled(Color.BLACK), "a", 1);
        // Polls up to 250 times at 20 ms, about five seconds. Because "b" was queued first on the
        // same thread, "b" has finished once "a"'s report appears, so its absence is final.
        for (int i = 0; i < 250 && reports().isEmpty(); i++) { // one noncritical thread: "b" was scanned before "a"
            Thread.sleep(20);
        }
        // The report lists the arguments given after the bitmap, here "a" and 1.
        assertEquals(List.of("handled: [a, 1]"), reports());
    }

    @Test
    public void checkStreamNeedsAStreamThatCanBeReset() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        filled(Color.WHITE).compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] bytes = png.toByteArray();
        // A plain InputStream subclass keeps the default markSupported of false, so mark and reset
        // are not available.
        InputStream unmarked = new InputStream() {
            int at;

            @Override
            public int read() {
                return at < bytes.length ? bytes[at++] & 0xff : -1;
            }
        };
        // fail throws an AssertionError, which the catch of Exception does not catch, so a missing
        // exception still fails the test.
        try {
            ImageChecker.getInstance().checkStream(unmarked, "s");
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof IOException);
        }
    }

    @Test
    public void zeroBytesAndVisiblePixelsAreReported() {
        Exception problem = new IllegalStateException("check");
        // The bytes are not all zero, so no report.
        new ZeroByteCheckTask(ImageChecker.getInstance(), new byte[]{0, 1}, new Object[]{"y"}, problem).run();
        new ZeroByteCheckTask(ImageChecker.getInstance(), new byte[8], new Object[]{"x"}, problem).run();
        // Fully transparent: no report.
        new TransparentCheckTask(ImageChecker.getInstance(), filled(Color.TRANSPARENT), new Object[]{"t"}, problem).run();
        Bitmap faint = filled(Color.TRANSPARENT);
        // Alpha 1 at a single pixel is enough to be reported.
        faint.setPixel(9, 9, 0x01000000);
        new TransparentCheckTask(ImageChecker.getInstance(), faint, new Object[]{"f"}, problem).run();
        // Reports keep call order: x, then f.
        assertEquals(List.of("handled: [x]", "handled: [f]"), reports());
    }
}
