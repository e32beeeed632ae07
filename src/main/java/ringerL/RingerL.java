/*
 * Measures tree rings along one straight line selection. The line's grey profile is split in two
 * classes, and each step from the dark class to the light one marks a boundary. Each pair of
 * consecutive boundaries is written as a ring with its width and latewood width, in millimetres
 * from the line's first point. make checks for a straight line on the image given to the
 * constructor, runs the dialog and passes the opening to analyse. analyse creates the results file
 * and calls analyseImage for the image, for each image file of its folder or for each slice,
 * always with the same line coordinates.
 */
package ringerL;

import gui.StatusBar;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.gui.GenericDialog;
import ij.gui.Line;
import ij.gui.Roi;
import ij.process.ImageProcessor;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import utilities.DoubleClustering;
import utilities.DoubleSet;
import utilities.Folder;
import utilities.InfoImage;
import utilities.Path;
import utilities.Saverx;

/**
 * Tree rings along a straight line drawn from the pith toward the bark: the grey profile of the
 * line is split in two classes, the dark one latewood, the light one earlywood; a ring boundary
 * is where the profile passes from latewood to earlywood, and a ring runs from one boundary to
 * the next. Opening 1 analyses the image, 2 every image of its folder, 3 every slice.
 */
public class RingerL
{
	/**
	 * The image whose selection gives the line: make checks the line on it, not on the image
	 * passed to make.
	 */
	private ImagePlus image;
	private static String outputimagespath, outputresultspath, imagesformat, resultsformat;
	/** pixel size in mm, when the image has no calibration */
	private static double pixelsize = 0.01;

	private static final String[] EXTENSIONS = {"bmp", "jpg", "jpeg", "gif", "tif", "tiff", "png"};

	public RingerL(ImagePlus imp, String imagespath, String resultspath, String imagesformat, String resultsformat)
	{
		image = imp;
		RingerL.outputimagespath = imagespath;
		RingerL.outputresultspath = resultspath;
		RingerL.imagesformat = imagesformat;
		RingerL.resultsformat = resultsformat;
	}

	/**
	 * The getNext calls follow the order in which the fields were added.
	 */
	public boolean showDialog(ImagePlus imp)
	{
		GenericDialog gd = new GenericDialog("RingerL - settings");
		// A calibrated image replaces the remembered pixel size before the dialog shows it.
		if (InfoImage.isCalibrated(imp))
			pixelsize = InfoImage.getPixelWidthInMillimeters(imp);
		gd.addNumericField("Pixel size (mm) : ", pixelsize, 5);
		gd.addStringField("output images  - path ", outputimagespath, 20);
		gd.addStringField("output results - path ", outputresultspath, 20);
		String[] names = {"bmp", "gif", "jpeg", "png", "tif"};
		gd.addChoice("output - images format ", names, imagesformat);
		String[] rnames = {"csv", "txt"};
		gd.addChoice("         results format ", rnames, resultsformat);
		gd.showDialog();
		if (gd.wasCanceled())
			return false;
		pixelsize = gd.getNextNumber();
		outputimagespath = gd.getNextString();
		outputresultspath = gd.getNextString();
		imagesformat = gd.getNextChoice();
		resultsformat = gd.getNextChoice();
		return true;
	}

	/**
	 * Returns 1 once the analysis has run, 0 for no image, no straight line on the image, a
	 * cancelled dialog or an unknown opening.
	 */
	public int make(String arg, ImagePlus imp, int opening)
	{
		if (imp == null || image == null)
			return 0;
		Roi roi = image.getRoi();
		// Only Roi.LINE, a straight line, is accepted; any other selection type is refused.
		if (roi == null || roi.getType() != Roi.LINE)
		{
			IJ.error("RingerL", "Straight line selection required");
			return 0;
		}
		if (!showDialog(imp))
		{
			System.out.println("RingerL - aborted by the user ");
			return 0;
		}
		if (opening < 1 || opening > 3)
			return 0;
		analyse(imp, (Line) roi, opening);
		return 1;
	}

