/*
 * An unchecked wrapper, so callers of encryption need not catch checked security exceptions.
 */
package com.cyrevia.mobile.client.util;

/** An encryption step failed: the key could not be read or the cipher refused it. */
public class CipherException extends RuntimeException {
    public CipherException(Throwable cause) {
        super(cause);
    }
}
