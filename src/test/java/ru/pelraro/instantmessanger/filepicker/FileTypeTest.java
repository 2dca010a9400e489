/*
 * Checks how FileType classifies entries: a path by its last extension, ignoring case, and a
 * folder by whether it has visible entries.
 */
package ru.pelraro.instantmessanger.filepicker;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileTypeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void typeFollowsTheExtension() {
        assertEquals(FileType.AUDIO, FileType.fromPath("/music/A.MP3"));
        assertEquals(FileType.ARCHIVE, FileType.fromPath("/x.tar.gz"));
        // Only the final extension counts, so part makes this unknown even though mp3 comes before
        // it.
        assertEquals(FileType.UNKNOWN, FileType.fromPath("/notes.mp3.part"));
        assertEquals(FileType.UNKNOWN, FileType.fromPath(null));
    }

    @Test
    public void folderWithOnlyHiddenEntriesIsEmptyUnlessHiddenFilesShow() throws Exception {
        File dir = tmp.newFolder("media");
        new File(dir, ".nomedia").createNewFile();
        // With the flag false, a folder holding only .nomedia counts as empty.
        assertEquals(FileType.EMPTY_FOLDER, FileType.fromFile(dir, false));
        // fromPath reports the same folder as FOLDER without looking at its contents.
        assertEquals(FileType.FOLDER, FileType.fromPath(dir.getPath()));
    }
}