	private void analyse(ImagePlus imp, Line line, int opening)
	{
		String separator = String.valueOf(File.separatorChar);
		Saverx.resetLog();
		Saverx.saveInLog("RingerL - used settings");
		Saverx.saveInLog("   pixel size (mm) : " + pixelsize);
		Saverx.saveInLog("   line : (" + line.x1d + ", " + line.y1d + ") - (" + line.x2d + ", " + line.y2d + ")");
		Saverx.saveInLog("   output images | path : " + outputimagespath + " - format : " + imagesformat);
		Saverx.saveInLog("   output results | path : " + outputresultspath + " - format : " + resultsformat);
		Saverx.saveInLog("_________________________________________________________________");
		String pathimg = outputimagespath + separator;
		String pathres = outputresultspath + separator;

		if (opening == 1)
		{
			String root = Path.getRootName(imp.getTitle());
			String resultsfile = pathres + root + "." + resultsformat;
			// Opening 1 writes its own file named after the image, without an Image column.
			initResultsFile(resultsfile, false);
			analyseImage(imp.getProcessor(), line, root, pathimg, resultsfile, null);
		}
		else if (opening == 2)
		{
			String folder = imp.getOriginalFileInfo().directory;
			String shortfolder = Path.getShortName(folder);
			Saverx.addFolder(outputimagespath, shortfolder);
			// Images go to a subfolder named after the folder. All the folder's results share one
			// file, named after the folder and placed in the results path, with an Image column.
			pathimg = pathimg + shortfolder + separator;
			String resultsfile = pathres + shortfolder + "." + resultsformat;
			initResultsFile(resultsfile, true);
			File[] list = Folder.getFilesList(new File(folder));
			for (int i = 0; i < list.length; i++)
			{
				String extension = Path.getExtension(list[i].getName()).toLowerCase();
				if (list[i].isFile() && Arrays.asList(EXTENSIONS).contains(extension))
				{
					ImagePlus mimp = IJ.openImage(list[i].getPath());
					String root = Path.getRootName(list[i].getName());
					if (mimp == null)
						Saverx.saveInLog("warning : treatment of file " + list[i] + " aborted - not an image");
					else
						analyseImage(mimp.getProcessor(), line, root, pathimg, resultsfile, root);
				}
				StatusBar.showProgress((double) (i + 1) / list.length);
			}
			StatusBar.showProgress(0d);
		}
		else
		{
			ImageStack stack = imp.getStack();
			String stackname = Path.getRootName(imp.getTitle());
			String resultsfile = pathres + stackname + "." + resultsformat;
			// Slices share one file named after the stack, and each row names its slice as
			// stackname_i.
			initResultsFile(resultsfile, true);
			for (int i = 1; i <= stack.getSize(); i++)
			{
				analyseImage(stack.getProcessor(i), line, stackname + "_" + i, pathimg, resultsfile, stackname + "_" + i);
				StatusBar.showProgress((double) i / stack.getSize());
			}
			StatusBar.showProgress(0d);
		}
		StatusBar.showStatus("");
	}

	private void initResultsFile(String resultsfile, boolean merged)
	{
		try
		{
			// Creating the file truncates any earlier one; analyseImage then appends to it.
			BufferedWriter out = new BufferedWriter(new FileWriter(resultsfile));
			if (merged) out.write(" Image ;");
			out.write(" Ring ; start (mm) ; end (mm) ; width (mm) ; latewood width (mm) ;");
			out.newLine();
			out.close();
		}
		catch (IOException e)
		{
			System.err.println("RingerL/initResultsFile : not done");
		}
	}

