/*
 * Search fields held as boxed or string values, so null marks a field that is left out;
 * isNullOrEmpty tests the strings.
 */
package ru.pelraro.jproto.wim;

/** What a Robusto contact search looks for; null or empty fields are not sent. */
public class ContactSearchCriteria {
    public Double lat;
    public Double lon;
    public String tag;
    public String keyword;
    public String locale;
    public String age;
    public String phoneNum;
    public Boolean online;
    public String gender;
    public String country;

    public static boolean isNullOrEmpty(String value) {
        // Null and the empty string both count as absent.
        return value == null || value.isEmpty();
    }
}
