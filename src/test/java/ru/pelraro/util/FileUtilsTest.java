/*
 * Checks file helpers on a temp directory: picking a free name next to an existing file, copying,
 * moving and recursive deletion. It also checks where the no-backup directory and media files are
 * placed.
 */
package ru.pelraro.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import ru.pelraro.instantmessanger.App;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class FileUtilsTest {
    @Test
    public void copiesMovesAndFindsFreeNames() throws Exception {
        File dir = Files.createTempDirectory("files").toFile();
        File a = new File(dir, "a.jpg");
        // The data is 100 KiB with one nonzero byte, so a copy made of zeros alone would not
        // match.
        byte[] data = new byte[100 * 1024];
        data[5] = 7;
        Files.write(a.toPath(), data);
        // a.jpg exists, so the free name puts " (1)" before the extension.
        assertEquals(new File(dir, "a (1).jpg"), FileUtils.uniqueFile(a.getPath()));
        // The dot in the directory name must not be taken for an extension of "notes", so the
        // suffix goes at the end.
        File dotted = new File(dir, "ru.pelraro");
        File notes = new File(dotted, "notes");
        assertTrue(dotted.mkdir() && notes.createNewFile());
        assertEquals(new File(dotted, "notes (1)"), FileUtils.uniqueFile(notes.getPath()));
        File copy = new File(dir, "b.jpg");
        assertTrue(FileUtils.copyFile(a, copy));
        assertArrayEquals(data, Files.readAllBytes(copy.toPath()));
        File moved = new File(dir, "c.jpg");
        FileUtils.moveFile(copy, moved);
        assertFalse(copy.exists());
        assertArrayEquals(data, Files.readAllBytes(moved.toPath()));
        // The directory still holds files and a subdirectory; all of them must go.
        FileUtils.deleteRecursively(dir);
        assertFalse(dir.exists());
    }

    @Test
    public void appDirectories() {
        File noBackup = FileUtils.getNoBackupDirectory();
        // The helper's directory is "no-backup" under the platform's no-backup files dir, and it
        // is created on demand.
        assertEquals(new File(RuntimeEnvironment.getApplication().getNoBackupFilesDir(), "no-backup"), noBackup);
        assertTrue(noBackup.isDirectory());
        // With storage mounted, an image with an empty name resolves to a path ending in
        // Messenger.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(FileUtils.resolveMediaFile("image/png", "").getPath().endsWith("Messenger"));
    }
}
