/*
 * Describes a preference/setPermitDeny call. The constructor sets only pdIgnore and
 * pdIgnoreRemove.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.dto.response.SetPermitDenyResponse;

public class SetPermitDenyRequest extends ApiBasedRequest<SetPermitDenyResponse> {
    private String pdAllow;
    private String pdAllowRemove;
    private String pdBlock;
    private String pdBlockRemove;
    private String pdIgnore;
    private String pdIgnoreRemove;
    private String pdMode;

    /**
     * The allow, block and mode fields stay null for every instance built here.
     */
    public SetPermitDenyRequest(String pdIgnore, String pdIgnoreRemove) {
        super("preference/setPermitDeny");
        this.pdIgnore = pdIgnore;
        this.pdIgnoreRemove = pdIgnoreRemove;
    }
}
