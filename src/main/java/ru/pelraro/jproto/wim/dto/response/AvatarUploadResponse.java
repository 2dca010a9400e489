/*
 * WimResponse carrying a single public id string besides the inherited parent state.
 */
package ru.pelraro.jproto.wim.dto.response;

public class AvatarUploadResponse extends WimResponse
{
    public String id;
}
