/*
 * Finds the dark cell lumens of an image, counts them as cells and groups them into clusters whose
 * lumens lie within the wall gap of one another. For each image it writes one CSV table and one
 * painted image. make runs the settings dialog and hands the opening to analyse, which logs the
 * settings and calls analyseImage once for the image, for each image file of its folder, or for
 * each slice of its stack. analyseImage thresholds and cleans the image, measures the cells,
 * labels the joined clusters, sums each cell into its cluster and scales the sums by the pixel
 * size. The settings are static, so the values entered stay as dialog defaults for the next run.
 */
package coaler;

import gui.StatusBar;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.gui.GenericDialog;
import ij.measure.Measurements;
import ij.measure.ResultsTable;
import ij.plugin.filter.ParticleAnalyzer;
import ij.process.ByteProcessor;
import ij.process.ImageProcessor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

import belleTia.BinaryProcessorCalculator;

import utilities.Folder;
import utilities.MapDistance;
import utilities.Merger;
import utilities.Morpho;
import utilities.Path;
import utilities.Saverx;

/**
 * Cell clusters analysis: the cell lumens of a charcoal or wood cross-section, darker than the
 * walls, are thresholded and cleaned; cells whose gap is no wider than the wall gap belong to the
 * same cluster (a solitary cell, or cells in multiples). Opening 1 analyses the image, 2 every
 * image of its folder, 3 every slice of its stack.
 */
public class Coaler
{
	private static String outputimagespath;
	private static String outputresultspath;
	private static String outputformat;
	/**
	 * Unlike the other settings this one belongs to the instance, so each new Coaler starts from
	 * the value passed to its constructor.
	 */
	private boolean outputsaved;
	/**
	 * Minimal lumen size in pixels. It is cast to int for the clean-up and is also the smallest
	 * particle the cell measurement keeps.
	 */
	private static double minsize = 50;
	/**
	 * Wall gap in pixels. The join distance is (int)(wallgap + 1) / 2, so 3 and 4 both give 2.
	 */
	private static double wallgap = 3;
	/**
	 * Length of one pixel in the output unit: centres are multiplied by it and areas by its
	 * square.
	 */
	private static double scale_factor = 1.0;

	/**
	 * Lower-case extensions that opening 2 treats as images; each file's extension is lower-cased
	 * before the test.
	 */
	private static final String[] EXTENSIONS = {"bmp", "jpg", "jpeg", "gif", "tif", "tiff", "png"};

	public Coaler(String imagespath, String resultspath, boolean saved, String format)
	{
		outputimagespath = imagespath;
		outputresultspath = resultspath;
		outputsaved = saved;
		outputformat = format;
	}

	/**
	 * The getNext calls follow the order in which the fields were added.
	 */
	public boolean showDialog(ImagePlus imp)
	{
		GenericDialog gd = new GenericDialog("Coaler - settings");
		gd.addNumericField("Minimal cell size (px) : ", minsize, 0);
		gd.addNumericField("Wall gap (px) : ", wallgap, 0);
		gd.addNumericField("Pixel size : ", scale_factor, 5);
		gd.addStringField("output images  - path ", outputimagespath, 20);
		gd.addStringField("output results - path ", outputresultspath, 20);
		gd.addCheckbox("Save intermediary steps ?", outputsaved);
		String[] names = {"bmp", "gif", "jpeg", "png", "tif"};
		gd.addChoice("output - format ", names, outputformat);
		gd.showDialog();
		if (gd.wasCanceled())
			return false;
		minsize = gd.getNextNumber();
		wallgap = gd.getNextNumber();
		scale_factor = gd.getNextNumber();
		// A pixel size of zero or less falls back to 1.0.
		if (scale_factor <= 0)
			scale_factor = 1.0;
		outputimagespath = gd.getNextString();
		outputresultspath = gd.getNextString();
		outputsaved = gd.getNextBoolean();
		outputformat = gd.getNextChoice();
		return true;
	}

	/**
	 * Returns 1 once the analysis has run, 0 for no image, a cancelled dialog or an unknown
	 * opening.
	 */
	public int make(String arg, ImagePlus imp, int opening)
	{
		if (imp == null)
			return 0;
		if (!showDialog(imp))
		{
			System.out.println("Coaler - aborted by the user ");
			return 0;
		}
		// The dialog is shown before the opening is checked, so an unknown opening still asks for
		// settings and then returns 0.
		if (opening < 1 || opening > 3)
			return 0;
		analyse(imp, opening);
		return 1;
	}

