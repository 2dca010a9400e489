/*
 * Holds the sticker store's state for the app and drives its network work. A StoreData snapshot
 * (packs, sticker sizes, showcase, deleted and picker sets, base URL) sits in a volatile field.
 * Most changes to it are made under the Store lock and then persisted through save. Purchase and
 * uninstall calls track in-flight packs in pendingPacks and report progress through PurchaseEvent
 * posts. Sticker preloading is a chain on the single-thread scheduler: preloadTask fetches the
 * content list and builds a queue of URLs, then preloadFiles downloads one file per step until the
 * queue is empty and records completion in preferences.
 */
package ru.pelraro.instantmessanger.dao.persist.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.google.gson.annotations.SerializedName;
import com.cyrevia.mobile.controller.network.ConnectivityMonitor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;

import ru.pelraro.app.Components;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.AppPreferences;
import ru.pelraro.instantmessanger.DefaultHosts;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.StickerDescription;
import ru.pelraro.instantmessanger.dao.SaveTask;
import ru.pelraro.instantmessanger.dao.persist.task.AbstractPersistentObject;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.instantmessanger.imageloading.ImageLoader;
import ru.pelraro.instantmessanger.imageloading.ImageDisplayer;
import ru.pelraro.instantmessanger.imageloading.glide.GlideTargets;
import ru.pelraro.instantmessanger.modernui.store.PendingPack;
import ru.pelraro.instantmessanger.network.FileCache;
import ru.pelraro.instantmessanger.network.RequestCallback;
import ru.pelraro.instantmessanger.network.RequestManager;
import ru.pelraro.instantmessanger.network.RequestResult;
import ru.pelraro.instantmessanger.scheduling.RetryScheduler;
import ru.pelraro.networking.store.DeleteBuyRequest;
import ru.pelraro.networking.store.FreeBuyRequest;
import ru.pelraro.networking.store.ProfileParams;
import ru.pelraro.networking.store.ProfileParamsBuilder;
import ru.pelraro.networking.store.StickersRequest;
import ru.pelraro.networking.store.StoreApi;
import ru.pelraro.data.access.DatabaseGuard;
import ru.pelraro.util.AppUtils;
import ru.pelraro.util.DebugUtils;
import ru.pelraro.util.FileUtils;
import ru.pelraro.util.Gsonable;
import ru.pelraro.util.Logger;
import ru.pelraro.util.concurrency.ThreadPool;

public class Store {
    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000. It serves both as the preload freshness window
     * and as the delay between short-list refreshes.
     */
    public static final long DAY_MILLIS = 86400000L;

    /**
     * Packs with a purchase or uninstall request in flight; PendingPack equality decides what
     * counts as a duplicate request. Read and changed under the Store lock.
     */
    private Set<PendingPack> pendingPacks = new HashSet<>();

    /**
     * Volatile so that lock-free reads such as containsPack, getStickerSize and URL building see
     * the latest swapped-in snapshot. StoreLoadTask replaces it with the persisted copy once
     * loading finishes.
     */
    public volatile StoreData storeData = new StoreData();

    /**
     * Single thread, so the preload steps and the URL queue they share run one at a time.
     */
    public ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Set by the content-list handler before a chain starts, and read when preloadFiles finishes
     * to decide whether the LARGE flag is written too.
     */
    private volatile boolean preloadLarge;

    public Store() {
        // The online state is read from Components.connectivity rather than from the parameter.
        // Each change to online removes the pending run and starts a new 15 s delay, so a burst of
        // events leads to a single checkPreloadTask run 15 s after the last one.
        Components.connectivity.addListener(new ConnectivityMonitor.Listener() {
            @Override
            public final void onConnectivityChanged(boolean hasConnectivity) {
                if (Components.connectivity.isOnline()) {
                    DatabaseGuard.removeCallbacks(checkPreloadTask);
                    DatabaseGuard.postDelayed(checkPreloadTask, TimeUnit.SECONDS.toMillis(15L));
                }
            }
        });

        // Loads the persisted StoreData on the database thread. Until it arrives, storeData holds
        // the empty defaults created above.
        StoreLoadTask task = new StoreLoadTask(this, StoreData.class);
        ThreadPool.getInstance().getDatabaseTasksThread().execute(task);
    }

