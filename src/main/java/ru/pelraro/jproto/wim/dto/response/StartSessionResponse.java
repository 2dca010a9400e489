package ru.pelraro.jproto.wim.dto.response;

/** A started (or pinged) session: its id, where its events are fetched, server time. */
public class StartSessionResponse extends WimResponse {
    public String aimsid;
    public String fetchBaseURL;
    public long ts;
}
