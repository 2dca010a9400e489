/*
 * Unchecked exception with no message, cause or extra fields.
 */
package ru.pelraro.instantmessanger;

public class NoMetaException extends RuntimeException {
}