    /**
     * One step of the preload chain, run only on scheduler by the shown callers. It first drops
     * already cached URLs from the head of the queue. If anything is left, it downloads the head,
     * moves it into the sticker cache, removes it and schedules the next step 100 ms later. If the
     * queue is empty, it writes the completion marks instead.
     */
    void preloadFiles(Queue<String> stickers) {
        FileCache cache = App.getInstance().storage.stickerCache;
        Logger.log("Preloading Left: {}", stickers.size());
        String prepared = null;
        String path;

        // Skip stickers that are already in the cache
        while ((path = stickers.peek()) != null) {
            // The cache key comes from AppUtils.shortenText of the URL. When the loop breaks,
            // prepared still holds the key of the uncached head.
            prepared = AppUtils.shortenText(path);
            File preparedFile = cache.getFile(prepared);
            if (preparedFile.exists()) {
                stickers.remove();
                prepared = null;
                continue;
            }
            break;
        }

        // Non-null only if the loop stopped at an uncached sticker. An empty or fully cached queue
        // ends the chain and marks the preload done.
        if (prepared == null) {
            String large = preloadLarge ? "and LARGE" : "only";
            Logger.log("Mark PREVIEWS {} as preloaded", large);
            AppPreferences prefs = App.getPreferences();
            boolean markLarge = preloadLarge;
            SharedPreferences.Editor editor = prefs.edit();
            // Writing the time restarts the one-day window that preloadTask checks before it
            // fetches again.
            editor.putLong("STICKER_UPDATED_TIME", System.currentTimeMillis());
            editor.putBoolean("STICKER_PRELOADED_PREVIEWS", true);
            if (markLarge) {
                editor.putBoolean("STICKER_PRELOADED_LARGE", true);
            }
            editor.apply();
        } else {
            // The head is the uncached sticker found above, and prepared is its cache key.
            String url = stickers.peek();
            File tempFile = null;

            try {
                // createTempFile already creates the file in the app's private "temp" directory.
                // The delete-and-create below turns any failure into an IOException for the outer
                // catch, which reports it and ends the chain with the sticker still at the head.
                tempFile = File.createTempFile(String.valueOf(url.hashCode()), "_preloading.tmp", App.getInstance().getDir("temp", Context.MODE_PRIVATE));
                if (tempFile.exists() && !tempFile.delete()) {
                    throw new IOException("Can't delete temporary file");
                }
                if (!tempFile.createNewFile()) {
                    throw new IOException("Can't create temporary file");
                }

                // Only network and write failures reach the inner catch and are retried.
                // File-system failures after the download go to the outer catch and stop the
                // chain.
                try {
                    Request httpRequest = new Request.Builder().method("GET", null).url(url).build();
                    Response httpResponse = DefaultHosts.getHttpClient().newCall(httpRequest).execute();

                    FileOutputStream fileOutputStream = null;
                    try {
                        // An error status is a failed download; its body is no sticker.
                        if (!httpResponse.isSuccessful()) {
                            throw new IOException("Sticker download failed: " + httpResponse.code() + " " + url);
                        }
                        fileOutputStream = new FileOutputStream(tempFile);
                        FileUtils.copyStream(httpResponse.body().byteStream(), fileOutputStream);
                    } finally {
                        // Runs even when the status check throws, so the body and stream are
                        // closed on every path.
                        AppUtils.closeQuietly(httpResponse.body());
                        AppUtils.closeQuietly(fileOutputStream);
                    }
                } catch (IOException e) {
                    // Download failed: try the same sticker again later
                    RetryScheduler.getInstance().scheduleOn(scheduler, new PreloadRetryTask(this, stickers), TimeUnit.SECONDS.toMillis(5));
                    return;
                }

                File preloadedFile = cache.getFile(prepared);

                // Creating the target first shows that the cache path can hold a file. It is then
                // deleted so the move lands on a free name, and the existence check afterwards is
                // the move's only success test.
                if (!preloadedFile.exists() && !preloadedFile.createNewFile())
                    throw new IOException("Can't create newFile: " + preloadedFile.getAbsolutePath());
                preloadedFile.delete();

                FileUtils.moveFile(tempFile, preloadedFile);
                if (!preloadedFile.exists()) {
                    throw new IOException("Can't move temporary file, name: " + prepared + ", file: " + tempFile.getAbsolutePath() + ", new name: " + preloadedFile.getAbsolutePath() + ", file exists: " + tempFile.exists());
                }
                Logger.log("Preloading {} renamed: {}", prepared, new File(prepared).exists());
            } catch (IOException e) {
                DebugUtils.handleException(e);
                return;
            } finally {
                // After a successful move the temp file is gone. This removes leftovers after a
                // failure or after the early return on a failed download.
                if (tempFile != null && tempFile.exists())
                    Logger.log("Preloading: temp file was deleted: {}", tempFile.delete());
            }

            // Reached only after a successful move. Removing the head and rescheduling keeps to
            // one file per step, with a 100 ms gap between downloads.
            stickers.remove();
            scheduler.schedule(new PreloadRetryRunnable(this, stickers), 100, TimeUnit.MILLISECONDS);
        }
    }


