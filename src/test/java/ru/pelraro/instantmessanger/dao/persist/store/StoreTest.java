/*
 * Runs Store against a loopback MessengerServer that holds pack 3, under the hdpi qualifier. setUp
 * starts the server, waits for the database thread to load the stored state, and registers a
 * listener that queues PurchaseEvents; tearDown unregisters it and stops the server. The tests
 * check URL and size rules, applying content and short lists, purchase and uninstall outcomes read
 * through the event queue, and fetching a message sticker's bitmap.
 */
package ru.pelraro.instantmessanger.dao.persist.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import loopback.MessengerServer;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.instantmessanger.StickerDescription;
import ru.pelraro.instantmessanger.contacts.ICQContact;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.toolkit.events.bus.EventBus;
import ru.pelraro.util.concurrency.ThreadPool;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "hdpi")
public class StoreTest {
    private MessengerServer server;
    private Store store;
    private final BlockingQueue<PurchaseEvent> events = new LinkedBlockingQueue<PurchaseEvent>();

    @Before
    public void setUp() throws Exception {
        server = MessengerServer.start("devkey", 0);
        server.store.addPack(3, "Cats", 2);
        store = App.getStore();
        // An empty task on the single database thread completes only after the tasks queued before
        // it, including the load of stored state.
        ThreadPool.getInstance().getDatabaseTasksThread().submit(() -> { }).get(10, TimeUnit.SECONDS);
        App.getEventBus().register(listener);
    }

    @After
    public void tearDown() {
        App.getEventBus().unregister(listener);
        server.stop();
    }

    /**
     * Keeps only PurchaseEvents, in posting order, for next() to read.
     */
    private final EventBus.Listener listener = new EventBus.Listener() {
        @Override
        public void onEvent(Object event) {
            if (event instanceof PurchaseEvent) {
                events.add((PurchaseEvent) event);
            }
        }
    };

    /**
     * Builds a content list with one purchased pack 3 that holds sticker 17 sized 200 by 100.
     */
    private static StickersAnswer contentList() {
        Sticker sticker = new Sticker();
        sticker.id = 17;
        sticker.size = new Size(200, 100);
        StickerPack pack = new StickerPack();
        pack.id = 3;
        pack.purchased = true;
        pack.content.add(sticker);
        StickersAnswer answer = new StickersAnswer();
        answer.stickers.sets.add(pack);
        return answer;
    }

    @Test
    public void urlsSizesContentListAndShortList() {
        assertEquals("dir/3/17/medium.png", Store.buildStickerPath("dir", 3, 17));
        assertEquals("https://stickers.example/store/stickers/3/17/medium.png", store.getStickerUrl(3, 17));
        // Before any content list the size falls back to 240 by 240; after the list is applied it
        // is the sticker's own 200 by 100.
        assertEquals(new Size(240, 240), store.getStickerSize(3, 17));

        store.updateFromStickers(contentList(), "");
        assertTrue(store.containsPack(3));
        assertTrue(store.isInStickerPicker(3));
        assertEquals(new Size(200, 100), store.getStickerSize(3, 17));

        ShortListAnswer shortList = new ShortListAnswer();
        shortList.status = 200;
        shortList.data = java.util.Collections.singletonMap("a", 5);
        // A short list with status 200 and pack 5 adds 5 to the showcase packs and sets
        // stickers_new.
        store.applyShortList(shortList);
        assertTrue(store.storeData.showcasePacks.contains(5));
        assertTrue(App.getPreferences().getBoolean("stickers_new", false));
    }

    @Test
    public void buyingTwiceFailsWith409AndAServerErrorIsNoInstall() throws Exception {
        ICQProfile profile = new ICQProfile("100", "100");
        ItemData item = new ItemData();
        item.id = 3;
        item.store_id = "pack3";
        // Each purchase posts PENDING and then a final status; the first buy installs and sets
        // item.purchased.
        store.purchasePack(profile, item);
        assertEquals(PurchaseEvent.Status.PENDING, next().status);
        assertEquals(PurchaseEvent.Status.INSTALLED, next().status);
        assertTrue(item.purchased);

        store.purchasePack(profile, item);
        // Skips the PENDING event, so the next one is the server's 409 for a pack already bought.
        next();
        PurchaseEvent conflict = next();
        assertEquals(PurchaseEvent.Status.ERROR, conflict.status);
        assertEquals(409, conflict.error);

        ItemData unknown = new ItemData();
        unknown.id = 9;
        unknown.store_id = "pack9";
        // The server does not know pack 9, so the answer is 404 and the item stays unpurchased.
        store.purchasePack(profile, unknown);
        next();
        PurchaseEvent missing = next();
        assertEquals(PurchaseEvent.Status.ERROR, missing.status);
        assertEquals(404, missing.error);
        assertFalse(unknown.purchased);

        store.uninstallPack(profile, item);
        PurchaseEvent uninstalled = next(); // at once when the store's own refresh has put the pack in the picker, else after PENDING
        assertEquals(PurchaseEvent.Status.UNINSTALLED, (uninstalled.status == PurchaseEvent.Status.PENDING ? next() : uninstalled).status);
        assertFalse(item.purchased);
        // After the uninstall, the pack counts as deleted in the store.
        assertTrue(store.isDeleted(3));
    }

    @Test
    public void messageStickerBitmapIsFetchedFromTheStoreServer() throws Exception {
        ICQContact contact = new ICQContact(new ICQProfile("100", "me"), "123");
        final IMMessage msg = new IMMessage(contact, MessageType.TEXT, false, StickerDescription.toExtString(3, 1), 1L);
        // Loads on its own thread while the loop below keeps running the main looper, so anything
        // the load posts there can run until the future completes.
        Future<Bitmap> bitmap = Executors.newSingleThreadExecutor().submit(() -> store.loadMessageSticker(msg, 10000));
        while (!bitmap.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(bitmap.get());
    }

    /**
     * Polls every 20 ms for up to ten seconds and returns null if no event arrives, which then
     * fails the caller when it reads the status.
     */
    private PurchaseEvent next() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        PurchaseEvent event;
        while ((event = events.poll(20, TimeUnit.MILLISECONDS)) == null && System.currentTimeMillis() < end) {
        }
        return event;
    }
}
