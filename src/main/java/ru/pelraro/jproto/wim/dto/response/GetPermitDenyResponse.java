/*
 * WimResponse with a public ignores list and private allow, block and mode fields.
 */
package ru.pelraro.jproto.wim.dto.response;

import java.util.List;

public class GetPermitDenyResponse extends WimResponse
{
    public List<String> ignores;
    private List<String> allows;
    private List<String> blocks;
    private String       pdMode;
}
