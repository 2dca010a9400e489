/*
 * Holds the single constant MISSED_CALL and uses the same alias-based reflective lookup as
 * WebRtcSubtype. fromValue("MISSED_CALL") returns MISSED_CALL, and any other string, or null,
 * yields null. toString returns the annotated alias.
 */
package ru.pelraro.jproto.wim.dto.request;

import java.lang.reflect.Field;

import ru.pelraro.toolkit.serialization.annotation.SerializedAlias;

public enum WebRtcSubtypeEx {

    @SerializedAlias("MISSED_CALL")
    MISSED_CALL;

    public static WebRtcSubtypeEx fromValue(String constant) {
        // The synthetic values field has no annotation and is skipped by the null check.
        for (Field field : WebRtcSubtypeEx.class.getDeclaredFields()) {
            SerializedAlias alias = field.getAnnotation(SerializedAlias.class);
            if (alias != null) {
                if (alias.value().equals(constant)) {
                    try {
                        return (WebRtcSubtypeEx) field.get(null);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    @Override
    public final String toString() {
        try {
            return WebRtcSubtypeEx.class.getField(name()).getAnnotation(SerializedAlias.class).value();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return null;
        }
    }
}