    /**
     * Runs after the device comes online (see the constructor). It does nothing once
     * isStickerPreloaded(true) holds, and otherwise queues preloadTask.
     */
    public final Runnable checkPreloadTask = new Runnable() {
        @Override
        public void run() {
            if (App.getPreferences().isStickerPreloaded(true)) {
                return;
            }
            schedulePreload();
        }
    };

    /**
     * Merges the short-list ids into the showcase set under the lock. Example: showcase {1, 2} and
     * values {2, 3} give {1, 2, 3}; the size grows from 2 to 3, so the new flag is set and the
     * store cache is invalidated. Values {2} leave the size at 2 and set no flag, but the set is
     * still saved. A null data map changes and saves nothing.
     */
    void applyShortList(ShortListAnswer shortListAnswer) {
        synchronized (Store.this) {
            Set<Integer> packIds = new HashSet<>(storeData.showcasePacks);
            int initialSize = packIds.size();
            if (shortListAnswer.data != null) {
                packIds.addAll(shortListAnswer.data.values());
                if (packIds.size() != initialSize) {
                    App.getPreferences().setStickersNew(true);
                    StoreApi.invalidateCache();
                }
                storeData.showcasePacks = packIds;
                save();
            }
        }
    }

    /**
     * Skips the fetch only when the last completion was less than a day ago and either the link is
     * mobile or isStickerPreloaded(!isMobile) is true. Example: on Wi-Fi isMobile is false, so 2 h
     * since the last run with isStickerPreloaded(true) set means a skip. After 25 h it runs on any
     * link.
     */
    public final Runnable preloadTask = new Runnable() {
        @Override
        public void run() {
            // A missing timestamp defaults to 0, which makes the elapsed time huge, so the first
            // run never skips.
            long timeElapsed = System.currentTimeMillis() - App.getPreferences().getLong("STICKER_UPDATED_TIME", 0L);
            boolean isMobile = Components.connectivity.isConnected() && Components.connectivity.isMobile();
            boolean isPreloaded = App.getPreferences().isStickerPreloaded(!isMobile);
            Logger.log("---- Stickers preload ----");
            Logger.log("Interval: {} ({}), {} {} marked as preloaded. Now 3G: {}, Wifi: {}", timeElapsed, timeElapsed < DAY_MILLIS ? "< 1d" : "> 1d", isMobile ? "PREVIEWS" : "LARGE stickers" , isPreloaded ? "WERE" : "WERE NOT", isMobile, Components.connectivity.isWifi());
            if (timeElapsed < DAY_MILLIS && (isMobile || isPreloaded)) {
                Logger.log("Skip preload");
                return;
            }
            Logger.log("Preload started");
            StickersRequest request = new StickersRequest(StoreApi.buildUrl("openstore/contentlist", ""), StickersAnswer.class);
            App.getRequestManager().execute(request, new RequestCallback<StickersAnswer>() {
                @Override
                public void onSuccess(final RequestResult<StickersAnswer> response) {

                    // The queue is built on scheduler, so every preload step stays on that one
                    // thread.
                    scheduler.execute(new Runnable() {
                        @Override
                        public void run() {
                            Queue<String> stickers = new LinkedList<>();
                            List<StickerPack> packs = response.result.stickers.sets;
                            boolean isWifi = Components.connectivity.isWifi();
                            // Cleared before each new chain, so the completion mark reflects this
                            // run's setting.
                            preloadLarge = false;
                            Logger.log("Preload large stickers now: {}, because Wifi is {} and preload of LARGE stickers {} done before", preloadLarge, isWifi ? "ON" : "OFF", App.getPreferences().isStickerPreloaded(true) ? "WAS" : "WAS NOT");
                            for (StickerPack pack : packs) {
                                // Queues only packs that are purchased or shown in the picker: the
                                // picker icon first when present, then each sticker's preview URL.
                                if (pack.purchased || pack.isShownInPicker()) {
                                    String picker = pack.sticker_picker_icon;
                                    if (picker != null) {
                                        stickers.offer(picker);
                                    }
                                    for (Sticker sticker : pack.content) {
                                        String url = getStickerPreviewUrl(pack.id, sticker.id);
                                        stickers.offer(url);
                                    }
                                }
                            }
                            preloadFiles(stickers);

                        }
                    });

                }

                @Override
                public void onError() {
                    // The whole task runs again after the delay, including the interval check.
                    RetryScheduler.getInstance().scheduleOn(scheduler, Store.this.preloadTask, TimeUnit.SECONDS.toMillis(5));
                }

                @Override
                public void onPostponed() {
                }
            });
        }
    };


