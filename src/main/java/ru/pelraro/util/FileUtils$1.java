package ru.pelraro.util;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files oldest-first by modification time. Equal times compare as 0.
 */
public final class FileUtils$1 implements Comparator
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
