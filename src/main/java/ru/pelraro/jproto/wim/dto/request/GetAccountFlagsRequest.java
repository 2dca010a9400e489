/*
 * Describes a parameterless db/getFlags call; the constructor only fixes the method path.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.dto.response.GetAccountFlagsResponse;

public class GetAccountFlagsRequest extends ApiBasedRequest<GetAccountFlagsResponse> {

    public GetAccountFlagsRequest() {
        super("db/getFlags");
    }
}
