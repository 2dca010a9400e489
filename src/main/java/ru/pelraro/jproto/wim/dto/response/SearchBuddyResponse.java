/*
 * Holds one page of directory hits together with the total match count.
 */
package ru.pelraro.jproto.wim.dto.response;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** One page of a member directory search. */
public class SearchBuddyResponse extends SearchResponse {
    public int numMatches;
    /**
     * Starts empty, so getProfiles returns an empty list rather than null when the reply has no
     * infoArray member.
     */
    public List<Profile> infoArray = Collections.emptyList();

    @Override
    public Collection getProfiles() {
        return infoArray;
    }
}
