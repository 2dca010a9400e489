/*
 * Loads story images on one background thread and hands the result to a callback on the main
 * thread. The public load methods choose a Source, which either opens an HTTP response or a file.
 * start() records a token for the callback, then decodes and shrinks the image to the callback's
 * ThumbnailSize. Back on the main thread, the result is delivered only if the token is still
 * current and the callback reports itself alive.
 */
package com.cyrevia.mobile.ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.cyrevia.mobile.controller.snap.SelfSnap;
import com.cyrevia.mobile.controller.snap.UserSnap;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;
import ru.pelraro.instantmessanger.DefaultHosts;

/**
 * Loads story images off the UI thread: a user's story from its media URL, the own story from its
 * file. Results go to the callback on the UI thread, unless it was unregistered or is dead by then.
 */
public class SnapImageLoader {

    /** Hears one load. */
    public interface LoadCallback<T extends SnapImage> {
        boolean isAlive();

        ThumbnailSize getThumbnailSize();

        void onStart();

        void onLoaded(T image, ThumbnailSize size);

        void onError();
    }

    /** A loaded story image. */
    public abstract static class SnapImage {
    }

    public static final class BitmapSnapImage extends SnapImage {
        public final Bitmap bitmap;

        public BitmapSnapImage(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    private interface Source {
        InputStream open() throws IOException;
    }

    /**
     * Posts results to the main looper, so every callback method except getThumbnailSize and
     * onStart runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single worker thread, so loads run one at a time in the order they were requested.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** The load each callback waits for; a newer load or unregister replaces or drops it. */
    private final Map<LoadCallback<SnapImage>, Object> pending = new WeakHashMap<>();

    public void load(UserSnap snap, LoadCallback<SnapImage> callback) {
        // A user's story goes through the string path, so a media URL starting with "/" is read as
        // a local file.
        load(snap.getMediaUrl(), callback);
    }

    /** Loads a media message's picture from its content: the media URL, or a local file path. */
    @SuppressWarnings("unchecked")
    public void load(final String location, LoadCallback callback) {
        // A location starting with "/" is taken as a file path and read through a SelfSnap. Any
        // other value is fetched over HTTP.
        if (location != null && location.startsWith("/")) {
            load(new SelfSnap(location), callback);
            return;
        }
        start(callback, new Source() {
            @Override
            public InputStream open() throws IOException {
                // Runs synchronously on the worker thread. The body stream is handed back and
                // closed by the finally in start().
                Response response = DefaultHosts.getHttpClient().newCall(new Request.Builder().url(location).build()).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    // Throwing IOException makes the worker treat the load as failed, so the
                    // callback gets onError.
                    throw new IOException("HTTP " + response.code());
                }
                return response.body().byteStream();
            }
        });
    }

    public void load(final SelfSnap snap, LoadCallback<SnapImage> callback) {
        start(callback, new Source() {
            @Override
            public InputStream open() throws IOException {
                return new java.io.FileInputStream(snap.filePath);
            }
        });
    }

    public void unregister(LoadCallback<SnapImage> callback) {
        synchronized (pending) {
            pending.remove(callback);
        }
    }

    /**
     * Must be called on the main thread, because onStart runs here directly.
     */
    private void start(final LoadCallback<SnapImage> callback, final Source source) {
        final Object token = new Object();
        synchronized (pending) {
            // A new token replaces any earlier one for the same callback, so only this latest load
            // can deliver.
            pending.put(callback, token);
        }
        // Read before the work starts, so the decode size and the size reported in onLoaded are
        // the same.
        final ThumbnailSize size = callback.getThumbnailSize();
        callback.onStart();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    InputStream in = source.open();
                    try {
                        // The stream is closed whether or not decoding succeeds.
                        bitmap = decode(in, size.maxSide);
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    // A failed open or read becomes a null result, which is reported as onError.
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (pending) {
                            // A stale token means a newer load or unregister() came first. That
                            // result is dropped without calling onError.
                            if (pending.get(callback) != token) {
                                return;
                            }
                            // Removed here so that a delivered load leaves no entry behind.
                            pending.remove(callback);
                        }
                        if (!callback.isAlive()) {
                            return;
                        }
                        if (result == null) {
                            callback.onError();
                        } else {
                            callback.onLoaded(new BitmapSnapImage(result), size);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns the decoded bitmap unchanged when its longest side fits within maxSide, or null when
     * decoding fails.
     */
    private static Bitmap decode(InputStream in, int maxSide) {
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        if (bitmap == null) {
            return null;
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest <= maxSide) {
            return bitmap;
        }
        // Scales both sides by the same factor. For example, 1280x720 with maxSide 320 gives a
        // scale of 0.25 and a result of 320x180.
        float scale = (float) maxSide / longest;
        // Math.max(1, …) stops a very thin image from rounding a side down to 0. A 4000x5 image
        // scaled by 0.08 becomes 320x1.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
