/*
 * Detects images that are entirely black and reports them to a crash reporter with caller-supplied
 * context. A cheap test on five pixels runs on the calling thread; only if it passes is a copy
 * scanned in full on a background pool thread, which reports through reportException. checkStream
 * decodes a stream for the same test and then rewinds it so the caller can read it again.
 */
package com.cyrevia.mobile.photoeditor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.Arrays;

import com.cyrevia.mobile.client.debug.SettingGroup;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.util.Logger;
import ru.pelraro.util.concurrency.ThreadPool;

public final class ImageChecker {

    private static final ImageChecker instance = new ImageChecker();

    public static ImageChecker getInstance() {
        return instance;
    }

    public void checkNotBlack(final Bitmap bitmap, final Object... args) {
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return;
        }
        final long start = System.currentTimeMillis();

        // Pixels are masked with 0xFFFFFF so only color is compared and alpha is ignored; an image
        // 2 pixels or less in either direction counts as black without sampling.
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        // just check a few 'key' pixels
        boolean blackImage = width <= 2 || height <= 2 ||
                ((bitmap.getPixel(0, 0) & 0xFFFFFF) == 0
                        && (bitmap.getPixel(width - 1, 0) & 0xFFFFFF) == 0
                        && (bitmap.getPixel(width - 1, height - 1) & 0xFFFFFF) == 0
                        && (bitmap.getPixel(0, height - 1) & 0xFFFFFF) == 0
                        && (bitmap.getPixel(width / 2, height / 2) & 0xFFFFFF) == 0);
        Logger.debug("black image deep check: " + blackImage);
        if (blackImage) {

            // Created here so its stack trace points at the caller, not at the pool thread.
            final ImageException exception = new ImageException("Black image");
            // The scan reads a private copy, so the caller may change or recycle the original
            // meanwhile.
            final Bitmap copy = bitmap.copy(bitmap.getConfig(), false);

            ThreadPool.getInstance().getNoncriticalThread().execute(new Runnable()
            {

                @Override
                final public void run()
                {
                    int[] pixels = new int[copy.getWidth() * copy.getHeight()];
                    copy.getPixels(pixels, 0, copy.getWidth(), 0, 0, copy.getWidth(), copy.getHeight());

                    boolean isBlack = true;
                    for (int c : pixels)
                    {
                        if ((c & 0xffffff) != 0)
                        {
                            isBlack = false;
                            break;
                        }
                    }
                    if (isBlack)
                    {
                        String argsString = Arrays.toString(args);
                        Logger.debug("Black image detected: " + argsString);
                        reportException(exception, argsString);
                    }
                }
            });
        }
        // The time covers only the quick test and the hand-off, not the background scan.
        Logger.log(SettingGroup.PERFORMANCE, "checkNotBlack() took {} ms", System.currentTimeMillis() - start);
    }

    public void checkStream(InputStream stream, Object... args) {
        try {
            // A stream that does not decode gives null, which checkNotBlack ignores.
            Bitmap bmp = BitmapFactory.decodeStream(stream);
            checkNotBlack(bmp, args);
            if (bmp != null)
            {
                App.getAvatarLoader().release(bmp);
            }
            // Rewinds to the last mark, so the caller must have marked the stream before passing
            // it in.
            stream.reset();
        } catch (Throwable e) {
            // Any failure, checked ones included, propagates as it was thrown.
            throw rethrow(e);
        }
    }

    // Rethrows checked exceptions (e.g. from stream.reset()) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so checked exceptions pass without a
        // throws clause; the return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }

    public static void reportException(Exception e, String data){
        net.hockeyapp.im.CrashManager.reportException(e, true, data);
    }

    public static final class ImageException
            extends RuntimeException {
        public ImageException(String message) {
            super(message);
        }
    }

}
