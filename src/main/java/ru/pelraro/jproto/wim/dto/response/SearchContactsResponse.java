/*
 * The matches stay empty when the reply has no data member.
 */
package ru.pelraro.jproto.wim.dto.response;

import java.util.Collections;
import java.util.List;

/** Profiles matching a Robusto contact search. */
public class SearchContactsResponse extends RobustoResponse {
    public List<Profile> data = Collections.emptyList();
}
