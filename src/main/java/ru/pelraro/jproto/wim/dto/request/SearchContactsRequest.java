/*
 * Builds the Robusto search call from a ContactSearchCriteria object. writeParams copies only the
 * filled-in criteria into params, and RobustoRequest wraps them in the request body.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.ContactSearchCriteria;
import ru.pelraro.jproto.wim.dto.response.SearchContactsResponse;

public class SearchContactsRequest extends RobustoRequest<SearchContactsResponse> {
    private final ContactSearchCriteria criteria;

    public SearchContactsRequest(String requestId, String token, long clientId, ContactSearchCriteria contactSearchCriteria) {
        super(requestId, token, clientId);
        this.criteria = contactSearchCriteria;
    }

    @Override
    public final void writeParams(JsonObject params) {
        // A location is added only when both lat and lon are non-null.
        RobustoICQRequest.putGeo(params, criteria.lat, criteria.lon);
        // Each of these criteria is sent only when isNullOrEmpty returns false. An unset filter
        // therefore adds no key, rather than an empty one.
        if (!ContactSearchCriteria.isNullOrEmpty(criteria.tag)) {
            params.addProperty("tag", criteria.tag);
        }
        if (!ContactSearchCriteria.isNullOrEmpty(criteria.keyword)) {
            params.addProperty("keyword", criteria.keyword);
        }
        if (!ContactSearchCriteria.isNullOrEmpty(criteria.locale)) {
            params.addProperty("locale", criteria.locale);
        }
        if (!ContactSearchCriteria.isNullOrEmpty(criteria.age)) {
            params.addProperty("age", criteria.age);
        }
        if (!ContactSearchCriteria.isNullOrEmpty(criteria.phoneNum)) {
            // phoneNum goes out under the lower-case key phonenum.
            params.addProperty("phonenum", criteria.phoneNum);
        }
        // online is checked only for null, so a false value is still sent as a filter.
        if (criteria.online != null) {
            params.addProperty("online", criteria.online);
        }
        if (!ContactSearchCriteria.isNullOrEmpty(criteria.gender)) {
            params.addProperty("gender", criteria.gender);
        }
        if (!ContactSearchCriteria.isNullOrEmpty(criteria.country)) {
            params.addProperty("country", criteria.country);
        }
    }

    @Override
    public final String getMethodName() {
        return "search";
    }
}
