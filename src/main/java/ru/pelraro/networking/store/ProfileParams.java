/*
 * Renders the acting account and the listed accounts as query text that is appended after the
 * store's own parameters.
 */
package ru.pelraro.networking.store;

import java.util.List;

import ru.pelraro.toolkit.Util;

/** The acting account and every signed-in account, as store query parameters. */
public class ProfileParams {
    private final String aimId;
    /**
     * This is the builder's own list, not a copy, so later add calls on the builder show up here
     * as well.
     */
    private final List<String> profiles;

    ProfileParams(String aimId, List<String> profiles) {
        this.aimId = aimId;
        this.profiles = profiles;
    }

    @Override
    public String toString() {
        // Example: aimId "u1" with profiles ["u1","u2"] gives "&aimid=u1&profile=u1&profile=u2".
        // The leading '&' fits after buildUrl's query.
        StringBuilder sb = new StringBuilder("&aimid=").append(Util.encode(aimId));
        for (String profile : profiles) {
            sb.append("&profile=").append(Util.encode(profile));
        }
        return sb.toString();
    }
}