    /**
     * Queues a write of the current snapshot on the database thread and returns before the write
     * happens.
     */
    private void save() {
        SaveTask<StoreData> dbSave = new SaveTask<>(storeData);
        ThreadPool.getInstance().getDatabaseTasksThread().execute(dbSave);
    }

    /**
     * Reentrant: purchasePack and uninstallPack call it while already holding the Store lock.
     */
    public final boolean isPending(PendingPack pack) {
        synchronized (Store.this) {
            return pendingPacks.contains(pack);
        }
    }

    /**
     * Example: ("dir", 5, 12) on an hdpi screen gives "dir/5/12/medium.png".
     */
    public static String buildStickerPath(String fileName, int packId, int stickerId) {
        return String.format(Locale.ENGLISH, "%s/%d/%d/%s.png", fileName, packId, stickerId, getDensityBucket());
    }

    /**
     * ldpi and mdpi map to "small", hdpi to "medium". Every other density, including xhdpi and
     * above and in-between values such as tvdpi, maps to "large".
     */
    public static String getDensityBucket() {
        switch (App.getInstance().getResources().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_MEDIUM:
            case DisplayMetrics.DENSITY_LOW:
                return "small";
            case DisplayMetrics.DENSITY_HIGH:
                return "medium";
            default:
                return "large";
        }
    }

    private String getHttpsBaseUrl() {
        String url = storeData.baseUrl;
        if (url.startsWith("http:")) {
            url = "https:" + url.substring(5);
            storeData.baseUrl = url;
        }
        return url;
    }

    public final String getStickerUrl(int packId, int stickerId) {
        return String.format(Locale.ENGLISH, "%s/stickers/%d/%d/%s.png", getHttpsBaseUrl(), packId, stickerId, getDensityBucket());
    }

    public final String getStickerPreviewUrl(int packId, int stickerId) {
        return String.format(Locale.ENGLISH, "%s/stickers/%d/%d/preview/%s.png", getHttpsBaseUrl(), packId, stickerId, getDensityBucket());
    }

    /**
     * Runs preloadTask on ThreadPool's single-threaded executor, not on scheduler. The task later
     * hands its queue work to scheduler.
     */
    public final void schedulePreload() {
        ThreadPool.getInstance().getSingleThreaded().execute(preloadTask);
    }

    /**
     * Key of StoreData.stickers: two descriptors are equal when both ids match. The serialized
     * names fix the JSON keys of persisted data.
     */
    public static class StickerDescriptor implements Gsonable {
        @SerializedName("mPackId")
        private int packId;
        @SerializedName("mStickerId")
        private int stickerId;

        public StickerDescriptor(int packId, int stickerId) {
            this.packId = packId;
            this.stickerId = stickerId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            StickerDescriptor that = (StickerDescriptor) o;

            if (packId != that.packId) return false;
            return stickerId == that.stickerId;

        }

        @Override
        public int hashCode() {
            // Example: pack 5, sticker 12 gives 31·5 + 12 = 167.
            int result = packId;
            result = 31 * result + stickerId;
            return result;
        }
    }

