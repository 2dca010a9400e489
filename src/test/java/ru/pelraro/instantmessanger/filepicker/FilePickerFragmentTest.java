/*
 * Drives the file picker activity under Robolectric against a temporary folder tree, and sets its
 * starting directory through the shared preferences that remember the last directory. The helper
 * open writes those preferences and builds the activity. It then pumps the main looper until the
 * background listing has produced rows and the progress layout is hidden, and finally measures and
 * lays out the list so that row views exist to be clicked. The tests check that a picked file
 * comes back as a result intent, that the last tapped folder wins when two listings overlap, and
 * that a missing start folder falls back with a toast.
 */
package ru.pelraro.instantmessanger.filepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class FilePickerFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The preferences are written before the activity is built, so its setup starts from lastDir;
     * remember_last_directory must be true for the stored path to be used at all.
     */
    private RecyclerView open(String lastDir) throws InterruptedException {
        App.getPreferences().edit().putBoolean("remember_last_directory", true)
                .putString("file_picker_last_directory", lastDir).apply();
        activity = Robolectric.buildActivity(FilePickerActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        // the listing runs on a pool thread and comes back through the main looper
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0
                || activity.findViewById(R.id.progress_layout).getVisibility() == View.VISIBLE); i++) {
            // The wait is bounded at 200 rounds of 10 ms, about 2 s. It ends early only when rows
            // exist and the progress layout is no longer visible, so a folder that lists nothing
            // runs the full count.
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // RecyclerView creates child views only during a layout pass, so without this fixed 480 by
        // 800 pass getChildAt would return null in the tests.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /**
     * Set by open and read by the tests for the result code, the result intent and the finishing
     * state.
     */
    Activity activity;

    @Test
    public void pickingAFileReturnsItsUri() throws Exception {
        File dir = tmp.newFolder("docs");
        File notes = new File(dir, "notes.txt");
        notes.createNewFile();
        new File(dir, "sub").mkdir();
        new File(dir, ".hidden").createNewFile();

        RecyclerView list = open(dir.getPath());
        // Two rows, the folder sub and notes.txt: .hidden is not listed, and the folder comes
        // first, as the next assertion checks.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("sub", ((TextView) list.getChildAt(0).findViewById(R.id.file_name)).getText().toString());
        list.getChildAt(1).performClick();

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        Intent result = Shadows.shadowOf(activity).getResultIntent();
        assertEquals(4, result.getIntExtra("attach_type", 0));
        // The result carries the picked file as a file scheme URI over its absolute path.
        assertEquals("file://" + notes.getPath(), result.getStringExtra("extra_file_uri"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFolderTappedWhileAnotherListsIsTheOneShown() throws Exception {
        File dir = tmp.newFolder("docs");
        new File(dir, "a").mkdir();
        new File(dir, "a/one").createNewFile();
        new File(dir, "b").mkdir();
        new File(dir, "b/two").createNewFile();
        new File(dir, "b/three").createNewFile();

        RecyclerView list = open(dir.getPath());
        FilePickerFragment picker = (FilePickerFragment) ((FilePickerActivity) activity)
                .getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Opens folder a; its listing runs on the worker thread.
        list.getChildAt(0).performClick();
        // "a" is listed, its result waits on the main looper while "b" is tapped
        listing(picker).get(10, TimeUnit.SECONDS);
        list.getChildAt(1).performClick();
        // Both listings have finished before the looper runs, so both results are queued; after
        // idling, the list must hold b's two files, not a's one.
        listing(picker).get(10, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /**
     * Reads the adapter's loadTask field by reflection to get the Future of the listing in flight,
     * so a test can block on the worker without running the main looper. Each call reads the
     * current task, so it must follow the tap that started that listing.
     */
    private static Future listing(FilePickerFragment picker) throws Exception {
        Object adapter = picker.adapter;
        Field loadTask = adapter.getClass().getField("loadTask");
        loadTask.setAccessible(true);
        return (Future) loadTask.get(adapter);
    }

    @Test
    public void aMissingFolderFallsBackToTheRoot() throws Exception {
        // The gone subfolder is never created, so the remembered directory cannot be opened.
        RecyclerView list = open(tmp.getRoot().getPath() + "/gone");
        assertEquals(activity.getString(R.string.file_chooser_directory_access_error), ShadowToast.getTextOfLatestToast());
        // After the fallback the path bar is hidden, and the list still has entries.
        assertEquals(View.GONE, activity.findViewById(R.id.path_layout).getVisibility());
        assertTrue(list.getAdapter().getItemCount() > 0);
    }
}
