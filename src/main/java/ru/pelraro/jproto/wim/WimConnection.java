/*
 * Both execute paths share newCall and read. read checks the HTTP status and parses the reply
 * through the request. It then applies the reply to the shared session before any caller sees it.
 * update is the only place here that changes session fields, so isConnected follows the last
 * successful start or end reply.
 */
package ru.pelraro.jproto.wim;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import ru.pelraro.jproto.wim.dto.request.FetchEventsRequest;
import ru.pelraro.jproto.wim.dto.request.WimRequest;
import ru.pelraro.jproto.wim.dto.response.EndSessionResponse;
import ru.pelraro.jproto.wim.dto.response.FetchEventsResponse;
import ru.pelraro.jproto.wim.dto.response.StartSessionResponse;
import ru.pelraro.jproto.wim.dto.response.StartSessionWithTokenResponse;
import ru.pelraro.jproto.wim.dto.response.WimResponse;
import ru.pelraro.jproto.wim.http.ResponseParser;

/**
 * Sends requests of one session over HTTP: the URL is built first, then the body (POST when
 * there is one, else GET), and the reply is parsed by the request into its response class.
 * Replies that start, move or end the session update it.
 */
public class WimConnection {

    /**
     * For the asynchronous execute, exactly one of these methods runs per call, on an OkHttp
     * callback thread.
     */
    public interface ResponseCallback<T extends WimResponse> {
        /** The parsed reply, successful or not (see WimResponse.isSuccess()). */
        void onResponse(T response);

        /** No reply could be had or read. */
        void onNetworkError(IOException e);
    }

    public final WimNetwork session;
    /** Run each time a session starts on this connection. */
    public final List<Runnable> sessionStartedListeners = new CopyOnWriteArrayList<Runnable>();
    private final OkHttpClient client;
    private final ResponseParser parser = new ResponseParser();

    public WimConnection(WimNetwork session, OkHttpClient client) {
        this.session = session;
        this.client = client;
    }

    public boolean isConnected() {
        return session.aimsid != null;
    }

    /**
     * Returns the enqueued call so the caller can cancel it; a cancelled call ends in
     * onNetworkError.
     */
    public <T extends WimResponse> Call execute(final WimRequest<T> request, final ResponseCallback<? super T> callback) {
        Call call = newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onNetworkError(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                T result;
                try {
                    // A non-2xx status and an unreadable body both arrive here as an IOException
                    // and go to onNetworkError.
                    result = read(request, response);
                } catch (IOException e) {
                    callback.onNetworkError(e);
                    return;
                }
                // Runs even for a parsed reply whose isSuccess is false.
                callback.onResponse(result);
            }
        });
        return call;
    }

    /** Sends the request on this thread and returns its parsed reply. */
    public <T extends WimResponse> T execute(WimRequest<T> request) throws IOException {
        // Same parsing and session update as the asynchronous path, but failures are thrown.
        return read(request, newCall(request).execute());
    }

    private Call newCall(WimRequest<?> request) {
        String url = request.getUrl(session);
        RequestBody body = request.buildBody(session);
        // Fetch requests get a derived client whose read timeout is TIMEOUT plus
        // ADDITIONAL_TIMEOUT milliseconds. newBuilder keeps the shared client's connection pool.
        // Other requests use the shared client unchanged.
        OkHttpClient http = request instanceof FetchEventsRequest
                ? client.newBuilder().readTimeout(FetchEventsRequest.TIMEOUT + FetchEventsRequest.ADDITIONAL_TIMEOUT, TimeUnit.MILLISECONDS).build()
                : client;
        // A null body means GET. OkHttp rejects a body on GET, so the method follows the body.
        Call call = http.newCall(new Request.Builder().url(url).method(body == null ? "GET" : "POST", body).build());
        // Each send overwrites the call stored on the request.
        request.call = call;
        return call;
    }

    private <T extends WimResponse> T read(WimRequest<T> request, Response response) throws IOException {
        ResponseBody body = response.body();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + response.request().url());
            }
            T result = request.parseResponse(parser, body.charStream());
            // Applied before returning, so callbacks and listeners see the updated session.
            update(result);
            return result;
        } catch (RuntimeException e) {
            throw new IOException("unreadable reply from " + response.request().url(), e);
        } finally {
            // Closes the body on every path, which releases the connection.
            body.close();
        }
    }

    private void update(WimResponse response) {
        // Null or unsuccessful replies leave the session unchanged.
        if (response == null || !response.isSuccess()) {
            return;
        }
        if (response instanceof StartSessionResponse) {
            StartSessionResponse started = (StartSessionResponse) response;
            // A ping answers with the session it keeps; only a new aimsid is a new session.
            boolean isNew = started.aimsid != null && !started.aimsid.equals(session.aimsid);
            // Written even when the aimsid is unchanged. A successful reply with no aimsid clears
            // it, which makes isConnected false.
            session.aimsid = started.aimsid;
            session.fetchBaseURL = started.fetchBaseURL;
            if (started instanceof StartSessionWithTokenResponse) {
                session.sessionInfo.token = ((StartSessionWithTokenResponse) started).token;
                session.sessionInfo.sessionKey = ((StartSessionWithTokenResponse) started).sessionKey;
            }
            // With session "A", a reply carrying "A" runs no listeners and one carrying "B" runs
            // them all. They run on the reading thread, after the fields above are set.
            for (Runnable listener : isNew ? sessionStartedListeners : Collections.<Runnable>emptyList()) {
                listener.run();
            }
        } else if (response instanceof FetchEventsResponse) {
            session.fetchBaseURL = ((FetchEventsResponse) response).fetchBaseURL;
        } else if (response instanceof EndSessionResponse) {
            // Clearing aimsid makes isConnected false.
            session.aimsid = null;
            session.fetchBaseURL = null;
        }
    }
}
