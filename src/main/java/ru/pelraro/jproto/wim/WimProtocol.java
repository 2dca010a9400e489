/*
 * Supplies the base URL and the RequestConfig to a WimNetwork; the RequestConfig exists only after
 * attach has run.
 */
package ru.pelraro.jproto.wim;

import ru.pelraro.jproto.wim.protocol.RequestConfig;

/**
 * The environment a network talks to: the API base URL and the request serializer and signer.
 */
public class WimProtocol {

    private final String baseUrl = "https://api.messenger.example/";
    private RequestConfig requestConfig;

    /**
     * Each call replaces requestConfig, so getRequestConfig returns the one bound to the network
     * attached last.
     */
    final void attach(WimNetwork network) {
        requestConfig = new RequestConfig(network);
    }

    public RequestConfig getRequestConfig() {
        return requestConfig;
    }

    public RequestConfig getRequestBuilder() {
        return requestConfig;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