	/**
	 * Rings of the grey profile along the line, appended to the results file, and the image with
	 * the line and a mark at each boundary.
	 */
	private void analyseImage(ImageProcessor ip, Line line, String root, String pathimg, String resultsfile, String currentname)
	{
		Saverx.saveInLog("image " + root);
		StatusBar.showStatus("profile");
		double[] profile = ip.convertToByte(true).getLine(line.x1d, line.y1d, line.x2d, line.y2d);
		// getLine samples both end points: n + 1 samples, one length / n apart
		double step = pixelsize * line.getRawLength() / (profile.length - 1);

		StatusBar.showStatus("latewood and earlywood");
		DoubleClustering clustering = new DoubleClustering(profile);
		clustering.make(2);
		// Every sample at or below the largest value of the lower, darker class counts as
		// latewood.
		List<Integer> latewood = DoubleSet.getIndexesOfValuesInferiorOrEqualTo(profile, clustering.getLowerCluster().getMaxValue());
		boolean[] late = new boolean[profile.length];
		for (int i : latewood) late[i] = true;

		int[] boundaries = new int[profile.length];
		int nboundaries = 0;
		// A boundary is the first light sample after a dark one: late flags T T F F T F give
		// boundaries at 2 and 5.
		for (int i = 1; i < profile.length; i++)
			if (late[i - 1] && !late[i]) boundaries[nboundaries++] = i;
		// n boundaries delimit n - 1 rings; with no boundary, max keeps the count at 0.
		Saverx.saveInLog("   " + Math.max(0, nboundaries - 1) + " rings");

		try
		{
			// The file is opened in append mode so each image adds its rows under the header
			// written by initResultsFile.
			BufferedWriter out = new BufferedWriter(new FileWriter(resultsfile, true));
			for (int r = 0; r + 1 < nboundaries; r++)
			{
				int nlate = 0;
				// A ring's latewood counts the late samples from its start boundary up to, but not
				// including, the next one. In the example above, ring 1 spans samples 2 to 4, is 3
				// samples wide and counts one late sample.
				for (int i = boundaries[r]; i < boundaries[r + 1]; i++)
					if (late[i]) nlate++;
				// currentname is null only for opening 1, matching that header's missing Image
				// column.
				if (currentname != null) out.write(currentname + " ; ");
				out.write((r + 1) + " ; " + step * boundaries[r] + " ; " + step * boundaries[r + 1] + " ; "
						+ step * (boundaries[r + 1] - boundaries[r]) + " ; " + step * nlate + " ;");
				out.newLine();
			}
			out.close();
		}
		catch (IOException e)
		{
			System.err.println("RingerL/saveResults : not done");
		}

		// Drawing on a copy leaves the analysed processor unchanged.
		ImageProcessor marked = ip.duplicate().convertToRGB();
		marked.setColor(Color.YELLOW);
		marked.drawLine((int) line.x1d, (int) line.y1d, (int) line.x2d, (int) line.y2d);
		// a mark across the line at each boundary
		double dx = (line.x2d - line.x1d) / line.getRawLength(), dy = (line.y2d - line.y1d) / line.getRawLength();
		marked.setColor(Color.RED);
		for (int b = 0; b < nboundaries; b++)
		{
			// The sample index times length / (n - 1) converts back to pixels along the line from
			// its first point.
			double x = line.x1d + dx * boundaries[b] * line.getRawLength() / (profile.length - 1);
			double y = line.y1d + dy * boundaries[b] * line.getRawLength() / (profile.length - 1);
			// (dy, -dx) is perpendicular to the line, so the mark runs 10 pixels to each side; on
			// a horizontal line it goes from (x, y - 10) to (x, y + 10).
			marked.drawLine((int) (x + 10 * dy), (int) (y - 10 * dx), (int) (x - 10 * dy), (int) (y + 10 * dx));
		}
		Saverx.save(new ImagePlus(root + "_rings", marked), pathimg + root + "_rings", imagesformat);
		Saverx.saveInLog("   done...");
	}
}
