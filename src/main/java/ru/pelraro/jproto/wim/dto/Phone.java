/*
 * A value type for phone numbers, compared by number and kind so it can be deduplicated in sets
 * and maps.
 */
package ru.pelraro.jproto.wim.dto;

/**
 * A phone number of an address-book contact and its kind (mobile, home, work, ...).
 */
public class Phone {
    public final String number;
    public final String type;

    public Phone(String number, String type) {
        this.number = number;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        // String.valueOf turns a null field into "null", so two Phones with null numbers are
        // equal, and so are a null number and the text "null".
        return o instanceof Phone && String.valueOf(number).equals(String.valueOf(((Phone) o).number))
                && String.valueOf(type).equals(String.valueOf(((Phone) o).type));
    }

    @Override
    public int hashCode() {
        // Uses the same String.valueOf conversion as equals, so equal Phones always have equal
        // hash codes.
        return String.valueOf(number).hashCode() * 31 + String.valueOf(type).hashCode();
    }

    @Override
    public String toString() {
        return number + '/' + type;
    }
}
