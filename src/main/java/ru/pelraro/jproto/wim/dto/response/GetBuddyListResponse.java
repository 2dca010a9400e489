/*
 * WimResponse holding buddy groups; the list has no default and may stay null.
 */
package ru.pelraro.jproto.wim.dto.response;

import java.util.List;

import ru.pelraro.jproto.wim.dto.response.events.BuddyGroup;

public class GetBuddyListResponse extends WimResponse
{
    public List<BuddyGroup> groups;
}
