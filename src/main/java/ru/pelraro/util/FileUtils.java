/*
 * Gathers file-system helpers: recursive delete, stream and file copying, moves that fall back to
 * copy-and-delete, unique name generation, media folder lookup by MIME type, and media duration
 * probing. The move methods rethrow IOException unchecked through sneakyThrow, so callers see it
 * without a throws clause. When external storage is not mounted, or a media folder cannot be
 * created, paths fall back to the app's private files directory.
 */
package ru.pelraro.util;

import android.annotation.TargetApi;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Environment;
import android.system.Os;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Comparator;

import ru.pelraro.data.access.DatabaseGuard;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.util.mime.MimeTypeChecks;

public final class FileUtils
{

	public static void deleteRecursively(File fileOrDirectory)
	{
		// Children are deleted first because a directory that still holds files cannot be deleted;
		// delete results are ignored.
		if (fileOrDirectory.isDirectory())
		{
			File[] files = fileOrDirectory.listFiles();
			// listFiles gives null on an I/O error, and that directory's contents are then
			// skipped.
			if (files != null)
			{
				for (File child : files)
				{
					deleteRecursively(child);
				}
			}
		}

		fileOrDirectory.delete();
	}

	public static int readFileBytes(File file, byte[] buffer, int length) throws IOException
	{
		InputStream inputStream = new FileInputStream(file);
		try
		{
			// A single read: it may return fewer than length bytes, or -1 for an empty file.
			return inputStream.read(buffer, 0, length);
		}
		finally
		{
			inputStream.close();
		}
	}

	/**
	 * image gives Pictures, video gives Movies, "audio/" gives Music, and anything else, including
	 * an empty type, gives Downloads. subDir is concatenated with no separator added.
	 */
	private static File resolveMediaDirectory(final String mimeType, final File rootDirectory, final String subDir)
	{
		String mediaType = Environment.DIRECTORY_DOWNLOADS;

		if (!TextUtils.isEmpty(mimeType))
		{
			if (MimeTypeChecks.isImage(mimeType))
			{
				mediaType = Environment.DIRECTORY_PICTURES;
			}
			else if (MimeTypeChecks.isVideo(mimeType))
			{
				mediaType = Environment.DIRECTORY_MOVIES;
			}
			else if (mimeType.startsWith("audio/"))
			{
				mediaType = Environment.DIRECTORY_MUSIC;
			}
		}

		File file = new File(rootDirectory, mediaType + '/' + AppUtils.getPicturesFolderName() + subDir);
		// If the folder is missing and cannot be created, the private files directory is returned
		// instead, so the result is never null.
		if (!file.exists())
			if (!file.mkdirs())
				file = App.getInstance().getFilesDir();
		return file;
	}

	private static void fallbackRename(File src, File dst, Exception exception) throws IOException
	{
		// Copies first and deletes the source only after a successful copy; the delete result is
		// ignored. A failed copy raises an IOException carrying the given cause, which may be
		// null.
		if (copyFile(src, dst))
		{
			src.delete();
		}
		else
		{
			throw new IOException("Error on file rename", exception);
		}

	}

	/** The app's private files directory. */
	public static File getAppDir()
	{
		return App.getInstance().getFilesDir();
	}

	public static File getStorageDirectory()
	{
		// The external storage root when it is mounted, otherwise the private files directory.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED) ?
				Environment.getExternalStorageDirectory() :
				App.getInstance().getFilesDir();
	}

	public static File getNoBackupDirectory()
	{
		DatabaseGuard.checkAccess();

		final File noBackupFilesDir = getNoBackupFilesDir();
		if (!noBackupFilesDir.exists())
		{
			// The mkdirs result is ignored, so the returned directory may still not exist.
			noBackupFilesDir.mkdirs();

		}
		return getNoBackupFilesDir();
	}

	public static File resolveMediaFile(final String cachedFileName, String subDir)
	{
		// The first argument is passed on as the MIME type.
		return resolveMediaDirectory(cachedFileName, getStorageDirectory(), subDir);
	}

