package ru.pelraro.instantmessanger.sharing;

/**
 * Handed along with sent text; the chat host is one.
 */
public interface SharingCallback {
}
