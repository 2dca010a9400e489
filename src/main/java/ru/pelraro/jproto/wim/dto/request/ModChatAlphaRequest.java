/*
 * Builds a modChatAlpha call that edits a chat's settings. The constructor stores the chat's
 * screen name and a ModChatData holder. writeParams always sends sn and hands the coordinates to
 * the base class's putGeo. Every other field is added only when it is non-null, so leaving a field
 * null means the server receives no value for it, while an explicit false or empty string is sent
 * as is.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.RobustoResponse;

public class ModChatAlphaRequest extends RobustoRequest<RobustoResponse> {

    private final String sn;
    private final ModChatData data;

    public ModChatAlphaRequest(String requestId, String token, long clientId, String chatSn, ModChatData data) {
        super(requestId, token, clientId);
        this.sn = chatSn;
        this.data = data;
    }

    @Override
    public final void writeParams(JsonObject params) {
        params.addProperty("sn", sn);
        if (data.name != null) {
            params.addProperty("name", data.name);
        }
        if (data.about != null) {
            params.addProperty("about", data.about);
        }
        if (data.rules != null) {
            params.addProperty("rules", data.rules);
        }
        // Unlike the other fields, the coordinates are not null-checked here; both go to putGeo
        // whatever their values.
        putGeo(params, data.lat, data.lon);
        if (data.live != null) {
            params.addProperty("live", data.live);
        }
        if (data.isPublic != null) {
            // The isPublic field is sent under the key public.
            params.addProperty("public", data.isPublic);
        }
        if (data.location != null) {
            params.addProperty("location", data.location);
        }
        if (data.ageRestriction != null) {
            // Boolean fields use Gson's Boolean overload of addProperty, so true and false go out
            // as JSON booleans, not strings.
            params.addProperty("ageRestriction", data.ageRestriction);
        }
        if (data.defaultRole != null) {
            params.addProperty("defaultRole", data.defaultRole);
        }
        if (data.controlled != null) {
            params.addProperty("controlled", data.controlled);
        }
        if (data.joinModeration != null) {
            params.addProperty("joinModeration", data.joinModeration);
        }
        if (data.voiceChat != null) {
            params.addProperty("voiceChat", data.voiceChat);
        }
    }

    @Override
    public final String getMethodName() {
        return "modChatAlpha";
    }

    /**
     * Immutable holder for the optional chat settings; each null field is left out of the request.
     * For example, a holder with only name set to Room sends sn, name, and whatever putGeo writes
     * for two null coordinates.
     */
    public static class ModChatData {

        public final String name;
        public final String about;
        public final String rules;
        public final Double lat;
        public final Double lon;
        public final Boolean live;
        public final Boolean isPublic;
        public final String location;
        public final Boolean joinModeration;
        public final Boolean controlled;
        public final Boolean ageRestriction;
        public final String defaultRole;
        public final Boolean voiceChat;

        /**
         * Many Boolean parameters sit next to each other and their order differs from the write
         * order, so mixing up arguments will not be caught by the compiler.
         */
        public ModChatData(String name, String about, String rules, Double lat, Double lon, Boolean live, Boolean isPublic, String location, Boolean joinModeration, Boolean controlled, Boolean ageRestriction, String defaultRole, Boolean voiceChat) {
            this.name = name;
            this.about = about;
            this.rules = rules;
            this.lat = lat;
            this.lon = lon;
            this.live = live;
            this.isPublic = isPublic;
            this.location = location;
            this.joinModeration = joinModeration;
            this.controlled = controlled;
            this.ageRestriction = ageRestriction;
            this.defaultRole = defaultRole;
            this.voiceChat = voiceChat;
        }
    }
}
