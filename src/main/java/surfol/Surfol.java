package surfol;

import gui.StatusBar;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.gui.GenericDialog;
import ij.gui.Wand;
import ij.plugin.filter.Analyzer;
import ij.process.ImageProcessor;

import java.io.File;
import java.util.Arrays;

import utilities.Axis2;
import utilities.Folder;
import utilities.InfoImage;
import utilities.Morpho;
import utilities.Path;
import utilities.Saverx;

import dordaza.FAids;
import dordaza.FMeasures;

/**
 * Leaves analysis: the leaves of a scan, darker than its white background, are thresholded,
 * cleaned and measured (area, length and width along their fitted ellipse), in centimetres.
 * Opening 1 analyses the image, 2 every image of its folder, 3 every slice of its stack.
 */
public class Surfol
{
	/**
	 * Static, so the output settings are shared by every module and come back as the next dialog's
	 * defaults.
	 */
	protected static String outputimagespath, outputresultspath, imagesformat, resultsformat;
	/** scan resolution in dots per inch, used when the image carries no calibration */
	protected String resolution;
	/** smallest leaf kept, in pixels */
	protected double minsize;
	/** factor on the pixel size, 1.0 = none */
	protected double factor;
	/** one results file for a folder or a stack */
	protected boolean merged;
	/**
	 * Stays null unless a module sets it.
	 */
	protected FAids aids = null;
	/** FMeasures' default measures, or those of ImageJ's Set Measurements */
	protected boolean defaultmeasures = true;
	/** each step's image shown on screen */
	protected boolean display = false;

	private static final String[] EXTENSIONS = {"bmp", "jpg", "jpeg", "gif", "tif", "tiff", "png"};

	public Surfol(String resolution, double minsize, double factor, String imagespath,
			String resultspath, boolean merged, String imagesformat, String resultsformat)
	{
		this.resolution = resolution;
		this.minsize = minsize;
		this.factor = factor;
		this.merged = merged;
		Surfol.outputimagespath = imagespath;
		Surfol.outputresultspath = resultspath;
		Surfol.imagesformat = imagesformat;
		Surfol.resultsformat = resultsformat;
	}

	protected String getTitle()
	{
		return "Surfol - settings";
	}

	/** Fields a module adds after the common ones. */
	protected void addFields(GenericDialog gd)
	{
	}

	/** Reads the added fields; false stops the run. */
	protected boolean readFields(GenericDialog gd)
	{
		return true;
	}

	/**
	 * The getNext calls follow the order in which the fields were added.
	 */
	public boolean showDialog()
	{
		GenericDialog gd = new GenericDialog(getTitle());
		gd.addStringField("Resolution (dpi) : ", resolution, 6);
		gd.addNumericField("Minimal leaf size (px) : ", minsize, 0);
		gd.addNumericField("Factor on the pixel size : ", factor, 4);
		gd.addCheckbox("Merge the results of a folder or a stack", merged);
		gd.addStringField("output images  - path ", outputimagespath, 20);
		gd.addStringField("output results - path ", outputresultspath, 20);
		String[] names = {"bmp", "gif", "jpeg", "png", "tif"};
		gd.addChoice("output - images format ", names, imagesformat);
		String[] rnames = {"csv", "txt"};
		gd.addChoice("         results format ", rnames, resultsformat);
		// Module fields come after the common ones, so readFields reads them after the common
		// getNext calls.
		addFields(gd);
		gd.showDialog();
		if (gd.wasCanceled())
			return false;
		resolution = gd.getNextString();
		minsize = gd.getNextNumber();
		factor = gd.getNextNumber();
		merged = gd.getNextBoolean();
		outputimagespath = gd.getNextString();
		outputresultspath = gd.getNextString();
		imagesformat = gd.getNextChoice();
		resultsformat = gd.getNextChoice();
		// A module can still stop the run after the dialog is accepted.
		return readFields(gd);
	}

	/**
	 * Returns 1 once the analysis has run, 0 for no image, a cancelled dialog or an unknown
	 * opening.
	 */
	public int make(String arg, ImagePlus imp, int opening)
	{
		if (imp == null)
			return 0;
		if (!showDialog())
		{
			System.out.println(getTitle() + " - aborted by the user ");
			return 0;
		}
		if (opening < 1 || opening > 3)
			return 0;
		analyse(imp, opening);
		return 1;
	}

