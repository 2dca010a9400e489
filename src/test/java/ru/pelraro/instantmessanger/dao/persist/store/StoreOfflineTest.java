/*
 * Local HttpServer instances on the loopback interface stand in for the sticker download host.
 * Test work is submitted to store.scheduler so that it runs in turn with App's own chains. The
 * tests check that preloading marks the preferences only once the queue is drained, and that an
 * error answer leaves no cached file and keeps the URL queued. They also check that a short-list
 * refresh that fails changes nothing until a store server is up, and that an App subclass started
 * with a server fetches the default pack previews.
 */
package ru.pelraro.instantmessanger.dao.persist.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import loopback.MessengerServer;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.networking.store.StoreApi;
import ru.pelraro.util.AppUtils;
import ru.pelraro.util.concurrency.ThreadPool;

/**
 * The Store that App creates, with no store server set at the start: no content list arrives, so
 * no other preload chain can mark the preferences, and the short-list refresh fails. One test boots
 * with the server up instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class StoreOfflineTest {
    @Test
    public void previewsAreMarkedPreloadedOnlyWhenTheChainEnds() throws Exception {
        // Port 0 lets the system choose a free port, which is read back to build the URLs.
        HttpServer cdn = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        cdn.createContext("/", exchange -> {
            // Every path is answered with one byte, so each download succeeds.
            exchange.sendResponseHeaders(200, 1);
            exchange.getResponseBody().write(1);
            exchange.close();
        });
        cdn.start();
        String base = "http://127.0.0.1:" + cdn.getAddress().getPort() + "/";
        final Store store = App.getStore();
        final Queue<String> queue = new LinkedList<String>(Arrays.asList(base + "a.png", base + "b.png"));
        // App's own preload chain runs on store.scheduler too, so it cannot mark while this task runs.
        boolean markedAfterFirstFile = store.scheduler.submit(() -> {
            // preloadFiles returns before the whole chain has finished; the rest continues in
            // later scheduler tasks, so the mark read right after it is still false.
            store.preloadFiles(queue);
            return App.getPreferences().isStickerPreloaded(false);
        }).get(10, TimeUnit.SECONDS);
        assertFalse(markedAfterFirstFile);

        // Polls for up to ten seconds until the chain has set the mark.
        long end = System.currentTimeMillis() + 10000;
        while (!App.getPreferences().isStickerPreloaded(false) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        cdn.stop(0);
        // Both URLs were taken off the queue by the time the mark appeared.
        assertTrue(queue.isEmpty());
        assertTrue(App.getPreferences().isStickerPreloaded(false));
    }

    @Test
    public void anErrorAnswerIsNotCachedAsTheSticker() throws Exception {
        HttpServer cdn = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        cdn.createContext("/", exchange -> {
            // A 404 with a four-byte body, so the download fails.
            exchange.sendResponseHeaders(404, 4);
            exchange.getResponseBody().write("gone".getBytes());
            exchange.close();
        });
        cdn.start();
        String url = "http://127.0.0.1:" + cdn.getAddress().getPort() + "/c.png";
        final Store store = App.getStore();
        final Queue<String> queue = new LinkedList<String>(Arrays.asList(url));
        store.scheduler.submit(() -> store.preloadFiles(queue)).get(10, TimeUnit.SECONDS);
        // ends the retry of the failed download with this test
        store.scheduler.shutdownNow();
        cdn.stop(0);
        // The cache file is named from shortenText of the URL; its absence shows the error body
        // was not stored, and the URL is left at the head of the queue.
        assertFalse(App.getInstance().storage.stickerCache.getFile(AppUtils.shortenText(url)).exists());
        assertEquals(url, queue.peek());
    }

    @Test
    public void aFailedShortListChangesNothingAndTheRetryMergesIt() throws Exception {
        Store store = App.getStore();
        // Waits for the stored state, which replaces storeData when it is loaded.
        ThreadPool.getInstance().getDatabaseTasksThread().submit(() -> { }).get(10, TimeUnit.SECONDS);
        // Wraps a load of StoreData in StoreLoadRetry; with no server running, the first run fails
        // and showcase packs stay without 3.
        StoreLoadRetry refresh = new StoreLoadRetry(new StoreLoadTask(store, Store.StoreData.class));
        // Drops cached answers so that the second run asks the server again.
        StoreApi.invalidateCache();
        refresh.run();
        assertFalse(store.storeData.showcasePacks.contains(3));

        // The server's store gets pack 3 before the retry runs, so the merged short list adds it.
        MessengerServer server = MessengerServer.start("devkey", 0);
        try {
            server.store.addPack(3, "Cats", 1);
            refresh.run();
        } finally {
            server.stop();
        }
        assertTrue(store.storeData.showcasePacks.contains(3));
    }

    /** App started with the store server up, holding a pack it puts in every user's picker. */
    public static class OnlineApp extends App {
        /**
         * Static so the test can stop the server that onCreate started.
         */
        static MessengerServer server;

        @Override
        public void onCreate() {
            try {
                // Started before super.onCreate, so the Store that App creates finds the server
                // up; the IOException is wrapped because onCreate declares no checked exceptions.
                server = MessengerServer.start("devkey", 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.store.addPack(4, "Dogs", 1);
            // Putting pack 4 in defaultPacks makes it a pack the startup preload fetches previews
            // for.
            server.store.defaultPacks.add(4);
            super.onCreate();
        }
    }

    @Test
    @Config(application = OnlineApp.class)
    public void thePreloadFromTheStartFetchesTheDefaultPacksPreviews() throws Exception {
        // The preview path comes from shortenText of the preview URL for pack 4, sticker 1.
        File preview = App.getInstance().storage.stickerCache.getFile(AppUtils.shortenText(App.getStore().getStickerPreviewUrl(4, 1)));
        // waits for the chain's end, its mark, so that it cannot mark the next test's preferences
        // Stores of earlier tests write to this cache too and may replace the file for a moment,
        // so a preview seen once with its bytes counts.
        boolean fetched = false;
        long end = System.currentTimeMillis() + 10000;
        while (!(fetched && App.getPreferences().isStickerPreloaded(false)) && System.currentTimeMillis() < end) {
            // Once the file has bytes, fetched stays true even if another store replaces the file
            // afterwards.
            fetched |= preview.length() > 0;
            Thread.sleep(20);
        }
        OnlineApp.server.stop();
        assertTrue(fetched);
    }
}