	private void analyse(ImagePlus imp, int opening)
	{
		String separator = String.valueOf(File.separatorChar);
		Saverx.resetLog();
		Saverx.saveInLog("Coaler - used settings");
		Saverx.saveInLog("   minimal cell size (px) : " + minsize);
		Saverx.saveInLog("   wall gap (px) : " + wallgap);
		Saverx.saveInLog("   pixel size : " + scale_factor);
		Saverx.saveInLog("   output images | path : " + outputimagespath);
		Saverx.saveInLog("   output results | path : " + outputresultspath);
		Saverx.saveInLog("   output | saved ? " + outputsaved + " - format : " + outputformat);
		Saverx.saveInLog("_________________________________________________________________");
		String pathimg = outputimagespath + separator;
		String pathres = outputresultspath + separator;

		if (opening == 1)
			analyseImage(imp, Path.getRootName(imp.getTitle()), pathimg, pathres);
		else if (opening == 2)
		{
			// Opening 2 works on the folder the image was loaded from, and each output goes into a
			// subfolder named after that folder's short name under both output paths.
			String folder = imp.getOriginalFileInfo().directory;
			String shortfolder = Path.getShortName(folder);
			Saverx.addFolder(outputimagespath, shortfolder);
			Saverx.addFolder(outputresultspath, shortfolder);
			File[] list = Folder.getFilesList(new File(folder));
			for (int i = 0; i < list.length; i++)
			{
				String extension = Path.getExtension(list[i].getName()).toLowerCase();
				if (list[i].isFile() && Arrays.asList(EXTENSIONS).contains(extension))
				{
					ImagePlus mimp = IJ.openImage(list[i].getPath());
					if (mimp == null)
						Saverx.saveInLog("warning : treatment of file " + list[i] + " aborted - not an image");
					else
						analyseImage(mimp, Path.getRootName(list[i].getName()), pathimg + shortfolder + separator,
								pathres + shortfolder + separator);
				}
				// Progress counts every listed entry, skipped ones included, so it reaches 1 at
				// the last entry.
				StatusBar.showProgress((double) (i + 1) / list.length);
			}
			StatusBar.showProgress(0d);
		}
		else
		{
			ImageStack stack = imp.getStack();
			String stackname = Path.getRootName(imp.getTitle());
			// Slices are numbered from 1; each slice is wrapped as its own image and its outputs
			// are named stackname_i.
			for (int i = 1; i <= stack.getSize(); i++)
			{
				analyseImage(new ImagePlus(stackname + "_" + i, stack.getProcessor(i)), stackname + "_" + i, pathimg, pathres);
				StatusBar.showProgress((double) i / stack.getSize());
			}
			StatusBar.showProgress(0d);
		}
		StatusBar.showStatus("");
	}

