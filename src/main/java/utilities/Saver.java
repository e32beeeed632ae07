/*
 * Writes ImageJ images to disk with a chosen extension and keeps a plain-text log, toaster_log in
 * the working directory (user.dir). resetLog truncates the log, and each save or folder creation
 * appends a line to it. The file is opened and closed for each message, and write errors go to
 * standard error instead of being thrown.
 */
package utilities;

import ij.IJ;
import ij.ImagePlus;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Saver 
{

	/**
	 * Creates folder inside dirpath only when dirpath is an existing directory and folder does not
	 * exist yet; otherwise nothing is created or logged.
	 */
	public void addFolder(String dirpath, String folder)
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

	public void save (ImagePlus imp, String path, String format)
	{
		// The format gets a leading dot, which is also the form passed to IJ.saveAs; the logged
		// name is path plus that dotted format.
		String form = "." + format;
		String fname = path + form;
		saveInLog("   >>> " + fname);
		IJ.saveAs(imp, form, path);
	}

	/**
	 * IJ.save picks the file type from the extension added to path.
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
	 * Opens the log without append, so earlier content is discarded and the file restarts with a
	 * header line and a blank line.
	 */
	public static void resetLog()
	{
		System.out.println("saver:resetLog - ");
		try
		{
			System.out.println("saver:resetLog - 01");
			String separator = String.valueOf( File.separatorChar );
			String defaultDirectory = System.getProperty("user.dir");
			String filename = defaultDirectory + separator + "toaster_log" ;
			BufferedWriter out = new BufferedWriter(new FileWriter(filename));
			out.write("# log file");
			out.newLine();
			out.newLine();
			out.close();
			System.out.println("saver:resetLog - 02");
		}
		catch (IOException e)
		{
			System.out.println("saver:resetLog - 03");
			System.err.println("Saver/saveLog : not done");
		}
	}

	/**
	 * Appends one line per call to the same file that resetLog truncates.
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
