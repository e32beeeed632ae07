/*
 * Helpers for filesystem paths built with the platform separator. They join a directory and a file
 * name, split a name into its last component, extension or root, and turn a stored path that
 * starts with ./, ../ or ../../ into one based on the working directory (user.dir) or its parent
 * or grandparent. The static methods work on any string, and only getAbsolutePath uses the stored
 * path.
 */
package utilities;

import java.io.File;

public class Path
{
	private String path;

	public Path(String _str)
	{
		path = _str;
	}

	public static String getAbsoluteFilename(String _directory, String _filename)
	{
		String separator = String.valueOf( File.separatorChar );
		String absolutename = _directory;
		absolutename = absolutename.concat(separator);
		absolutename = absolutename.concat(_filename);
		return absolutename;
	}

	/**
	 * Any other form of the stored path is returned unchanged.
	 */
	public String getAbsolutePath()
	{
		String separator = String.valueOf( File.separatorChar );
		String point    = ".";
		String points    = "..";
		String current    = point.concat(separator);
		String father    = points.concat(separator);
		String greatfather = father.concat(points).concat(separator);
		// The ../../ test must come first, because such a path also starts with ../. Each branch
		// keeps the separator that ends the prefix; for example, ../../data/x with user.dir
		// /home/u/p/r gives /home/u plus /data/x.
		if (path.startsWith(greatfather,0))
		{
			String apath = System.getProperty("user.dir");
			File cd = new File(apath);
			apath = cd.getParentFile().getParentFile().getAbsolutePath();
			// Only the prefix is replaced, and the stored path is kept.
			apath = apath.concat(path.substring(greatfather.length() - 1));
			return apath;
		}
		else if (path.startsWith(father,0))
		{
			String apath = System.getProperty("user.dir");
			File adir = new File(apath);
			apath = adir.getParentFile().getAbsolutePath();
			apath = apath.concat(path.substring(father.length() - 1));
			return apath;
		}
		else if (path.startsWith(current,0))
		{
			String apath = System.getProperty("user.dir");
			apath = apath.concat(path.substring(current.length() - 1));
			return apath;
		}
		else
		{
			return path;
		}
	}

	/**
	 * Skips trailing separators, then scans back to the previous separator, so /a/b/ gives b and a
	 * name with no separator is returned whole.
	 */
	public static String getShortName(String _filename)
	{
		String separator = String.valueOf( File.separatorChar );
		int ll = _filename.length();
		int l1,l2;
		for (l2=(ll-1) ; ((l2>0) && (separator.equals(Character.toString(_filename.charAt(l2))))) ; l2--);
		for (l1=l2 ; ((l1>=0) && (!separator.equals(Character.toString(_filename.charAt(l1))))) ; l1--);
		String shortname = _filename.substring(l1+1, l2+1);
		return shortname;
	}

	/**
	 * A name with no dot has no extension.
	 */
	public static String getExtension(String _filename)
	{
		String separator = String.valueOf( File.separatorChar );
		int ll = _filename.length();
		int l1,l2;
		// l2 ends on the last character that is not a trailing separator, and l1 then finds the
		// last dot at or before it; for example, a/b.tar.gz gives gz.
		for (l2=(ll-1) ; ((l2>0) && (separator.equals(Character.toString(_filename.charAt(l2))))) ; l2--);
		String point = ".";
		for (l1=l2 ; ((l1>=0) && (!point.equals(Character.toString(_filename.charAt(l1))))) ; l1--);
		if (l1 < 0) return "";
		String extension = _filename.substring(l1+1, l2+1);
		return extension;
	}

	public static String getRootName(String _filename)
	{
		String point = ".";
		String separator = String.valueOf( File.separatorChar );
		int ll = _filename.length();
		int l1,l2;
		// l2 ends on the last dot, or at 0 when there is none, a case the next line catches by
		// returning the name unchanged.
		for (l2=(ll-1) ; ((l2>0) && (!point.equals(Character.toString(_filename.charAt(l2))))) ; l2--);
		if (_filename.indexOf(point) < 0) return _filename;
		for (l1=l2 ; ((l1>=0) && (!separator.equals(Character.toString(_filename.charAt(l1))))) ; l1--);
		// The slice starts after the separator, so "/a/b.txt" gives "b".
		String root = _filename.substring(l1+1, l2);
		return root;
	}
}
