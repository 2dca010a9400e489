/*
 * Keeps a local set of face masks and a mask engine in step with a remote mask list.
 * fetchMasksAnswer makes a conditional GET for the list JSON, and handleResponse and
 * saveMasksAnswer parse it, store it in the preferences behind state and publish it through
 * setAnswer. applyMasksAnswer then calls downloadModel, first for the engine model and then for
 * each mask. downloadModel resumes partial archives with HTTP Range requests, checks their CRC32
 * and hands them to an ArchiveHandler that unzips them into a content directory. Work that fails
 * with a RetryException is run again after 15 seconds through TaskScheduler. The volatile fields
 * answer, readyMasks, currentMask and engineInitialized are shared between callers, scheduled
 * retries and the preview executor, and listeners are told when they change.
 */
package com.cyrevia.mobile.masks;

import android.content.Context;
import android.location.Location;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.androidannotations.annotations.Trace;

import ru.pelraro.event.listener.DefaultListenerSupport;
import ru.pelraro.event.listener.EventListenerHandle;
import ru.pelraro.event.listener.ListenerSupport;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.DefaultHosts;
import ru.pelraro.instantmessanger.scheduler.TaskScheduler;
import ru.pelraro.location.LocationProvider;
import ru.pelraro.statistics.StatisticsEvent;
import ru.pelraro.statistics.StatisticsReport;
import ru.pelraro.util.AppUtils;
import ru.pelraro.util.DebugUtils;
import ru.pelraro.util.FileUtils;
import ru.pelraro.util.concurrency.UiSparseExecutor;
import com.cyrevia.mobile.client.debug.SettingGroup;

public class MaskController {
    /**
     * Interval given to the UiSparseExecutor that runs loadMaskIntoEngine after a selection
     * change.
     */
    private static final int EXECUTOR_TIMEOUT = 2000;

    /**
     * Delay used by both scheduleFetchRetry and scheduleApplyRetry before the failed step runs
     * again.
     */
    private static final long ETAG_ERROR_RETRY_PERIOD = TimeUnit.SECONDS.toMillis(15);
    /**
     * Per-model directory layout: archive.zip holds the downloaded bytes, archive.zip.etag names
     * the version that partial archive belongs to, dirty.marker exists while bytes are being
     * appended, and content/ holds the unpacked files plus their own etag file.
     */
    private static final String ARCHIVE_TAIL = "archive.zip";
    private static final String ETAG_TAIL = "etag";
    private static final String ARCHIVE_ETAG_TAIL = "archive.zip.etag";
    private static final String MODEL_TAIL = "content";
    private static final String MASK_JSON = "mask.json";
    private static final String DIRTY_MARKER = "dirty.marker";

    /**
     * Boolean shared preference; when true, getUrl requests the "test" list instead of the
     * engine-versioned one.
     */
    private static final String DEBUG_TEST_MASKS_SETTING = "debug_load_test_masks";

    /**
     * Engine listeners hear about answer changes, engine initialization and changes to the ready
     * or selected masks.
     */
    private final ListenerSupport<EngineListener> engineListeners = new DefaultListenerSupport<>(EngineListener.class);
    private final ListenerSupport<PreviewListener> previewListeners = new DefaultListenerSupport<>(PreviewListener.class);

    Context context;

    LocationProvider locationProvider;

    /**
     * Result codes of checkRangeResponse, consumed by the switch in downloadModel.
     */
    static final class ResumeState {
        public static final int RESUME = 1;
        public static final int COMPLETE = 2;
        public static final int RESTART = 3;

        private static final int[] ALL =
                new int[] { RESUME, COMPLETE, RESTART };

        public static int[] getValues() {
            // Returns a copy so callers cannot change the shared ALL array.
            return ALL.clone();
        }
    }

    /**
     * Failures that make fetchListWithRetry and applyAnswerWithRetry schedule another attempt;
     * DiskIOException is not one of them, so disk failures are logged rather than retried.
     */
    static class RetryException extends IOException {
        public RetryException(Throwable t) {
            super(t);
        }
    }

