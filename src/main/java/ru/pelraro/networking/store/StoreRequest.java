/*
 * Fetches a store URL with OkHttp and reads the JSON answer with Gson. Requests created as cached
 * look in a static map keyed by URL before going to the network, and they add an answer to it only
 * after a successful read. All requests share this map, and StoreApi.invalidateCache empties it.
 */
package ru.pelraro.networking.store;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import ru.pelraro.instantmessanger.DefaultHosts;
import ru.pelraro.instantmessanger.network.RequestResult;

/**
 * A store API call: the URL is fetched (GET, or POST for changes) and the JSON answer is read
 * into the answer class. Answers of cached requests are kept until StoreApi.invalidateCache().
 */
public class StoreRequest<T> {
    /**
     * Static and keyed by the full URL, so equal URLs share one answer across all instances;
     * ConcurrentHashMap lets several threads use it.
     */
    private static final Map<String, Object> cache = new ConcurrentHashMap<String, Object>();

    protected final String url;
    protected final Class<T> answerClass;
    private final boolean post;
    private final boolean cached;

    StoreRequest(String url, Class<T> answerClass, boolean post, boolean cached) {
        this.url = url;
        this.answerClass = answerClass;
        this.post = post;
        this.cached = cached;
    }

    /** Drops every kept answer. */
    public static void invalidateCache() {
        cache.clear();
    }

    @SuppressWarnings("unchecked")
    public RequestResult<T> getResponse() throws IOException {
        // Requests that are not cached never read the map.
        RequestResult<T> result = cached ? (RequestResult<T>) cache.get(url) : null;
        if (result != null) {
            return result;
        }
        Request.Builder builder = new Request.Builder().url(url);
        if (post) {
            // All parameters are in the URL, so a POST has an empty form body.
            builder.post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), ""));
        }
        // execute is synchronous and blocks the calling thread until the reply arrives.
        Response response = DefaultHosts.getHttpClient().newCall(builder.build()).execute();
        try {
            // Any status other than 200 throws, and nothing is cached.
            if (response.code() != 200) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            result = new RequestResult<T>(new Gson().fromJson(response.body().charStream(), answerClass));
        } catch (RuntimeException e) {
            throw new IOException("unreadable answer from " + url, e);
        } finally {
            // Closes the reply on every path, so its connection is released.
            response.close();
        }
        // Two concurrent misses on the same URL both fetch, and the second put replaces the first.
        if (cached) {
            cache.put(url, result);
        }
        return result;
    }
}
