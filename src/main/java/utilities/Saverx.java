/*
 * Saves images and logs like Saver, to the same toaster_log file in user.dir. Here addFolder and
 * save are static and need no instance, while the saveAs methods still do. resetLog writes no
 * progress messages to standard output.
 */
package utilities;

import ij.IJ;
import ij.ImagePlus;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Saverx 
{

	/**
	 * Acts only when dirpath is an existing directory and folder is not there yet; each creation
	 * is logged.
	 */
	public static void addFolder(String dirpath, String folder)
	{
		File dir = new File(dirpath);
		if (dir.exists() && dir.isDirectory())
		{
			String separator = String.valueOf(File.separatorChar);
			String subdirpath = dirpath + separator + folder;
			File subdir = new File(subdirpath);
			if (!subdir.exists())
			{
				subdir.mkdir();
				saveInLog("create folder " + subdir);
			}
		}
	}

	public static void save (ImagePlus imp, String path, String format)
	{
		// Logs path plus the dotted format, then passes that dotted format to IJ.saveAs.
		String form = "." + format;
		String fname = path + form;
		saveInLog("   >>> " + fname);
		IJ.saveAs(imp, form, path);
	}

	/**
	 * The file type follows the extension added to path by IJ.save.
	 */
	public void saveAsBmp(ImagePlus imp, String path)
	{
		String fname = path + ".bmp";
		saveInLog("save file " + fname);
		IJ.save(imp, fname);
	}

	public void saveAsGif(ImagePlus imp, String path)
	{
		String fname = path + ".gif";
		saveInLog("save file " + fname);
		IJ.save(imp, fname);
	}

	public void saveAsJpg(ImagePlus imp, String path)
	{
		String fname = path + ".jpg";
		saveInLog("save file " + fname);
		IJ.save(imp, fname);
	}

	public void saveAsPng(ImagePlus imp, String path)
	{
		String fname = path + ".png";
		saveInLog("save file " + fname);
		IJ.save(imp, fname);
	}

	public void saveAsTiff(ImagePlus imp, String path)
	{
		String fname = path + ".tiff";
		saveInLog("save file " + fname);
		IJ.save(imp, fname);
	}
	
	/**
	 * Truncates toaster_log and writes a header line and a blank line; an IOException is only
	 * reported on standard error.
	 */
	public static void resetLog()
	{
		try
		{
			String separator = String.valueOf( File.separatorChar );
			String defaultDirectory = System.getProperty("user.dir");
			String filename = defaultDirectory + separator + "toaster_log" ;
			BufferedWriter out = new BufferedWriter(new FileWriter(filename));
			out.write("# log file");
			out.newLine();
			out.newLine();
			out.close();
		}
		catch (IOException e)
		{
			System.err.println("Saver/saveLog : not done");
		}
	}

	/**
	 * Opens the log in append mode and closes it after each message.
	 */
	public static void saveInLog(String _mess)
	{
		try
		{
			String separator = String.valueOf( File.separatorChar );
			String defaultDirectory = System.getProperty("user.dir");
			String filename = defaultDirectory + separator + "toaster_log" ;
			BufferedWriter out = new BufferedWriter(new FileWriter(filename, true));
			out.write(_mess);
			out.newLine();
			out.close();
		}
		catch (IOException e)
		{
			System.err.println("Saver/saveLog : not done");
		}
	}
}