	private void analyse(ImagePlus imp, int opening)
	{
		String separator = String.valueOf(File.separatorChar);
		Saverx.resetLog();
		Saverx.saveInLog(getTitle());
		Saverx.saveInLog("   resolution (dpi) : " + resolution);
		Saverx.saveInLog("   minimal leaf size (px) : " + minsize);
		Saverx.saveInLog("   factor on the pixel size : " + factor);
		Saverx.saveInLog("   merged results : " + merged);
		Saverx.saveInLog("   output images | path : " + outputimagespath + " - format : " + imagesformat);
		Saverx.saveInLog("   output results | path : " + outputresultspath + " - format : " + resultsformat);
		Saverx.saveInLog("_________________________________________________________________");
		String pathimg = outputimagespath + separator;
		String pathres = outputresultspath + separator;

		if (opening == 1)
		{
			String root = Path.getRootName(imp.getTitle());
			String resultsfile = pathres + root + "." + resultsformat;
			// One image: results file without an image column.
			new FMeasures().initResultsFile(resultsfile, false, defaultmeasures);
			analyseImage(imp, root, pathimg, resultsfile, null);
		}
		else if (opening == 2)
		{
			String folder = imp.getOriginalFileInfo().directory;
			String shortfolder = Path.getShortName(folder);
			Saverx.addFolder(outputimagespath, shortfolder);
			pathimg = pathimg + shortfolder + separator;
			// Merged: one file named after the folder, with an image column; otherwise a results
			// subfolder named after the folder, one file per image.
			if (merged)
				new FMeasures().initResultsFile(pathres + shortfolder + "." + resultsformat, true, defaultmeasures);
			else
			{
				Saverx.addFolder(outputresultspath, shortfolder);
				pathres = pathres + shortfolder + separator;
			}
			File[] list = Folder.getFilesList(new File(folder));
			for (int i = 0; i < list.length; i++)
			{
				String extension = Path.getExtension(list[i].getName()).toLowerCase();
				// Only listed extensions, in any case; the progress counts every entry.
				if (list[i].isFile() && Arrays.asList(EXTENSIONS).contains(extension))
				{
					ImagePlus mimp = IJ.openImage(list[i].getPath());
					String root = Path.getRootName(list[i].getName());
					if (mimp == null)
						Saverx.saveInLog("warning : treatment of file " + list[i] + " aborted - not an image");
					else if (merged)
						analyseImage(mimp, root, pathimg, pathres + shortfolder + "." + resultsformat, root);
					else
					{
						String resultsfile = pathres + root + "." + resultsformat;
						new FMeasures().initResultsFile(resultsfile, false, defaultmeasures);
						analyseImage(mimp, root, pathimg, resultsfile, null);
					}
				}
				StatusBar.showProgress((double) (i + 1) / list.length);
			}
			StatusBar.showProgress(0d);
		}
		else
		{
			ImageStack stack = imp.getStack();
			String stackname = Path.getRootName(imp.getTitle());
			String mergedfile = pathres + stackname + "." + resultsformat;
			if (merged)
				new FMeasures().initResultsFile(mergedfile, true, defaultmeasures);
			for (int i = 1; i <= stack.getSize(); i++)
			{
				String root = stackname + "_" + i;
				// The slice processor is wrapped, not copied; the stack's calibration is passed so
				// getPixelSize sees it.
				ImagePlus slice = new ImagePlus(root, stack.getProcessor(i));
				slice.setCalibration(imp.getCalibration());
				if (merged)
					analyseImage(slice, root, pathimg, mergedfile, root);
				else
				{
					// Not merged: one results file per slice, named after the stack and the slice
					// number.
					new FMeasures().initResultsFile(pathres + root + "." + resultsformat, false, defaultmeasures);
					analyseImage(slice, root, pathimg, pathres + root + "." + resultsformat, null);
				}
				StatusBar.showProgress((double) i / stack.getSize());
			}
			StatusBar.showProgress(0d);
		}
		StatusBar.showStatus("");
	}

	/**
	 * The pixel size in centimetres: from the calibration of the image (in inches) when it has
	 * one, else from the resolution, times the factor.
	 */
	private double getPixelSize(ImagePlus im)
	{
		double size;
		// The calibration wins; the resolution is parsed only without one, and text that is not a
		// number throws NumberFormatException. 300 dpi gives 2.54 / 300 = 0.00847 cm.
		if (InfoImage.isCalibrated(im))
			size = InfoImage.getPixelWidthInCentimeters(im);
		else
			size = 2.54 / Double.parseDouble(resolution.trim());
		return size * factor;
	}

