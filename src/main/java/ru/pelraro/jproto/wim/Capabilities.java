/*
 * Holds two lists of capability ids and joins a list into the comma form sent when a session
 * starts.
 */
package ru.pelraro.jproto.wim;

import java.util.ArrayList;
import java.util.List;

/**
 * Capability ids (hex UUIDs) the client has and the ones it wants to see in others.
 */
public class Capabilities {
    public final List<String> assertedCaps = new ArrayList<String>();
    public final List<String> interestedCaps = new ArrayList<String>();

    /** Comma-joined ids, as startSession takes them. */
    public static String capsToString(List<String> caps) {
        StringBuilder sb = new StringBuilder();
        for (String cap : caps) {
            // A comma goes before every id but the first, so ["a", "b"] gives "a,b" and an empty
            // list gives an empty string.
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(cap);
        }
        return sb.toString();
    }
}
