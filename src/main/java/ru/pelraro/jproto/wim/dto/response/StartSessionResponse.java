/*
 * The caller stores aimsid and fetchBaseURL on the session.
 */
package ru.pelraro.jproto.wim.dto.response;

/** A started (or pinged) session: its id and where its events are fetched. */
public class StartSessionResponse extends WimResponse {
    public String aimsid;
    public String fetchBaseURL;
}
