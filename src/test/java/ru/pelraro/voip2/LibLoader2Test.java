/*
 * Checks LibLoader2.LoadLibrary against an apk built on the fly. appWithLibrary writes a zip that
 * holds the library under the device's primary ABI and three junk bytes under each other ABI
 * given. It then wraps the application so that getPackageResourcePath points at that zip. A real
 * shared library from the running JVM serves as the loadable payload.
 */
package ru.pelraro.voip2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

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

    /** An app whose apk holds the given bytes as lib/<device abi>/lib<name>.so, then a broken copy for each other abi. */
    private Context appWithLibrary(String name, byte[] library, String... otherAbis) throws Exception {
        final File apk = tmp.newFile("app.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // Build.SUPPORTED_ABIS[0] is the device's preferred ABI, so this entry is the one the
            // loader ought to pick.
            zip.putNextEntry(new ZipEntry("lib/" + Build.SUPPORTED_ABIS[0] + "/lib" + name + ".so"));
            zip.write(library);
            for (String abi : otherAbis) {
                zip.putNextEntry(new ZipEntry("lib/" + abi + "/lib" + name + ".so"));
                // Three bytes are not a loadable shared library, so picking one of these entries
                // makes the load fail.
                zip.write(new byte[]{1, 2, 3});
            }
        }
        // Only the resource path is overridden; everything else, including the private lib
        // directory, comes from the real application.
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
        // A stale file is placed in the lib directory beforehand. After a successful load, the
        // directory holds only libprobe_1_.so, so the leftover is gone and the extracted copy
        // carries that name.
        assertTrue(new File(libDir, "libprobe_1_.so.old").createNewFile());

        assertTrue(LibLoader2.LoadLibrary("probe", context));
        assertEquals(Arrays.asList("libprobe_1_.so"), Arrays.asList(libDir.list()));
    }

    @Test
    public void takesTheLibraryOfTheDevicesAbiFromAnApkWithSeveral() throws Exception {
        byte[] library = Files.readAllBytes(new File(System.getProperty("java.home"), "lib/libjsig.so").toPath());
        // The apk also holds a broken mips entry, so success shows that the entry for the device's
        // ABI was taken.
        assertTrue(LibLoader2.LoadLibrary("probe", appWithLibrary("probe", library, "mips")));
    }

    @Test
    public void refusesALibraryThatDoesNotLoad() throws Exception {
        // Bytes that cannot load make LoadLibrary return false rather than throw.
        assertFalse(LibLoader2.LoadLibrary("broken", appWithLibrary("broken", new byte[]{1, 2, 3})));
    }
}
