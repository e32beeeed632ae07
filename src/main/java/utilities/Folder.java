package utilities;

import java.io.File;
import java.util.Arrays;

/**
 * Lists the entries of an input folder; the callers keep the image files.
 */
public class Folder
{
	/**
	 * Never null: an unreadable folder gives an empty list. Sorted by name, so that runs repeat.
	 */
	public static File[] getFilesList(File folder)
	{
		File[] list = folder.listFiles();
		if (list == null) return new File[0];
		// Files sort by path with the platform's rule; on Windows case is ignored.
		Arrays.sort(list);
		return list;
	}
}
