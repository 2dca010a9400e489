/*
 * Checked exception that only carries a message string.
 */
package ru.pelraro.instantmessanger;

public class NoProfileException extends Exception {
    public NoProfileException(String message) {
        super(message);
    }
}
