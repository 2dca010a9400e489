/*
 * Describes a memberDir/update call for a profile. The profile comes from Profile.copyOf and is
 * put under the set alias with wrap enabled.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.dto.response.Profile;
import ru.pelraro.jproto.wim.dto.response.WimResponse;
import ru.pelraro.toolkit.serialization.annotation.SerializedAlias;

public class SetSummaryRequest extends ApiBasedRequest<WimResponse> {
    @SerializedAlias(wrap = true, value = "set")
    private Profile profile;

    public SetSummaryRequest(Profile profile) {
        super("memberDir/update");
        this.profile = Profile.copyOf(profile);
    }
}
