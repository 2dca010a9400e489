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
        ContactSearchCriteria contactSearchCriteria = this.criteria;
        // Geo appears only when both lat and lon are set. A null criteria throws
        // NullPointerException here.
        RobustoICQRequest.putGeo(params, contactSearchCriteria.lat, contactSearchCriteria.lon);
        // A string criterion that is null or empty is left out entirely, so the server receives no
        // key for it.
        if (!ContactSearchCriteria.isNullOrEmpty(contactSearchCriteria.tag)) {
            params.addProperty("tag", contactSearchCriteria.tag);
        }
        if (!ContactSearchCriteria.isNullOrEmpty(contactSearchCriteria.keyword)) {
            params.addProperty("keyword", contactSearchCriteria.keyword);
        }
        if (!ContactSearchCriteria.isNullOrEmpty(contactSearchCriteria.locale)) {
            params.addProperty("locale", contactSearchCriteria.locale);
        }
        if (!ContactSearchCriteria.isNullOrEmpty(contactSearchCriteria.age)) {
            params.addProperty("age", contactSearchCriteria.age);
        }
        if (!ContactSearchCriteria.isNullOrEmpty(contactSearchCriteria.phoneNum)) {
            // Sent under the lower-case key phonenum.
            params.addProperty("phonenum", contactSearchCriteria.phoneNum);
        }
        // online is checked only for null, unlike the string fields, so any non-null value is
        // sent.
        if (contactSearchCriteria.online != null) {
            params.addProperty("online", contactSearchCriteria.online);
        }
        if (!ContactSearchCriteria.isNullOrEmpty(contactSearchCriteria.gender)) {
            params.addProperty("gender", contactSearchCriteria.gender);
        }
        if (!ContactSearchCriteria.isNullOrEmpty(contactSearchCriteria.country)) {
            params.addProperty("country", contactSearchCriteria.country);
        }
    }

    @Override
    public final String getMethodName() {
        return "search";
    }
}
