/*
 * Each constant carries its wire string in a SerializedAlias annotation. fromValue scans the
 * declared fields by reflection and returns the constant whose alias equals the given string, or
 * null when none matches. toString does the reverse, so SignallingData prints as "SIGNALLING_DATA"
 * and not as its constant name.
 */
package ru.pelraro.jproto.wim.dto.request;

import java.lang.reflect.Field;

import ru.pelraro.toolkit.serialization.annotation.SerializedAlias;

/**
 * Subtypes for webrtcMsg requests
 */
public enum WebRtcSubtype {
    @SerializedAlias("INVITE")
    Invite,
    @SerializedAlias("ACCEPT")
    Accept,
    @SerializedAlias("DECLINE")
    Decline,
    @SerializedAlias("ERROR")
    Error,
    @SerializedAlias("INCOMPATIBLE_VERSION")
    IncompatibleVersion,
    @SerializedAlias("NO_HARDWARE")
    NoHardware,
    @SerializedAlias("BUSY")
    Busy,
    @SerializedAlias("SIGNALLING_DATA")
    SignallingData,
    @SerializedAlias("HANDLED_BY_ANOTHER_INSTANCE")
    HandledByAnotherInstance,
    @SerializedAlias("KEEP_ALIVE")
    KeepAlive,
    @SerializedAlias("RINGING")
    Ringing;

    public static WebRtcSubtype fromValue(String constant) {
        // getDeclaredFields also returns the enum's synthetic values field, which has no
        // annotation; the null check skips it.
        for (Field field : WebRtcSubtype.class.getDeclaredFields()) {
            SerializedAlias alias = field.getAnnotation(SerializedAlias.class);
            if (alias != null) {
                // A null or unknown constant matches nothing, so the method falls through and
                // returns null.
                if (alias.value().equals(constant)) {
                    try {
                        // Enum constants are static fields, so get is called with a null instance.
                        return (WebRtcSubtype) field.get(null);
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
            // Every constant here has an annotation. A constant added without one would make
            // getAnnotation return null and throw a NullPointerException.
            return WebRtcSubtype.class.getField(name()).getAnnotation(SerializedAlias.class).value();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return null;
        }
    }
}
