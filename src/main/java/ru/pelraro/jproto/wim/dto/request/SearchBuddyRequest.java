/*
 * Builds a memberDir/search query, either for one email address or for a SearchQuery with a paging
 * offset. Every query uses the min info level and asks for 50 results.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.SearchQuery;
import ru.pelraro.jproto.wim.dto.response.SearchBuddyResponse;
import ru.pelraro.toolkit.Util;
import ru.pelraro.toolkit.serialization.annotation.SerializedAlias;

public class SearchBuddyRequest extends ApiBasedRequest<SearchBuddyResponse> {
    @SerializedAlias("infoLevel")
    private static final ProfileInfoLevel infoLevel = ProfileInfoLevel.min;
    @SerializedAlias("locale")
    private String locale;
    @SerializedAlias("nToGet")
    private final int nToGet;
    @SerializedAlias("nToSkip")
    private final int nToSkip;
    @SerializedAlias("match")
    private final String searchCriteria;

    public SearchBuddyRequest(String email, String locale) {
        super("memberDir/search");
        // The email is encoded before email= is put in front of it, so characters such as & inside
        // it can't split the match value. Results start at the first entry.
        this.searchCriteria = "email=" + Util.encode(email);
        this.nToGet = 50;
        this.nToSkip = 0;
        this.locale = locale;
    }

    public SearchBuddyRequest(SearchQuery searchQuery, int nToSkip, String locale) {
        super("memberDir/search");
        // The criteria come from SearchQuery.toString. nToSkip gives the paging offset, for
        // example 50 for the second page of 50.
        this.searchCriteria = searchQuery.toString();
        this.nToGet = 50;
        this.nToSkip = nToSkip;
        this.locale = locale;
    }
}
