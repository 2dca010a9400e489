/*
 * Loads a native library by name, falling back first to a copy cached under the app's private
 * storage and then to one extracted from the app's own apk. The cached copy's name carries the app
 * version code, so each installed version gets its own file. findInAppStorage and findInStorage
 * search the data directory for that file, and findInApkAndCopyToAppStorage extracts it. After a
 * successful extract-and-load, deleteFilesButOne prunes copies with other version codes.
 */
package ru.pelraro.voip2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class LibLoader2 {
	/**
	 * Returns true once any of three attempts loads the library; every failure is swallowed, so
	 * false is the only sign of trouble. Example: libname "voip" at version code 42 first tries
	 * the system lookup, then a stored "libvoip_42_.so", then extraction of "libvoip.so" from the
	 * apk.
	 */
	protected static boolean LoadLibrary(String libname, Context context) {

        // Stays 0 if the package can't be looked up, so the cached name then ends in "_0_.so".
        int versionCode = 0;
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pinfo.versionCode;
        } catch (NameNotFoundException e) {
        }

        boolean success = false;
		try {
            System.loadLibrary(libname);
            success = true;
		} catch (Throwable err) {
		}

		if (!success) {
			try {
				String basename = "lib" + libname + ".so";
				String filename = "lib" + libname + "_" + versionCode + "_.so";

				String name = findInAppStorage(filename, context);
				if (name != null) {
					try {
						System.load(name);
						success = true;
					} catch (Throwable err) {
						// A stored copy that fails to load is deleted so that the apk extraction
						// below writes a fresh file instead of keeping it, since replace is false
						// there.
						try {
							File file = new File(name);
							file.delete();
						} catch (Throwable e) {
						}
					}
				}

				if (!success) {
					String path = findInApkAndCopyToAppStorage(basename, filename, context, false);
					if (path != null) {
						// path is the directory, so the file name is appended here; if this load
						// throws, the outer catch returns false and pruning is skipped.
						System.load(path + "/" + filename);
						// Removes the other copies of this library in the lib dir, such as those
						// from earlier versions. The name match ignores case.
						deleteFilesButOne(new File(path), filename, "lib" + libname + "_");
						success = true;
					}
				}
			} catch (Throwable e) {
			}
		}

		return success;
	}

    /**
     * Deletes each entry in dir whose name starts with prefix, except name; a prefix such as
     * "libvoip_" catches every version-coded copy but spares unrelated libraries.
     */
    private static void deleteFilesButOne(File dir, String name, String prefix) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) if (!name.equalsIgnoreCase(children[i]) && children[i].startsWith(prefix)) new File(dir, children[i]).delete();
        }
    }

	/**
	 * Returns the directory holding the copy, not the file path, or null. The entry of the first
	 * device ABI the apk holds wins, else the last entry whose name contains mask. With replace
	 * false, an existing copy is kept as is.
	 */
	private static String findInApkAndCopyToAppStorage(String mask, String filename, Context context, boolean replace) {
		String result = null;

		String apk_filename = context.getPackageResourcePath();
		ZipFile file = null;
		File targetFile = null;
		try {
			file = new ZipFile(apk_filename);
			ZipEntry entry = null;
			// Fallback choice: scanning the whole apk keeps the last entry whose path contains
			// mask, whatever its ABI folder.
			for (Enumeration<? extends ZipEntry> e = file.entries(); e.hasMoreElements();) {
				ZipEntry ze = e.nextElement();
				if (ze.getName().contains(mask)) entry = ze;
			}
			String[] abis = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Build.SUPPORTED_ABIS : new String[] {Build.CPU_ABI, Build.CPU_ABI2};
			// Walking the ABI list backwards lets earlier, more preferred ABIs overwrite later
			// ones; with {arm64-v8a, armeabi-v7a} both present, the arm64-v8a entry is the one
			// kept.
			for (int i = abis.length - 1; i >= 0; i--) {
				ZipEntry abiEntry = file.getEntry("lib/" + abis[i] + "/" + mask);
				if (abiEntry != null) entry = abiEntry;
			}
			if (entry != null) {
				InputStream in = file.getInputStream(entry);

				File dir = context.getApplicationContext().getDir("lib", Context.MODE_PRIVATE);
				targetFile = new File(dir.getAbsolutePath() + "/" + filename);
				boolean targetExists = targetFile.exists();

				// An existing file is left untouched, but the directory is still returned as the
				// result.
				if (!targetExists || replace) {
					OutputStream out = new BufferedOutputStream(new FileOutputStream(targetFile));
					try {
						byte[] buf = new byte[1024];
						int len;
						while ((len = in.read(buf)) != -1) out.write(buf, 0, len);
					} finally {
						out.close();
					}
				}

				in.close();
				result = dir.getAbsolutePath();
			}
		} catch (IOException e) {
			// drop a partially written copy
			if (targetFile != null && targetFile.exists()) {
				targetFile.delete();
			}
		} finally {
			if (file != null) try {
				file.close();
			} catch (IOException e) {
			}
		}

		return result;
	}

	/**
	 * Depth-first search under each top-level entry of the app's data directory, returning the
	 * first matching path or null; any exception here ends in LoadLibrary's catch-all.
	 */
	private static String findInAppStorage(String filename, Context context) {
		String appDataDir = context.getApplicationInfo().dataDir;
		File dir = new File(appDataDir);
		String[] names = dir.list();
		for (int i = 0; i < names.length; i++) {
			String name = findInStorage(appDataDir + "/" + names[i], filename);
			if (name != null) return name;
		}
		return null;
	}

	/**
	 * Matches when the whole path contains filename, not on an exact name, so "…/libvoip_42_.so"
	 * matches and so would a longer name embedding it; for a directory the first hit among its
	 * children wins.
	 */
	private static String findInStorage(String path, String filename) {
		String result = null;

		File dir = new File(path);
		if (dir.isDirectory()) {
			String[] names = dir.list();
			for (int i = 0; i < names.length; i++) {
				String name = findInStorage(path + "/" + names[i], filename);
				if (name != null) {
					result = name;
					break;
				}
			}
		} else {
			if (path.contains(filename)) result = path;
		}

		return result;
	}

}
