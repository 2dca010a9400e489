package ru.pelraro.voip2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LibLoader2Test {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** An app whose apk holds the given bytes as lib/<abi>/lib<name>.so. */
    private Context appWithLibrary(String name, byte[] library) throws Exception {
        final File apk = tmp.newFile("app.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("lib/" + System.getProperty("os.arch") + "/lib" + name + ".so"));
            zip.write(library);
        }
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageResourcePath() {
                return apk.getPath();
            }
        };
    }

    @Test
    public void extractsTheLibraryFromTheApkAndLoadsIt() throws Exception {
        // a library of this JVM that needs nothing but the C library
        byte[] library = Files.readAllBytes(new File(System.getProperty("java.home"), "lib/libjsig.so").toPath());
        Context context = appWithLibrary("probe", library);
        File libDir = context.getApplicationContext().getDir("lib", Context.MODE_PRIVATE);
        assertTrue(new File(libDir, "libprobe_1_.so.old").createNewFile());

        assertTrue(LibLoader2.LoadLibrary("probe", context));
        assertEquals(Arrays.asList("libprobe_1_.so"), Arrays.asList(libDir.list()));
    }

    @Test
    public void refusesALibraryThatDoesNotLoad() throws Exception {
        assertFalse(LibLoader2.LoadLibrary("broken", appWithLibrary("broken", new byte[]{1, 2, 3})));
    }
}
