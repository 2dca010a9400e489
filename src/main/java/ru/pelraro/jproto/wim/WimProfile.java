/*
 * Keeps per-account counters and flags that requests read while they are built; the serializer is
 * looked up through the network's environment on each call, not stored here.
 */
package ru.pelraro.jproto.wim;

import java.util.concurrent.atomic.AtomicLong;

import ru.pelraro.jproto.wim.protocol.RequestConfig;

/**
 * Per-account protocol state the requests read: request ids, visibility and the serializer.
 */
public class WimProfile {

    private final WimNetwork network;
    private final AtomicLong requestId = new AtomicLong();
    public volatile boolean visible = true;

    WimProfile(WimNetwork network) {
        this.network = network;
    }

    public RequestConfig getParamsSerializer() {
        return network.environment.getRequestConfig();
    }

    /**
     * The counter starts at 0, so the first id is 1; incrementAndGet gives concurrent callers
     * distinct ids.
     */
    public long nextRequestId() {
        return requestId.incrementAndGet();
    }

    public boolean isVisible() {
        return visible;
    }
}
