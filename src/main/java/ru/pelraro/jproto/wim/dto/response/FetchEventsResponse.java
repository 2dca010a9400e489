/*
 * Polling result holding the event list plus the delay before the next fetch, the base URL for
 * that fetch and a timestamp; events starts as an immutable empty list.
 */
package ru.pelraro.jproto.wim.dto.response;

import java.util.Collections;
import java.util.List;

import ru.pelraro.jproto.wim.dto.response.events.Event;

public class FetchEventsResponse extends WimResponse
{
    public int           timeToNextFetch;
    public String        fetchBaseURL;
    public long          ts;
    public List<Event> events = Collections.emptyList();

    /**
     * Begins at -1 rather than 0.
     */
    private long pollTime = -1;


    public FetchEventsResponse()
    {}

    @Override
    public String toString()
    {
        // Prints only timeToNextFetch, fetchBaseURL and events; ts and pollTime are left out.
        return "FetchEventsResponse{" +
               "timeToNextFetch=" + timeToNextFetch +
               ", fetchBaseURL='" + fetchBaseURL + '\'' +
               ", events=" + events +
               '}';
    }
}
