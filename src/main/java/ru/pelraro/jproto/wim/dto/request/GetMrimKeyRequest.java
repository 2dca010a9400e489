/*
 * Describes a mrim/getKey call whose only parameter is the email given to the constructor.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.dto.response.GetMrimKeyResponse;

public class GetMrimKeyRequest extends ApiBasedRequest<GetMrimKeyResponse> {

    private final String email;

    public GetMrimKeyRequest(String email) {
        super("mrim/getKey");
        this.email = email;
    }
}