	private void analyseImage(ImagePlus im, String root, String pathimg, String pathres)
	{
		Saverx.saveInLog("image " + root);
		StatusBar.showStatus("binarize image");
		// the lumens, darker than the walls, at 255 on 0
		ImageProcessor mask = im.getProcessor().duplicate().convertToByte(true);
		mask.threshold(mask.getAutoThreshold());
		mask.invert();
		StatusBar.showStatus("clean image");
		new Morpho(new ImagePlus(root, mask), (int) minsize, (int) minsize).cleanUp();
		if (outputsaved)
			Saverx.save(new ImagePlus(root + "_Mask", mask), pathimg + root + "_Mask", outputformat);

		// the cells: one particle per lumen, with a pixel of each
		StatusBar.showStatus("cells");
		// Only the 255 lumen pixels count as particles, and NO_LUT_UPDATE leaves the display
		// untouched.
		mask.setThreshold(255, 255, ImageProcessor.NO_LUT_UPDATE);
		ResultsTable cells = new ResultsTable();
		// RECORD_STARTS adds the XStart and YStart columns, a pixel inside each particle, which
		// are used below to find its cluster. Particles smaller than minsize get no row and so
		// belong to no cluster.
		new ParticleAnalyzer(ParticleAnalyzer.RECORD_STARTS, Measurements.AREA + Measurements.CENTROID, cells,
				minsize, Double.POSITIVE_INFINITY).analyze(new ImagePlus(root, mask));

		// the clusters: the lumens joined across the gaps no wider than the wall gap
		StatusBar.showStatus("clusters");
		int width = mask.getWidth(), height = mask.getHeight();
		// Lumen pixels are 0 and all other pixels -1 in the map given to MapDistance. Only pixels
		// whose returned value is above 0 and at most the join distance become gap pixels.
		double[][] map = new double[width][height];
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				map[x][y] = mask.get(x, y) == 255 ? 0 : -1;
		map = new MapDistance().compute(map, width, height);
		ByteProcessor gaps = new ByteProcessor(width, height);
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				if (map[x][y] > 0 && map[x][y] <= (int) (wallgap + 1) / 2) gaps.set(x, y, 255);
		// Lumens plus gaps: lumens close enough to each other merge into one particle of joined.
		ByteProcessor joined = BinaryProcessorCalculator.add(mask, gaps);
		joined.setThreshold(255, 255, ImageProcessor.NO_LUT_UPDATE);
		// SHOW_ROI_MASKS produces an output image in which each particle's pixels hold its number,
		// counted from 1. That image is hidden and read back as the label image.
		ParticleAnalyzer labels = new ParticleAnalyzer(ParticleAnalyzer.SHOW_ROI_MASKS, 0, new ResultsTable(), 0,
				Double.POSITIVE_INFINITY);
		labels.setHideOutputImage(true);
		labels.analyze(new ImagePlus(root, joined));
		ImageProcessor label = labels.getOutputImage().getProcessor();

		// each cell adds to the cluster holding it: cells, area and centre
		int ncells = cells.getCounter();
		int nclusters = 0;
		int[] cluster = new int[ncells];
		for (int c = 0; c < ncells; c++)
		{
			// A cell's cluster is the label under its start pixel. nclusters becomes the largest
			// label met, so the arrays below are indexed by label, with index 0 for any cell that
			// lies on no labelled particle.
			cluster[c] = label.get((int) cells.getValue("XStart", c), (int) cells.getValue("YStart", c));
			nclusters = Math.max(nclusters, cluster[c]);
		}
		int[] count = new int[nclusters + 1];
		double[] area = new double[nclusters + 1];
		double[] xcenter = new double[nclusters + 1];
		double[] ycenter = new double[nclusters + 1];
		for (int c = 0; c < ncells; c++)
		{
			double a = cells.getValue("Area", c);
			count[cluster[c]]++;
			area[cluster[c]] += a;
			// Centres are area-weighted: cells of area 10 at x 4 and area 30 at x 8 give sums of
			// 40 and 280, and x 7 after the division by 40 below.
			xcenter[cluster[c]] += a * cells.getValue("X", c);
			ycenter[cluster[c]] += a * cells.getValue("Y", c);
		}

		StatusBar.showStatus("Results saving");
		double sf = scale_factor, sf2 = sf * sf;
		int[] sizes = new int[4];
		try
		{
			BufferedWriter out = new BufferedWriter(new FileWriter(pathres + root + ".csv"));
			out.write("cluster ; cells ; area ; xcenter ; ycenter ;");
			out.newLine();
			// k walks the labels while n numbers only the labels that received a cell, so the
			// written cluster numbers run 1, 2, 3 without gaps.
			for (int k = 1, n = 0; k <= nclusters; k++)
			{
				if (count[k] == 0) continue;
				// Size class: clusters of 1, 2 and 3 cells get their own slot, and 4 or more share
				// slot 3; for example, 6 cells gives min(6, 4) - 1 = 3.
				sizes[Math.min(count[k], 4) - 1]++;
				out.write((++n) + " ; " + count[k] + " ; " + sf2 * area[k] + " ; " + sf * xcenter[k] / area[k] + " ; "
						+ sf * ycenter[k] / area[k] + " ;");
				out.newLine();
			}
			out.write("clusters of 1 cell ; 2 cells ; 3 cells ; 4 or more cells ;");
			out.newLine();
			out.write(sizes[0] + " ; " + sizes[1] + " ; " + sizes[2] + " ; " + sizes[3] + " ;");
			out.newLine();
			out.close();
		}
		catch (IOException e)
		{
			// On a write error only this message is printed; the log line and the painted image
			// are still produced.
			System.err.println("Coaler/saveResults : not done");
		}
		// The cluster total is the sum of the size classes, so it counts only clusters holding a
		// cell.
		Saverx.saveInLog("   " + ncells + " cells in " + (sizes[0] + sizes[1] + sizes[2] + sizes[3]) + " clusters");

		// The joined lumens-and-gaps mask is passed to Merger with 0x00ff0000, red in packed RGB,
		// over an RGB copy of the image. This image is saved whatever outputsaved says.
		ImagePlus painted = new Merger().addByteImageTo(new ImagePlus(root, im.getProcessor().convertToRGB()),
				new ImagePlus(root, joined), 0x00ff0000);
		Saverx.save(painted, pathimg + root + "_Clusters", outputformat);
		Saverx.saveInLog("   done...");
	}
}