	/**
	 * Tries renameTo, then checks that the source exists. On Lollipop and later it tries
	 * Os.rename, and copy-then-delete is the last resort.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static void moveFile(File src, File dst)
	{
		try
		{
			if (src.renameTo(dst))
			{
				return;
			}

			if (!src.exists())
			{
				throw new IOException("Unable to rename. File does not exists: " + src.getAbsolutePath());
			}

			if (!DeviceUtils.isLollipopOrLater())
			{
				fallbackRename(src, dst, null);
				return;
			}

			try
			{
				Os.rename(src.getAbsolutePath(), dst.getAbsolutePath());
			}
			catch (Exception exception)
			{
				fallbackRename(src, dst, exception);
			}
		}
		catch (IOException e)
		{
			// sneakyThrow itself throws; the throw here only satisfies the compiler.
			throw sneakyThrow(e);
		}

	}

	private static File getNoBackupFilesDir()
	{
		final File filesDir;
		if (DeviceUtils.isLollipopOrLater())
		{
			filesDir = App.getInstance().getNoBackupFilesDir();
		}
		else
		{
			filesDir = App.getInstance().getFilesDir();
		}
		// A "no-backup" subfolder, inside the platform no-backup directory on Lollipop and later,
		// or inside the files directory before that.
		return new File(filesDir, "no-backup");
	}

	/**
	 * Neither stream is closed or flushed here; that is left to the caller.
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException
	{
		in = new BufferedInputStream(in);
		final byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) > 0)
		{
			out.write(buf, 0, len);
		}
	}

	public static boolean copyFile(File src, File dst)
	{
		FileInputStream srcStream = null;
		FileOutputStream dstStream = null;
		try
		{
			srcStream = new FileInputStream(src);
			dstStream = new FileOutputStream(dst);
			int bytesRead;
			// The buffer is the smaller of 32 KiB and the file length. An empty file gets a
			// 0-length buffer, read returns 0, and the loop ends at once, giving an empty copy and
			// true.
			final int length = (int) (Math.min(32768L, src.length()));
			byte[] buffer = new byte[length];
			while ((bytesRead = srcStream.read(buffer)) > 0)
				dstStream.write(buffer, 0, bytesRead);
		} catch (IOException ex)
		{
			Logger.log(ex.getMessage());
			return false;
		} finally
		{
			if (dstStream != null)
			{
				try
				{
					// Forces written bytes to storage before closing; a sync failure is only
					// logged and does not change the result.
					dstStream.getFD().sync();
				} catch (IOException e)
				{
					Logger.log(e.getMessage());
				}
			}
			AppUtils.closeQuietly(srcStream);
			AppUtils.closeQuietly(dstStream);
		}

		return true;
	}

	public static void moveFileOrCopy(File src, File dst)
	{
		try
		{
			// On a failed rename the file is copied and the source deleted. If the source cannot
			// be deleted, the copy is removed so only one file remains, and the exception names
			// the source, or the destination if that delete also fails.
			if (!src.renameTo(dst))
			{
				// Opened before the try, so when creating the output stream fails, the finally
				// still closes this stream.
				final FileInputStream in = new FileInputStream(src);
				FileOutputStream out = null;
				try
				{
					out = new FileOutputStream(dst);
					copyStream(in, out);
				} finally
				{
					AppUtils.closeQuietly(in);
					AppUtils.closeQuietly(out);
				}
				if (!src.delete())
				{
					if (!dst.delete())
					{
						throw new IOException("Unable to delete " + dst);
					}
					throw new IOException("Unable to delete " + src);
				}
			}
		}
		catch (IOException e)
		{
			throw sneakyThrow(e);
		}
	}

	/**
	 * A free path is returned unchanged. Otherwise " (n)" is added before the extension, with n
	 * counting up from 1: an existing "/a/b.txt" tries "/a/b (1).txt", then "/a/b (2).txt". The
	 * loop has no upper bound.
	 */
	public static File uniqueFile(final String path)
	{
		final File file = new File(path);
		if (!file.exists())
		{
			return file;
		}

		final int pointPos = path.lastIndexOf('.');
		final String name;
		final String ext;
		final String stringFormat;

		// A dot before the last separator belongs to a folder name, not to an extension.
		if (pointPos > path.lastIndexOf(File.separatorChar))
		{
			name = path.substring(0, pointPos);
			ext = path.substring(pointPos + 1);
			stringFormat = "%s (%d).%s";
		}
		else
		{
			name = path;
			ext = "";
			stringFormat = "%s (%d)";
		}

		int currentNumber = 1;
		while (true)
		{
			final File candidate = new File(String.format(stringFormat, name, currentNumber, ext));
			if (!candidate.exists())
			{
				return candidate;
			}
			++currentNumber;
		}
	}

	/**
	 * Returns the duration metadata value in milliseconds. Missing metadata gives 0, and any
	 * failure is reported and also gives 0.
	 */
	public static long getMediaDuration(String path)
	{
		final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		FileInputStream inputStream = null;
		try
		{
			inputStream = new FileInputStream(path);
			retriever.setDataSource(inputStream.getFD());
			final String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return TextUtils.isEmpty(time) ? 0 : Long.valueOf(time);
		} catch (Exception e)
		{
			DebugUtils.reportException(new IllegalStateException("Can't get file duration path: " + path, e));
			return 0;
		} finally
		{
			// The retriever is released and the stream closed whatever happened above.
			try { retriever.release(); } catch (IOException ignored) { }
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				} catch (IOException ignored)
				{
				}
			}
		}
	}

	/**
	 * Returns the chosen media folder joined with fileName, or null if no folder could be found or
	 * created.
	 */
	public static String buildFilePath(String mimeType, String picturesFolder, String fileName)
	{
		File externalFilesDir = resolveMediaFile(mimeType, picturesFolder);

		if (externalFilesDir == null)
		{
			externalFilesDir = resolveMediaDirectory(mimeType, Environment.getDataDirectory(), picturesFolder);
		}

		if (externalFilesDir != null && (externalFilesDir.exists() || externalFilesDir.mkdirs()))
		{
			return String.format("%s/%s", externalFilesDir.getAbsolutePath(), fileName);
		}

		return null;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T
	{
		throw (T) throwable;
	}

	/**
	 * A raw comparator that orders files oldest first by lastModified, with equal times comparing
	 * as 0. Arguments that are not File objects throw ClassCastException.
	 */
	public static final class LastModifiedComparator implements Comparator
	{
		@Override
		public int compare(Object o1, Object o2)
		{
			File file1 = (File) o1;
			File file2 = (File) o2;
			long lastModified1 = file1.lastModified();
			long lastModified2 = file2.lastModified();
			return lastModified1 >= lastModified2 ?
					(lastModified1 == lastModified2 ? 0 : 1) :
					-1;
		}
	}

}
