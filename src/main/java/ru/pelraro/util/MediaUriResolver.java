/*
 * Starts a media scan of one path and reports the Uri the scan produced. The completion listener
 * posts to a Handler on the main looper, so the callback may touch views whichever thread the
 * scanner answers on.
 */
package ru.pelraro.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Finds the media-store Uri of a picture or video file by scanning it. The callback runs on the
 * main thread; a file the scanner does not take is answered with its file Uri.
 */
public final class MediaUriResolver {
    public interface Callback {
        void onUriReady(Uri uri);
    }

    private MediaUriResolver() {
    }

    public static void resolve(Context context, final String path, final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        // The application context is passed, so the scan keeps no reference to a caller's
        // activity. A null MIME-type array lets the scanner judge the file by its extension.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String scannedPath, final Uri uri) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onUriReady(uri != null ? uri : Uri.fromFile(new File(path)));
                            }
                        });
                    }
                });
    }
}