    static class NetworkException extends RetryException {
        public NetworkException(Throwable t) {
            super(t);
        }
    }

    static class UnpackException extends RetryException {
        public UnpackException(Throwable t) {
            super(t);
        }
    }

    static class DiskIOException extends IOException {
        public DiskIOException(Throwable t) {
            super(t);
        }
    }

    /**
     * Holds the cached answer, the stored JSON etag and the preferences; it is read without null
     * checks, so it has to be assigned before any update runs.
     */
    public MaskState state;
    private final Crc32Calculator crcCalculator = new Crc32Calculator();

    /**
     * Latest parsed mask list; readers copy it into a local before the null check so a concurrent
     * setAnswer cannot change it between the check and the use.
     */
    private volatile MasksAnswer answer;
    /**
     * Replaced, never mutated after publishing: applyMasksAnswer builds a fresh copy after each
     * setReadyMasks, so readers such as isMaskReady never see a set change under them.
     */
    private volatile Set<Mask> readyMasks = Collections.emptySet();
    /**
     * When true, fetchMasksAnswer skips the network request; a 304 response sets it.
     */
    private volatile boolean answerValid = false;
    public volatile Mask currentMask;
    public volatile boolean engineInitialized;

    private static File getDirtyMarkerFile(File masksDir) {
        return new File(masksDir, DIRTY_MARKER);
    }

    private static File getResourcesDir() {
        return ensureSubdir(FileUtils.getAppDir(), "masks_resources");
    }

    private static File getEngineDir() {
        return ensureSubdir(getResourcesDir(), "engine");
    }

    /**
     * The mkdirs result is ignored, so each directory getter creates its directory as a side
     * effect and returns the File even if creation failed.
     */
    private static File ensureSubdir(File parent, String dirName) {
        File dir = new File(parent, dirName);
        dir.mkdirs();
        return dir;
    }

    private static File getMaskDir(Mask mask) {
        return ensureSubdir(ensureSubdir(getResourcesDir(), "masks"), mask.name);
    }

    private static File getArchiveFile(File masksDir) {
        return new File(masksDir, ARCHIVE_TAIL);
    }

    @Trace(group = SettingGroup.MASKS)
    String readEtag(File masksDir) throws IOException {
        File etagFile = new File(masksDir, ETAG_TAIL);
        if (!etagFile.exists()) {
            return "";
        }
        return AppUtils.readFile(etagFile);
    }

    @Trace(group = SettingGroup.MASKS)
    String readArchiveEtag(File masksDir) throws IOException {
        File etag = new File(masksDir, ARCHIVE_ETAG_TAIL);
        if (!etag.exists()) {
            return "";
        }
        return AppUtils.readFile(etag);
    }

