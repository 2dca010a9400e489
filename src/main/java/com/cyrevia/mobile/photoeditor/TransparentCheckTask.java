/*
 * Runnable that scans every pixel of a bitmap for a non-zero alpha byte and, if it finds one, logs
 * and reports the given exception with the arguments as text.
 */
package com.cyrevia.mobile.photoeditor;

import android.graphics.Bitmap;

import java.util.Arrays;

import ru.pelraro.util.Logger;

final class TransparentCheckTask implements Runnable
{

    final ImageChecker checker;
    final Bitmap bitmap;
    final Object[] args;
    final Exception exception;

    TransparentCheckTask(ImageChecker checker, Bitmap bitmap, Object[] args, Exception exception)
    {
        this.checker = checker;
        this.bitmap = bitmap;
        this.args = args;
        this.exception = exception;
    }

    @Override
    final public void run()
    {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        boolean isTransparent = true;
        for (int c : pixels)
        {
            // The mask keeps only the alpha channel, so any pixel that is not fully transparent,
            // whatever its color, ends the scan early.
            if ((c & 0xff000000) != 0)
            {
                isTransparent = false;
                break;
            }
        }
        if (!isTransparent)
        {
            String argsString = Arrays.toString(args);
            Logger.debug("Not transparent image detected: " + argsString);
            ImageChecker.reportException(exception, argsString);
        }
    }

}
