/*
 * Holds no state and cannot be constructed; preload only makes the class load early.
 */
package ru.pelraro.instantmessanger.icq.registration.selectcountry;

/** Parser of the countries list of the registration screen. */
public final class CountriesXmlParser {
    private CountriesXmlParser() {
    }

    /** Loads the class ahead of its first use. */
    public static void preload() {
    }
}
