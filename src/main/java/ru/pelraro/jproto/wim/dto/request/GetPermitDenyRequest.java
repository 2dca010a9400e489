/*
 * Describes a parameterless preference/getPermitDeny call; the constructor only sets the method
 * path.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.dto.response.GetPermitDenyResponse;

public class GetPermitDenyRequest extends ApiBasedRequest<GetPermitDenyResponse> {
    public GetPermitDenyRequest() {
        super("preference/getPermitDeny");
    }
}
