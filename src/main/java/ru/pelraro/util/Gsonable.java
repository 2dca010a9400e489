package ru.pelraro.util;

/**
 * Marks a class whose instances are written and read with Gson, field by field.
 */
public interface Gsonable {
}