    /**
     * mdpi, hdpi and xhdpi return the stored size unchanged. ldpi scales by 120/160, so 100
     * becomes 75. Any other density scales by dpi/320 with truncating integer division: 480 dpi
     * turns 100 into 150, and 213 dpi turns 100 into 66.
     */
    private static int scaleForDensity(int sizePx) {
        int densityDpi = App.getInstance().getResources().getDisplayMetrics().densityDpi;
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_MEDIUM:
            case DisplayMetrics.DENSITY_HIGH:
            case DisplayMetrics.DENSITY_XHIGH:
                return sizePx;
            case DisplayMetrics.DENSITY_LOW:
                return sizePx * DisplayMetrics.DENSITY_LOW / DisplayMetrics.DENSITY_MEDIUM;
            default:
                return sizePx * densityDpi / DisplayMetrics.DENSITY_XHIGH;
        }
    }

    /**
     * Blocks the calling thread for up to timeoutMs while the load is started through
     * DatabaseGuard.post. Returns null when the message carries no sticker description or the wait
     * is interrupted. Otherwise it returns whatever bitmap the target holds when await returns.
     */
    public final Bitmap loadMessageSticker(IMMessage message, long timeoutMs) {
        StickerDescription desc = StickerDescription.fromMessage(message);
        if (desc == null) {
            return null;
        }
        final GlideTargets.BlockingTarget future = new GlideTargets.BlockingTarget();
        final int packId = desc.packId;
        final int stickerId = desc.stickerId;
        DatabaseGuard.post(new Runnable() {
            @Override
            public void run() {
                ImageDisplayer imageLoader = App.getImageLoader();
                String url = App.getStore().getStickerUrl(packId, stickerId);
                ImageLoader.ImageLoaderBuilder imageLoaderBuilder = ImageLoader.builder();
                imageLoaderBuilder.target = future;
                imageLoader.load(url, imageLoaderBuilder.build());
            }
        });
        try {
            future.await(timeoutMs);
        } catch (InterruptedException ignore) {
            return null;
        }
        return future.bitmap;
    }

    /**
     * Adds the ids of result.data.top to the showcase set, saves it and clears the stickers-new
     * flag, all under the lock.
     */
    public final void addShowcasePacks(ShowcaseAnswer result) {
        synchronized (Store.this) {
            Set<Integer> packIds = new HashSet<>(storeData.showcasePacks);
            for (ItemData pack : result.data.top) {
                packIds.add(pack.id);
            }
            storeData.showcasePacks = packIds;
            save();
            App.getPreferences().setStickersNew(false);
        }
    }

    /**
     * Builds a fresh snapshot and installs it with a single reference assignment. The showcase and
     * deleted sets are carried over. Packs, sizes and the picker set come only from this answer,
     * and baseUrl keeps its default when the answer has none.
     */
    public final void updateFromStickers(StickersAnswer stickers, String fakeNewPack) {
        synchronized (Store.this) {
            StoreData newData = new StoreData();
            newData.showcasePacks = storeData.showcasePacks;
            newData.deletedPacks = storeData.deletedPacks;
            newData.showInStickerPicker = new HashSet<>();

            if (stickers.base_url != null) {
                newData.baseUrl = stickers.base_url;
            }

            for (StickerPack pack : stickers.stickers.sets) {
                newData.packs.add(pack.id);
                for (Sticker sticker : pack.content) {
                    // A non-positive width is reported along with the pack id, sticker id and
                    // fakeNewPack text, but the sticker is still stored with that size.
                    if (sticker.size.w <= 0) {
                        String warn = "wrong width pack " + pack.id;
                        String additionalInfo = "url = " + fakeNewPack + " stickerId=" + sticker.id + " width= " + sticker.size.w + " height= " + sticker.size.h;
                        DebugUtils.handleException(new IllegalArgumentException(warn, new RuntimeException(additionalInfo)));
                    }
                    StickerDescriptor descriptor = new StickerDescriptor(pack.id, sticker.id);
                    newData.stickers.put(descriptor, sticker.size);
                }
                if (pack.isShownInPicker()) {
                    newData.showInStickerPicker.add(pack.id);
                }
            }

            storeData = newData;
            save();
        }
    }

    /**
     * At most one pending request per equal PendingPack. A duplicate is reported and no request is
     * sent. The request carries this profile plus every current profile. Status 200 counts as
     * installed; any other status fails with that code, and a network error fails with code 0.
     * PENDING is posted after the request is queued.
     */
    public final void purchasePack(ICQProfile profile, final ItemData srcPack) {
        synchronized (Store.this) {
            // The pending key uses the profile and store_id. uninstallPack builds its key from the
            // numeric id instead, so the two build their keys from different fields of the pack.
            final PendingPack dstPack = new PendingPack(profile, srcPack.store_id, srcPack);
            if (isPending(dstPack)) {
                DebugUtils.handleException(new RuntimeException("This pack is already pending"));
            } else {
                pendingPacks.add(dstPack);
                ProfileParamsBuilder builder = new ProfileParamsBuilder(profile.aimId);
                for (ICQProfile aimId : Components.profileManager.currentProfiles) {
                    builder.add(aimId.aimId);
                }
                RequestManager requestManager = App.getRequestManager();
                ProfileParams request = builder.build();
                // The product id is sent as the "&product=" part of the "store/freebuy" call.
                FreeBuyRequest freeBuyRequest = new FreeBuyRequest(request, "store/freebuy", "&product=" + dstPack.productId, SimpleAnswer.class);
                requestManager.execute(freeBuyRequest, new RequestCallback<SimpleAnswer>() {
                    @Override
                    public void onSuccess(RequestResult<SimpleAnswer> response) {
                        if (response.result.status != 200) {
                            markFailed(dstPack, response.result.status);
                        } else {
                            markPurchaseResult(dstPack, true);
                        }
                    }

                    @Override
                    public void onError() {
                        markFailed(dstPack, 0);
                    }

                    @Override
                    public void onPostponed() {
                        // When the request is postponed, it is cancelled through RequestManager
                        // using dstPack.
                        App.getRequestManager().cancel(dstPack);
                    }
                });
                App.getEventBus().post(new PurchaseEvent(dstPack, PurchaseEvent.Status.PENDING));
            }
        }
    }

    /**
     * Fetches the showcase for this profile to find the ItemData matching pack.id, then passes it
     * to purchasePack. Any exception in that step, such as a missing item, is only logged. Errors
     * and postponement do nothing, so no PurchaseEvent is posted in those cases.
     */
    public final void purchaseShowcasePack(final ICQProfile profile, final StickerPack pack) {
        synchronized (Store.this) {
            App.getRequestManager().execute(StoreApi.buildShowcaseRequest(profile.aimId), new RequestCallback<ShowcaseAnswer>() {
                @Override
                public void onSuccess(RequestResult<ShowcaseAnswer> response) {
                    try {
                        ItemData data = response.result.data.findItem(pack.id);
                        purchasePack(profile, data);
                    } catch (Exception e) {
                        Logger.logError("Oups", e);
                    }
                }

                @Override
                public void onError() {
                }

                @Override
                public void onPostponed() {
                }
            });
        }
    }

    /**
     * Clears the pending mark so the pack can be requested again, drops it from the request
     * manager's pending queue and posts ERROR with the code (0 for a network error).
     */
    private void markFailed(PendingPack pack, int error) {
        synchronized (Store.this) {
            pendingPacks.remove(pack);
            StoreApi.invalidateCache();
            App.getRequestManager().pendingQueue.remove(pack);
            App.getEventBus().post(new PurchaseEvent(pack, PurchaseEvent.Status.ERROR, error));
        }
    }

    /**
     * add true posts INSTALLED and false posts UNINSTALLED. When itemData exists, its purchased
     * flag is set to match, and the request manager and the event bus get the same event.
     */
    private void markPurchaseResult(PendingPack pack, boolean add) {
        synchronized (Store.this) {
            pendingPacks.remove(pack);
            StoreApi.invalidateCache();
            if (pack.itemData != null) pack.itemData.purchased = add;
            PurchaseEvent buy = new PurchaseEvent(pack, add ? PurchaseEvent.Status.INSTALLED : PurchaseEvent.Status.UNINSTALLED);
            App.getRequestManager().notifyChanged(buy);
            App.getEventBus().post(buy);
        }
    }

    /**
     * Has two paths. A pack shown in the picker and not deleted is removed locally only: it is
     * marked deleted (and saved), taken out of the picker set and reported UNINSTALLED at once,
     * with no server call. Otherwise a "store/deletepurchase" request is sent under the same
     * duplicate rule as purchasePack.
     */
    public final void uninstallPack(final ICQProfile profile, final ItemData fromPack) {
        synchronized (Store.this) {
            final PendingPack dstPack = new PendingPack(profile, String.valueOf(fromPack.id), fromPack);
            if (App.getStore().isInStickerPicker(fromPack.id)) {
                App.getStore().markDeleted(fromPack.id);
                App.getStore().removeFromStickerPicker(fromPack.id);
                StoreApi.invalidateCache();
                PurchaseEvent purchase = new PurchaseEvent(dstPack, PurchaseEvent.Status.UNINSTALLED);
                App.getRequestManager().notifyChanged(purchase);
                App.getEventBus().post(purchase);
                return;
            }


            if (isPending(dstPack)) {
                DebugUtils.handleException(new RuntimeException("This pack is already pending"));
            } else {
                pendingPacks.add(dstPack);
                ProfileParamsBuilder builder = new ProfileParamsBuilder(profile.aimId);
                for (ICQProfile aimId : Components.profileManager.currentProfiles) {
                    builder.add(aimId.aimId);
                }
                RequestManager requestManager = App.getRequestManager();
                ProfileParams request = builder.build();
                DeleteBuyRequest freeBuyRequest = new DeleteBuyRequest(request, "store/deletepurchase", "&product_id=" + fromPack.id, SimpleAnswer.class);
                requestManager.execute(freeBuyRequest, new RequestCallback<SimpleAnswer>() {
                    @Override
                    public void onSuccess(RequestResult<SimpleAnswer> response) {
                        // On 200 the pack is recorded as deleted before UNINSTALLED is posted, so
                        // listeners already see isDeleted return true.
                        if (response.result.status == 200) {
                            markDeleted(fromPack.id);
                            markPurchaseResult(dstPack, false);
                        } else {
                            markFailed(dstPack, response.result.status);
                        }
                    }

                    @Override
                    public void onError() {
                        markFailed(dstPack, 0);
                    }

                    @Override
                    public void onPostponed() {
                        App.getRequestManager().cancel(dstPack);
                    }
                });
                App.getEventBus().post(new PurchaseEvent(dstPack, PurchaseEvent.Status.PENDING));
            }
        }
    }

    /**
     * Resets to empty defaults, including the default base URL, and persists that.
     */
    public final void clear() {
        synchronized (Store.this) {
            storeData = new StoreData();
            save();
        }
    }

    /**
     * Lock-free read through the volatile reference.
     */
    public final boolean containsPack(int packId) {
        return storeData.packs.contains(packId);
    }

    public final boolean isDeleted(int packId) {
        synchronized (Store.this) {
            return storeData.deletedPacks.contains(packId);
        }
    }

    /**
     * Set.add returns false for a duplicate, so an id that is already deleted causes no write.
     */
    private void markDeleted(int packId) {
        synchronized (Store.this) {
            if (storeData.deletedPacks.add(packId)) {
                save();
            }
        }
    }

    /**
     * A deleted pack counts as absent even while the picker set still lists it.
     */
    public final boolean isInStickerPicker(int packId) {
        synchronized (Store.this) {
            return storeData.showInStickerPicker.contains(packId) && !storeData.deletedPacks.contains(packId);
        }
    }

    /**
     * Changes only the in-memory set; this method does not call save.
     */
    private void removeFromStickerPicker(int packId) {
        synchronized (Store.this) {
            storeData.showInStickerPicker.remove(packId);
        }
    }

    /**
     * An unknown sticker gets a 160 dp square. A known size is scaled per axis: a stored 200×100
     * on a 480 dpi screen becomes 300×150.
     */
    public final Size getStickerSize(int packId, int stickerId) {
        StickerDescriptor descriptor = new StickerDescriptor(packId, stickerId);
        Size size = storeData.stickers.get(descriptor);
        if (size == null) {
            return new Size(AppUtils.dpToPx(160), AppUtils.dpToPx(160));
        }
        return new Size(scaleForDensity(size.w), scaleForDensity(size.h));
    }

    /**
     * Persisted snapshot. Its fields start empty and baseUrl has a default, and this is what Store
     * holds until loading finishes. The serialized names fix the stored keys; showInStickerPicker
     * has none, so Gson uses its field name.
     */
    static class StoreData extends AbstractPersistentObject {
        @SerializedName("mStickers")
        public Map<StickerDescriptor, Size> stickers = new HashMap<>();

        @SerializedName("mPacks")
        public Set<Integer> packs = new HashSet<>();

        @SerializedName("mDeletedPacks")
        public Set<Integer> deletedPacks = new HashSet<>();

        @SerializedName("mShowcasePacks")
        public Set<Integer> showcasePacks = new HashSet<>();

        @SerializedName("mBaseUrl")
        public String baseUrl = "https://stickers.example/store";

        public Set<Integer> showInStickerPicker = new HashSet<>();

        private StoreData() {
        }
    }
}
