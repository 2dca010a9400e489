/*
 * Lets callers read profiles from either kind of search reply.
 */
package ru.pelraro.jproto.wim.dto.response;

import java.util.Collection;

/** A reply that lists profiles. */
public abstract class SearchResponse extends WimResponse {
    public abstract Collection getProfiles();
}