    @Trace(group = SettingGroup.MASKS)
    void cleanupUnusedMasks(List<Mask> masks) {
        final File rootMasksDir = ensureSubdir(getResourcesDir(), "masks");
        if (rootMasksDir.exists()) {
            Set<String> masksSet = new HashSet<String>();
            for (Mask mask : masks) {
                masksSet.add(mask.name);
            }
            File[] dirs = rootMasksDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(final File dir, final String filename) {
                    return !masksSet.contains(filename);
                }
            });
            for (File dir : dirs) {
                FileUtils.deleteRecursively(dir);
            }
        }
    }

    @Trace(group = SettingGroup.MASKS)
    public Mask getCurrentOrFirstMask() {
        if (currentMask != null) {
            return currentMask;
        }

        List<Mask> masks = getMasks();
        if (masks.isEmpty()) {
            return null;
        }
        return masks.get(0);
    }

    @Trace(group = SettingGroup.MASKS)
    public Mask getCurrentMask() {
        return currentMask;
    }

    public final List<Mask> getMasks() {
        // Copies the volatile field once so the null check and the read use the same answer.
        MasksAnswer answer = this.answer;
        if (answer == null) {
            return Collections.emptyList();
        }

        return answer.masks;
    }

    @Trace(group = SettingGroup.MASKS)
    public void updateMasks() {
        setAnswer(state.getCachedAnswer());
        fetchListWithRetry();
        updateReadyMasks();
    }

    @Trace(group = SettingGroup.MASKS)
    public void refreshMasks() {
        fetchListWithRetry();
        applyAnswerWithRetry();
    }

    void notifyAnswerUpdated() {
        engineListeners.notifier().onAnswerChanged();
    }

    void notifyEngineInitialized() {
        engineListeners.notifier().onEngineInitialized();
    }

    void notifySelectionChanged() {
        engineListeners.notifier().onSelectionChanged();
    }

    @Trace(group = SettingGroup.MASKS)
    void updateReadyMasks() {
        Set<Mask> readyMasks = new HashSet<Mask>();
        for (Mask mask : getMasks()) {
            try {
                if (!readEtag(ensureSubdir(getMaskDir(mask), MODEL_TAIL)).isEmpty()) {
                    readyMasks.add(mask);
                }
            } catch (IOException e) {
                // Masks whose etag can't be read are skipped
            }
        }
        setReadyMasks(readyMasks);
    }

    private void fetchListWithRetry() {
        // Only RetryException leads to a retry, and here that is the NetworkException from
        // fetchMasksAnswer.
        try {
            fetchMasksAnswer();
        } catch (RetryException ex) {
            scheduleFetchRetry();
        }
    }

    private void applyAnswerWithRetry() {
        // Disk failures are logged and not retried; network and unpack failures are tried again
        // after ETAG_ERROR_RETRY_PERIOD.
        try {
            applyMasksAnswer();
        } catch (DiskIOException e) {
            DebugUtils.logException(e);
        } catch (RetryException ex) {
            scheduleApplyRetry();
        }
    }

    @Trace(group = SettingGroup.MASKS)
    void fetchMasksAnswer() throws NetworkException {
        if (isAnswerValid()) {
            return;
        }
        try {
            String url = getUrl();
            Request.Builder builder = new Request.Builder()
                    .url(url)
                    .method("GET", null);
            String previousEtag = state.getJsonEtag();
            if (previousEtag != null) {
                builder.header("If-None-Match", previousEtag);
            }
            Response response = DefaultHosts.getHttpClient().newCall(builder.build()).execute();
            handleResponse(response);
        } catch (IOException ex) {
            throw new NetworkException(ex);
        }
    }

    @Trace(group = SettingGroup.MASKS)
    void applyMasksAnswer() throws DiskIOException, NetworkException, UnpackException {
        MasksAnswer answer = this.answer;
        if (answer == null) {
            return;
        }
        if (!downloadModel(answer.model, getEngineDir(), cleanHandler)) {
            return;
        }
        initEngine();

        cleanupUnusedMasks(answer.masks);

        Set<Mask> selectorMasks = new HashSet<Mask>(readyMasks);
        // retainAll reports true only when it removed masks no longer listed; the set is then
        // published and copied so later adds do not change the published instance.
        if (selectorMasks.retainAll(answer.masks)) {
            setReadyMasks(selectorMasks);
            selectorMasks = new HashSet<Mask>(selectorMasks);
        }

        for (Mask mask : answer.masks) {
            // downloadModel returns false when unpackHandler declines, for example for the
            // selected mask, so that mask is not added this round.
            if (downloadModel(mask, getMaskDir(mask), unpackHandler)) {
                if (selectorMasks.add(mask)) {
                    setReadyMasks(selectorMasks);
                    selectorMasks = new HashSet<Mask>(selectorMasks);
                }
            }
        }
    }

    @Trace(group = SettingGroup.MASKS)
    void initEngine() {
        if (engineInitialized) {
            return;
        }
        File engineDir = ensureSubdir(getEngineDir(), MODEL_TAIL);
        App.getVoip().initMaskEngine(engineDir.getPath());
        engineInitialized = true;
        notifyEngineInitialized();
        notifySelectionChanged();
    }

    @Trace(group = SettingGroup.MASKS)
    void retryFetch() {
        fetchListWithRetry();
        updateReadyMasks();
    }

    @Trace(group = SettingGroup.MASKS)
    void retryApply() {
        applyAnswerWithRetry();
    }

    @Trace(group = SettingGroup.MASKS)
    void scheduleFetchRetry() {
        TaskScheduler scheduler =
                TaskScheduler.getInstance();
        scheduler.schedule(MaskController.class, new Runnable() {
            @Override
            public void run() {
                retryFetch();
            }
        }, ETAG_ERROR_RETRY_PERIOD);
    }

    @Trace(group = SettingGroup.MASKS)
    void scheduleApplyRetry() {
        TaskScheduler scheduler =
                TaskScheduler.getInstance();
        scheduler.schedule(MaskController.class, new Runnable() {
            @Override
            public void run() {
                retryApply();
            }
        }, ETAG_ERROR_RETRY_PERIOD);
    }

    public final String getLastMaskPreview() {
        // Preview URL stored by saveMasksAnswer, or "" if none has been stored.
        return state.preferences.stringField("lastMaskPreview", "")
                .get();
    }

    void resetAnswerValid() {
        answerValid = false;
    }

    @Trace(group = SettingGroup.MASKS)
    boolean isAnswerValid() {
        return answerValid;
    }

    @Trace(group = SettingGroup.MASKS)
    String getUrlFor(ResourceModel model) {
        MasksAnswer localAnswer = answer;
        if (localAnswer == null) {
            throw new IllegalStateException("Answer is null");
        }
        return localAnswer.base_url + model.getPath();
    }

    public EventListenerHandle addEngineListener(EngineListener listener) {
        return engineListeners.addListener(listener);
    }

    public EventListenerHandle addPreviewListener(
            PreviewListener previewListener) {
        return previewListeners.addListener(previewListener);
    }

    void setAnswer(MasksAnswer answer) {
        // A null answer clears the field without notifying listeners.
        this.answer = answer;
        if (answer != null) {
            notifyAnswerUpdated();
        }
    }

    @Trace(group = SettingGroup.MASKS)
    void handleResponse(Response response) throws IOException {
        ResponseBody body = response.body();
        try {
            if (response.code() == 200) {
                saveMasksAnswer(
                        response.header("Etag"),
                        body.string());
            } else {
                if (response.code() == 304) {
                    answerValid = true;
                }
            }
        } finally {
            AppUtils.closeQuietly(body);
        }
    }

    /**
     * Handler for the engine model: unpacks the archive and restarts the engine.
     */
    private final ArchiveHandler cleanHandler = new ArchiveHandler() {
        @Override
        public final boolean handle(ResourceModel model, File masksDir) throws DiskIOException {
            return reinitEngineFromArchive(masksDir);
        }
    };

    /**
     * Handler for mask archives: unpacks the archive unless the mask is the one currently
     * selected.
     */
    private final ArchiveHandler unpackHandler = new ArchiveHandler() {
        @Override
        public final boolean handle(ResourceModel model, File masksDir) throws DiskIOException {
            return tryUnpackArchive(model, masksDir);
        }
    };

    interface ArchiveHandler {
        boolean handle(ResourceModel model, File masksDir) throws DiskIOException;
    }

    @Trace(group = SettingGroup.MASKS)
    boolean tryUnpackArchive(ResourceModel model, File masksDir) throws DiskIOException {
        if (model.equals(currentMask)) {
            return false;
        }
        try {
            unzipArchive(masksDir);
            return true;
        } catch (IOException e) {
            throw new DiskIOException(e);
        }
    }

    private static void writeBody(File dirtyMarker, FileOutputStream output, ResponseBody body) throws IOException {
        // request(4096) stays true while at least 4096 bytes are buffered, and each pass writes
        // the whole buffer, so a chunk can be larger; the tail left after the loop is written
        // last.
        BufferedSource source = body.source();
        while (source.request(4096L)) {
            writeChunk(source, output, dirtyMarker);
            // The dirty marker only has to be created before the first chunk.
            dirtyMarker = null;
        }
        if (!source.exhausted()) {
            writeChunk(source, output, dirtyMarker);
        }
    }

    private static void writeChunk(BufferedSource source,
                                         FileOutputStream output, File dirtyMarker)
            throws DiskIOException {
        try {
            if (dirtyMarker != null) {
                if (!dirtyMarker.createNewFile() && !dirtyMarker.exists()) {
                    throw new IOException("Can't create dirty marker");
                }
            }
            Buffer targetBuffer = source.buffer();
            targetBuffer.writeTo(output, targetBuffer.size());
            output.getFD().sync();
        } catch (IOException ex) {
            throw new DiskIOException(ex);
        }
    }

    private static int checkRangeResponse(Response response, long length) throws IOException {
        // A 416 with a total size equal to the local length means the archive is already complete;
        // any other 416 means the local data is unusable and the download restarts.
        if (!response.isSuccessful()) {
            // 416: Range Not Satisfiable
            if (response.code() == 416) {
                String rangeHeader = response.header("Content-Range");
                if (rangeHeader != null) {
                    int sIndex = rangeHeader.indexOf('/');
                    if (sIndex != -1) {
                        long fullLength;
                        try {
                            fullLength = Long.parseLong(rangeHeader.substring(sIndex + 1));
                        } catch (NumberFormatException e) {
                            throw new IOException("Wrong Content-Range header: " + rangeHeader);
                        }
                        if (fullLength == length) {
                            return ResumeState.COMPLETE;
                        }
                    }
                }
                return ResumeState.RESTART;
            }
            throw new IOException("Server is down? Response: " + response);
        }
        // A successful reply must be a 206-style range. For example, "bytes 8192-20479/20480" with
        // length 8192 gives a start of 8192, which matches, so the result is RESUME.
        String rangeHeader = response.header("Content-Range");
        if (rangeHeader == null) {
            throw new IOException("No Content-Range header");
        }
        String prefix = "bytes ";
        if (!rangeHeader.startsWith(prefix)) {
            throw new IOException("Wrong Content-Range header: "
                    + rangeHeader);
        }
        int sIndex = rangeHeader.indexOf('-');
        if (sIndex == -1) {
            throw new IOException("Wrong Content-Range header: "
                    + rangeHeader);
        }
        long serverRangeStart;
        try {
            serverRangeStart =
                    Long.parseLong(rangeHeader.substring(prefix.length(), sIndex));
        } catch (NumberFormatException e) {
            throw new IOException("Wrong Content-Range header: "
                    + rangeHeader);
        }
        if (serverRangeStart != length) {
            throw new IOException("Wrong Content-Range start: "
                    + rangeHeader + "; Should start with " + serverRangeStart);
        }
        return ResumeState.RESUME;
    }

    @Trace(group = SettingGroup.MASKS)
    boolean downloadModel(ResourceModel model, File masksDir,
                          ArchiveHandler handler) throws DiskIOException, NetworkException, UnpackException {
        if (model == null) {
            DebugUtils.logError("Model is null");
            return false;
        }
        File dirtyMarker = getDirtyMarkerFile(masksDir);
        try {
            if (readEtag(ensureSubdir(masksDir, MODEL_TAIL)).equals(model.getEtag())) {
                /* Mask is unpacked and is ready to use. */
                reportStep(1);
                return true;
            }
        } catch (IOException e) {
            throw new DiskIOException(e);
        }
        File archive;
        try {
            archive = getArchiveFile(masksDir);
            // The archive etag ties the partial bytes on disk to one model version; a different
            // etag deletes them so mixed data is never resumed.
            if (!archive.exists()) {
                reportStep(2);
                writeArchiveEtag(masksDir, model.getEtag());
            } else {
                if (!readArchiveEtag(masksDir).equals(model.getEtag())) {
                    reportStep(3);
                    if (!archive.delete()) {
                        throw new IOException("Can't delete file");
                    }
                    writeArchiveEtag(masksDir, model.getEtag());
                }
            }

            reportStep(4);
            if (!archive.exists()) {
                if (!archive.createNewFile()) {
                    throw new IOException("Can't create file");
                }
            }

            RandomAccessFile file;

            if (dirtyMarker.exists()) {
                // The previous download was interrupted: crop the archive to a chunk
                // boundary and drop the last three chunks before resuming.
                file = new RandomAccessFile(archive, "rw");
                try {
                    long length = file.length();
                    // Worked example: length 20000 keeps 20000 - 3616 - 12288 = 4096 bytes, while
                    // any length under 12288 is cut to 0.
                    file.setLength(java.lang.Math.max(0L, length -
                            (length % 4096L) - 12288L));
                    file.getFD().sync();
                } finally {
                    AppUtils.closeQuietly(file);
                }
                if (!dirtyMarker.delete()) {
                    throw new IOException("Can't delete dirty marker");
                }
            }
        } catch (IOException e) {
            throw new DiskIOException(e);
        }

        reportStep(5);

        // Local length is the Range offset; after a trim or a fresh file it is smaller or 0.
        long downloadedSize = archive.length();
        FileOutputStream output;
        try {
            output = new FileOutputStream(archive, true);
        } catch (IOException e) {
            throw new DiskIOException(e);
        }
        ResponseBody body = null;
        try {
            // Normally runs once; only RESTART loops again, with an empty file and offset 0.
            // COMPLETE writes nothing and goes straight to the checks.
            while (true) {
                Request request = new Request.Builder()
                        .url(getUrlFor(model))
                        .addHeader("Range", "bytes=" + downloadedSize + "-")
                        .build();
                Response response = DefaultHosts.getHttpClient().newCall(request).execute();
                body = response.body();
                switch (checkRangeResponse(response, downloadedSize)) {
                    case ResumeState.RESUME:
                        writeBody(dirtyMarker, output, body);
                        break;
                    case ResumeState.RESTART:
                        AppUtils.closeQuietly(body);
                        output.close();

                        if (!archive.delete()) {
                            throw new IOException("Can't delete archive");
                        }

                        // Opened without append, since the archive was just deleted.
                        output = new FileOutputStream(archive);
                        downloadedSize = 0;
                        continue;
                    default:
                        break;
                }
                break;
            }

            // The marker is removed only after the whole body is on disk, so its presence on a
            // later call means the last write may be incomplete.
            File dirty = getDirtyMarkerFile(masksDir);
            if (!dirty.delete() && dirty.exists()) {
                throw new DiskIOException(new IOException(
                        "Can't delete dirty marker"));
            }
            reportStep(6);
            // CRC runs before the handler, so a bad archive is never unpacked.
            verifyCrc32(model.getCrc32(), archive);
            return handler.handle(model, masksDir);
        } catch (DiskIOException e) {
            throw e;
        } catch (UnpackException e) {
            throw e;
        } catch (IOException e) {
            throw new NetworkException(e);
        } finally {
            AppUtils.closeQuietly(body);
            AppUtils.closeQuietly(output);
        }
    }

    void notifyPreviewListeners(String url, String etag) {
        previewListeners.notifier().onPreviewChanged(url, etag);
    }

    @Trace(group = SettingGroup.MASKS)
    void saveMasksAnswer(String etag, String raw) {
        MasksAnswer localAnswer = App.getGson().fromJson(raw, MasksAnswer.class);
        List<Mask> diffList =
                new ArrayList<Mask>(localAnswer.masks);
        MasksAnswer previousAnswer = state.getCachedAnswer();
        if (previousAnswer != null) {
            if (previousAnswer.masks != null) {
                diffList.removeAll(previousAnswer.masks);
            }
        }
        if (!diffList.isEmpty()) {
            // Takes the first mask in server order that was missing from the cached answer.
            // Listeners get the JSON etag stored before this reply, because the new one is written
            // below.
            Mask newest = diffList.get(0);
            String previewURL = localAnswer.base_url + newest.image;
            state.preferences.edit().stringField("lastMaskPreview")
                    .put(previewURL).apply();
            notifyPreviewListeners(previewURL, state.getJsonEtag());
        }
        int engineVersion = App.getVoip().getMaskEngineVersion();
        state.preferences.edit()
                .longField("lastUpdated")
                .put(System.currentTimeMillis())
                .stringField("masksJson")
                .put(raw)
                .intField("engineVersion")
                .put(engineVersion)
                .stringField("jsonEtag")
                .put(etag)
                .apply();
        setAnswer(localAnswer);
        answerValid = true;
        resetAnswerValid();
    }

    @Trace(group = SettingGroup.MASKS)
    public void setCurrentMask(Mask mask) {
        if (com.google.common.base.Objects.equal(mask, currentMask)) {
            return;
        }

        currentMask = mask;
        refreshMasks();
        if (mask != null) {
            String maskId = mask.name;
            new StatisticsReport(StatisticsEvent.Masks_used)
                    .param("ID", maskId)
                    .send();
        }
        previewExecutor.execute();
    }

    @Trace(group = SettingGroup.MASKS)
    void writeEtag(File masksDir,
                   String resource) throws IOException {
        File etagFile = new File(masksDir, ETAG_TAIL);
        if (etagFile.exists() && !etagFile.delete()) {
            throw new IOException("Can't delete file");
        }
        AppUtils.writeFile(etagFile, resource);
    }

    @Trace(group = SettingGroup.MASKS)
    void writeArchiveEtag(File masksDir,
                          String resource) throws IOException {
        File etag = new File(masksDir, ARCHIVE_ETAG_TAIL);
        if (etag.exists() && !etag.delete()) {
            throw new IOException("Can't delete file");
        }
        if (!resource.isEmpty()) {
            AppUtils.writeFile(etag, resource);
        }
    }

    @Trace(group = SettingGroup.MASKS)
    void setReadyMasks(Set<Mask> readyMasks) {
        this.readyMasks = readyMasks;
        notifySelectionChanged();
    }

    @Trace(group = SettingGroup.MASKS)
    public boolean isMaskReady(Mask mask) {
        if (!engineInitialized) {
            return false;
        }
        return readyMasks.contains(mask);
    }

    public final String getMaskImageUrl(Mask mask) {
        MasksAnswer localAnswer = answer;
        if (localAnswer == null) {
            return "";
        }
        return localAnswer.base_url + mask.image;
    }

    @Trace(group = SettingGroup.MASKS)
    void verifyCrc32(String expectedHexCrc32, File file) throws IOException {
        long expectedCrc;
        try {
            expectedCrc = Long.parseLong(expectedHexCrc32, 16);
        } catch (NumberFormatException ex) {
            throw new IOException(ex);
        }
        long actualCrc = crcCalculator.calculate(file);
        if (expectedCrc != actualCrc) {
            DebugUtils.logError(
                    "Crc32 should be " + expectedCrc + ", but " +
                            actualCrc + " was calculated");
            file.delete();
            throw new UnpackException(new IOException("Wrong crc32"));
        }
    }

    @Trace(group = SettingGroup.MASKS)
    void reportStep(int step) {
        // Intentionally empty
    }

    /**
     * The runnable reads currentMask when it runs, so it loads whatever mask is selected at that
     * moment.
     */
    private final UiSparseExecutor previewExecutor =
            new UiSparseExecutor(EXECUTOR_TIMEOUT, new Runnable() {
                @Override
                public void run() {
                    Mask mask = currentMask;
                    loadMaskIntoEngine(mask);
                }
            });

    void loadMaskIntoEngine(Mask mask) {
        if (mask == null) {
            App.getVoip().loadMask(null);
            return;
        }
        String maskContentJson = getMaskDir(mask) + "/" + MODEL_TAIL + "/" + MASK_JSON;
        App.getVoip().loadMask(maskContentJson);
    }

    @Trace(group = SettingGroup.MASKS)
    String getUrl() {
        Location location = locationProvider.getLastLocation();
        String base = "https://api.example/masks/list/";
        boolean loadTestMasks = App.getPreferences().sharedPreferences
                .getBoolean(DEBUG_TEST_MASKS_SETTING, false);
        if (loadTestMasks) {
            base += "test";
        } else {
            base += "v";
        }
        int engineVersion = App.getVoip().getMaskEngineVersion();
        base += ("" + engineVersion) + "?";
        if (location != null) {
            base += "lat=" + location.getLatitude() + "&long=" +
                    location.getLongitude() + "&";
        }
        Locale locale = Locale.getDefault();
        base += "lang=" + locale.getLanguage() + "_" +
                AppUtils.getCountryCode() + "&";
        base += "size=" + AppUtils.getDensityBucket(context);
        return base;
    }

    public void clearAllData() {
        // Clears stored preferences and all files; in-memory answer, readyMasks and
        // engineInitialized are left as they are.
        state.preferences.clear();
        FileUtils.deleteRecursively(getResourcesDir());
    }

    @Trace(group = SettingGroup.MASKS)
    boolean reinitEngineFromArchive(File masksDir) throws DiskIOException {
        if (currentMask != null) {
            return false;
        }
        App.getVoip().deinitMaskEngine();
        engineInitialized = false;
        try {
            unzipArchive(masksDir);
            initEngine();
        } catch (IOException e) {
            throw new DiskIOException(e);
        }
        return true;
    }

    @Trace(group = SettingGroup.MASKS)
    void unzipArchive(File masksDir) throws IOException {
        final File modelDir = ensureSubdir(masksDir, MODEL_TAIL);
        FileUtils.deleteRecursively(modelDir);
        String archiveEtag;
        archiveEtag = readArchiveEtag(masksDir);
        if (archiveEtag.isEmpty()) {
            return;
        }
        final File zipFile = getArchiveFile(masksDir);
        if (!zipFile.exists()) {
            return;
        }
        try {
            modelDir.mkdirs();
            ZipInputStream zipInputStream = null;
            try {
                zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
                ZipEntry zipEntry;
                String modelDirPath = modelDir.getCanonicalPath();

                while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                    File file = new File(modelDir, zipEntry.getName());
                    // Reject entries that would end up outside of the model directory
                    String filePath = file.getCanonicalPath();
                    if (!filePath.equals(modelDirPath)
                            && !filePath.startsWith(modelDirPath + File.separator)) {
                        throw new ZipException("Entry is outside of the target directory: "
                                + zipEntry.getName());
                    }
                    // Directory entries create themselves, and file entries create their parent,
                    // because entries may appear before their directories.
                    File dir = zipEntry.isDirectory() ? file : file.getParentFile();
                    if (!dir.isDirectory() && !dir.mkdirs())
                        throw new FileNotFoundException("Failed to ensure directory: " +
                                dir.getAbsolutePath());
                    if (zipEntry.isDirectory())
                        continue;
                    FileOutputStream outputStream = new FileOutputStream(file);
                    try {
                        FileUtils.copyStream(zipInputStream, outputStream);

                        outputStream.getFD().sync();
                    } finally {
                        AppUtils.closeQuietly(outputStream);
                    }
                }
            } finally {
                AppUtils.closeQuietly(zipInputStream);
            }

            // Records the archive's version as the content etag, which downloadModel and
            // updateReadyMasks then read.
            writeEtag(modelDir, archiveEtag);
        } catch (ZipException e) {
            DebugUtils.logException(e);
            throw new UnpackException(e);
        }
        writeArchiveEtag(masksDir, "");
        if (!zipFile.delete()) {
            throw new IOException("Can't delete archive");
        }
    }

    /**
     * Receives the preview image URL of a newly listed mask together with a stored JSON etag.
     */
    public interface PreviewListener {
        void onPreviewChanged(String url, String etag);
    }

    /**
     * Callbacks fire on the thread that makes the change, which may be a scheduled retry rather
     * than a caller.
     */
    public interface EngineListener {
        void onAnswerChanged();

        void onEngineInitialized();

        void onSelectionChanged();
    }
}
