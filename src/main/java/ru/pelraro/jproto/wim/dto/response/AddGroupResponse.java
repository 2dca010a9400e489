/*
 * Distinct WimResponse subtype with no members, so it inherits all parent state.
 */
package ru.pelraro.jproto.wim.dto.response;

public class AddGroupResponse extends WimResponse
{
}
