/*
 * Queues store requests on one worker thread, so they run one at a time in the order given to
 * execute. Each outcome is reported on that same thread, not the caller's.
 */
package ru.pelraro.instantmessanger.network;

import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.pelraro.networking.store.StoreRequest;

/**
 * Runs store API requests off the calling thread and reports each outcome to its callback.
 */
public class RequestManager {

    /** Items whose requests were put off; a caller takes its item back with cancel. */
    public final Queue<Object> pendingQueue = new ConcurrentLinkedQueue<Object>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public <T> void execute(final StoreRequest<T> request, final RequestCallback<T> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                RequestResult<T> result;
                // An IOException or runtime exception from getResponse becomes onError, and
                // onSuccess is then skipped.
                try {
                    result = request.getResponse();
                } catch (IOException | RuntimeException e) {
                    callback.onError();
                    return;
                }
                // Called outside the try, so an exception thrown by onSuccess is not reported as
                // onError.
                callback.onSuccess(result);
            }
        });
    }

    public void cancel(Object item) {
        // Removes the first queued item that equals the argument. For example, a new PendingPack
        // with the same profile and product removes a queued one.
        pendingQueue.remove(item);
    }

    /** A purchase changed: cached store answers no longer hold. */
    public void notifyChanged(Object change) {
        StoreRequest.invalidateCache();
    }
}
