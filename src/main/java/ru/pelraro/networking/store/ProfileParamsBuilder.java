/*
 * Collects accounts for ProfileParams, keeping the order of first addition.
 */
package ru.pelraro.networking.store;

import java.util.ArrayList;
import java.util.List;

/**
 * The only way to create ProfileParams from outside this package, since its constructor is
 * package-private.
 */
public class ProfileParamsBuilder {
    private final String aimId;
    private final List<String> profiles = new ArrayList<String>();

    public ProfileParamsBuilder(String aimId) {
        this.aimId = aimId;
    }

    public ProfileParamsBuilder add(String profileAimId) {
        // Repeated ids are ignored; the check is a linear search of the list.
        if (!profiles.contains(profileAimId)) {
            profiles.add(profileAimId);
        }
        return this;
    }

    public ProfileParams build() {
        return new ProfileParams(aimId, profiles);
    }
}
