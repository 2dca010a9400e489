/*
 * Builds one OkHttp client lazily and routes every request through redirect by way of an
 * application interceptor. redirect reads the system property on each request, so setting or
 * clearing it affects the next call without rebuilding the client.
 */
package ru.pelraro.instantmessanger;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's one HTTP client. When the system property "messenger.server" names a host:port
 * (this machine's stand-in server), every request goes there over plain HTTP instead of to the
 * host its URL names, which travels in X-Forwarded-Host/X-Forwarded-Proto so that signatures
 * over the original URL can be checked.
 */
public final class DefaultHosts {

    public static final String SERVER_PROPERTY = "messenger.server";

    private static volatile OkHttpClient httpClient;

    private DefaultHosts() {
    }

    public static OkHttpClient getHttpClient() {
        // Double-checked locking: the volatile field lets later calls skip the lock, and the
        // second check stops two threads that both saw null from building two clients.
        if (httpClient == null) {
            synchronized (DefaultHosts.class) {
                if (httpClient == null) {
                    httpClient = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            return chain.proceed(redirect(chain.request()));
                        }
                    }).build();
                }
            }
        }
        return httpClient;
    }

    static Request redirect(Request request) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return request;
        }
        HttpUrl original = request.url();
        HttpUrl target = HttpUrl.parse("http://" + server + "/");
        // Only the scheme, host and port change; the path, query and fragment are kept, and the
        // original host and scheme go into the headers.
        HttpUrl url = original.newBuilder().scheme("http").host(target.host()).port(target.port()).build();
        return request.newBuilder().url(url)
                .header("X-Forwarded-Host", original.host())
                .header("X-Forwarded-Proto", original.scheme())
                .build();
    }
}