	/**
	 * The leaves, darker than the background, at 255 on 0, holes filled and small components
	 * erased.
	 */
	protected ImagePlus makeMask(ImagePlus im, String root)
	{
		StatusBar.showStatus("binarize image");
		// A copy, so the image measured later keeps its grey levels.
		ImageProcessor ip = im.getProcessor().duplicate().convertToByte(true);
		if (display)
			new ImagePlus(root + "_grey", ip.duplicate()).show();
		// threshold sets levels up to the automatic threshold to 0 and the rest to 255; inverting
		// puts the darker leaves at 255.
		ip.threshold(ip.getAutoThreshold());
		ip.invert();
		if (display)
			new ImagePlus(root + "_binary", ip.duplicate()).show();
		StatusBar.showStatus("clean image");
		ImagePlus mask = new ImagePlus(root + "_leaves", ip);
		// The size bounds run from minsize to the whole image area.
		new Morpho(mask, (int) minsize, ip.getWidth() * ip.getHeight()).cleanUp();
		// A threshold on 255 alone selects the leaves for the measures.
		ip.setThreshold(255, 255, ImageProcessor.NO_LUT_UPDATE);
		if (display)
			mask.show();
		return mask;
	}

	private void analyseImage(ImagePlus im, String root, String pathimg, String resultsfile, String currentname)
	{
		Saverx.saveInLog("image " + root);
		ImagePlus mask = makeMask(im, root);
		// Per image, since each image of a folder can carry its own calibration.
		double scale = getPixelSize(im);
		Saverx.saveInLog("   pixel size (cm) : " + scale);

		StatusBar.showStatus("leaves measures");
		FMeasures measures = new FMeasures(resultsfile, currentname, aids);
		measures.setDefaultMeasures(defaultmeasures);
		measures.setScalefactor(scale);
		// the grey levels are measured on the image, within the leaves of the mask
		Analyzer.setRedirectImage(new ImagePlus(root, im.getProcessor().convertToByte(true)));
		measures.make(mask);
		// Reset, so later ImageJ measurements are taken on their own image.
		Analyzer.setRedirectImage(null);
		// Each particle left out as an aid is logged by its bounding box.
		for (int t = 0; t < measures.getTrashedNumber(); t++)
			Saverx.saveInLog("   aid left out : x " + measures.getTrashedXmin(t) + " - " + measures.getTrashedXmax(t)
					+ ", y " + measures.getTrashedYmin(t) + " - " + measures.getTrashedYmax(t));

		// length along and width across the axis of the fitted ellipse, written with the default
		// measures
		ImageProcessor ip = mask.getProcessor();
		// Only with default measures; otherwise the loop does not run.
		for (int i = 0; defaultmeasures && i < measures.getItemsNumber(); i++)
		{
			int x = measures.getXmin(i);
			int y = measures.getYmin(i);
			while (ip.get(x, y) != 255 && x < measures.getXmax(i)) x++;
			Wand wand = new Wand(ip);
			// Traces the outline of the 255 region holding (x, y).
			wand.autoOutline(x, y, 255.0, 255.0);
			double angle = Math.toRadians(measures.getAngle(i));
			Axis2 along = new Axis2();
			Axis2 across = new Axis2();
			// Minus sine because image y grows downward; across is along turned by a right angle.
			along.setVector(Math.cos(angle), -Math.sin(angle));
			across.setVector(Math.sin(angle), Math.cos(angle));
			// Starting at the extreme values lets the first outline point set every bound.
			double[] extent = {Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE};
			for (int p = 0; p < wand.npoints; p++)
			{
				double a = along.getSimpleProjectionOf(wand.xpoints[p], wand.ypoints[p]);
				double c = across.getSimpleProjectionOf(wand.xpoints[p], wand.ypoints[p]);
				extent[0] = Math.min(extent[0], a);
				extent[1] = Math.max(extent[1], a);
				extent[2] = Math.min(extent[2], c);
				extent[3] = Math.max(extent[3], c);
			}
			// Range of the projections times the pixel size: 12 to 212 px at 0.01 cm gives 2.0 cm.
			measures.setAdjustedMajor(i, (float) (scale * (extent[1] - extent[0])));
			measures.setAdjustedMinor(i, (float) (scale * (extent[3] - extent[2])));
		}
		// Saved only after the adjusted lengths and widths are set.
		measures.save();
		Saverx.saveInLog("   " + measures.getItemsNumber() + " leaves");
		Saverx.save(mask, pathimg + root + "_leaves", imagesformat);
		Saverx.saveInLog("   done...");
	}
}
