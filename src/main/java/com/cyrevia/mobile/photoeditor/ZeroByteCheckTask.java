/*
 * Runnable that reports the given exception, with its arguments as text, when every byte of the
 * array is zero.
 */
package com.cyrevia.mobile.photoeditor;

import java.util.Arrays;

import ru.pelraro.util.Logger;

public final class ZeroByteCheckTask implements Runnable
{

    final ImageChecker checker;
    final byte[] bytes;
    final Object[] args;
    final Exception exception;

    public ZeroByteCheckTask(ImageChecker checker, byte[] bytes, Object[] args, Exception exception)
    {
        this.checker = checker;
        this.bytes = bytes;
        this.args = args;
        this.exception = exception;
    }

    @Override
    final public void run()
    {
        boolean isZeroBytes = true;
        // The loop stops at the first non-zero byte; an empty array has none, so it is reported
        // too.
        for(int i = 0; i < bytes.length; i++)
        {
            if(bytes[i] != 0)
            {
                isZeroBytes = false;
                break;
            }
        }

        if(isZeroBytes)
        {
            String argsString = Arrays.toString(args);
            Logger.debug("Zero byte array detected: " + argsString);
            ImageChecker.reportException(exception, argsString);
        }
    }

}
