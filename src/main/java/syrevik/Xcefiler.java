/*
 * Runs an ImageJ analysis chain that turns an image into lists of measured cells. make shows a
 * settings dialog and hands over to analyse, which picks output folders and calls analyseImage for
 * one image, for every image file in that image's folder, or for every stack slice. analyseImage
 * removes the background, scales contrast from the histogram, filters, runs a watershed, cleans
 * the watershed lines pixel by pixel, and passes lines and masks to XData, XGraph, XClassification
 * and XcefilerOutput. Output paths, formats and filter radii are static, so every instance and the
 * static getters share whatever a constructor or the dialog set last.
 */
package syrevik;

import gui.StatusBar;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.gui.GenericDialog;
import ij.io.FileInfo;
import ij.plugin.filter.GaussianBlur;
import ij.plugin.filter.PlugInFilter;
import ij.plugin.filter.RankFilters;
import ij.process.Blitter;
import ij.process.ByteProcessor;
import ij.process.ColorProcessor;
import ij.process.ImageProcessor;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import segmentation.WatershedAlgorithm;

import utilities.Folder;
import utilities.Path;
import utilities.Saverx;

public class Xcefiler {
	private String arg;
	private ImagePlus imp;
	/**
	 * Filled by extractPixel with one R,G,B triplet per pixel, indexed [x][y], and set back to
	 * null when analyseImage finishes.
	 */
	private int[][][] fimage = null;
	/**
	 * Static, like the next three fields: every constructor call resets them, and analyseImage and
	 * the static getters read them.
	 */
	private static String outputimagespath;
	private static String outputresultspath;
	private static String outputimagesformat;
	private static String outputresultsformat;
	/**
	 * When true, the smooth, watershed, basins and reduced-graph images are saved too; the lines
	 * and threads images are saved whatever its value.
	 */
	private boolean outputsaved;
	private int stackSize;
	private boolean canceled;
	public final static int FILTEREDIMG = 0, ORIGINIMG = 1, BINARY = 2;
	/**
	 * mf_radius is the RankFilters median radius, and bf_radius is the Gaussian sigma used just
	 * before the watershed.
	 */
	private static double mf_radius = 2;
	private static double bf_radius = 2;

	/**
	 * Resets the shared static settings: both output roots become the working directory, images go
	 * out as bmp, results as csv, and both radii are 2.
	 */
	public Xcefiler() {
		outputimagespath = System.getProperty("user.dir");
		outputresultspath = System.getProperty("user.dir");
		outputsaved = false;
		outputimagesformat = "bmp";
		outputresultsformat = "csv";
		mf_radius = 2;
		bf_radius = 2;
	}

	/**
	 * Goes through the default constructor first, so both filter radii stay at 2.
	 */
	public Xcefiler(String imagespath, String resultspath, boolean saved,
			String imagesformat, String resultsformat) {
		this();
		outputimagespath = imagespath;
		outputresultspath = resultspath;
		outputsaved = saved;
		outputimagesformat = imagesformat;
		outputresultsformat = resultsformat;
	}

	/**
	 * mfsize and bfsize become the median and blur radii, widened from int to double.
	 */
	public Xcefiler(int msfsize, int msfsigma, int mfsize, int bfsize,
			String imagespath, String resultspath, boolean saved,
			String imagesformat, String resultsformat) {
		this();
		outputimagespath = imagespath;
		outputresultspath = resultspath;
		outputsaved = saved;
		outputimagesformat = imagesformat;
		outputresultsformat = resultsformat;
		mf_radius = mfsize;
		bf_radius = bfsize;
	}

	private double getBlurRadius() {
		return bf_radius;
	}

	public static String getOutputImagesFormat() {
		return (outputimagesformat);
	}

	public static String getOutputImagesPath() {
		return (outputimagespath);
	}

	public static String getOutputResultsFormat() {
		return (outputresultsformat);
	}

	public static String getOutputResultsPath() {
		return (outputresultspath);
	}

	/**
	 * Only the five output settings can be edited; the radii are not shown. The getNext calls have
	 * to follow the order the fields were added in: two strings, the checkbox, then two choices.
	 * Cancel leaves every setting as it was and returns false.
	 */
	public boolean showDialog(ImagePlus img) {
		GenericDialog gd = new GenericDialog("dordaza 2.4 - settings");
		gd.addStringField("output images  - path ",
				outputimagespath, 20);
		gd.addStringField("output results - path ",
				outputresultspath, 20);
		gd.addCheckbox("Save intermediary steps ?", outputsaved);
		String[] names = { "bmp", "gif", "jpeg", "png", "tif" };
		gd.addChoice("output - images format ", names,
				outputimagesformat);
		String[] rnames = { "csv", "txt" };
		gd.addChoice("         results format ", rnames,
				outputresultsformat);

		gd.showDialog();
		if (gd.wasCanceled())
			return false;

		outputimagespath = gd.getNextString();
		outputresultspath = gd.getNextString();
		outputsaved = gd.getNextBoolean();
		outputimagesformat = gd.getNextChoice();
		outputresultsformat = gd.getNextChoice();

		return true;
	}

	/**
	 * Returns 1 only when the image is non-null, the dialog was accepted and opening is 1 (this
	 * image), 2 (its folder) or 3 (its stack slices). Otherwise it returns 0. The dialog comes
	 * before the opening check, so an invalid opening still shows it.
	 */
	public int make(String arg, ImagePlus img, int opening) {
		if (img == null)
			return 0;
		this.arg = arg;
		this.imp = img;
		stackSize = 0;
		boolean apply;
		apply = showDialog(img);
		if (apply) {
			if (opening == 1 || opening == 2 || opening == 3) {
				IJ.setupDialog(img, PlugInFilter.DOES_8G+PlugInFilter.DOES_16+PlugInFilter.DOES_32+PlugInFilter.DOES_RGB+PlugInFilter.SUPPORTS_MASKING);
				analyse(img, opening);
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Writes the settings to a freshly reset log, then picks the output directories for the chosen
	 * mode. Only modes 1 and 3 display intermediate windows.
	 */
	private void analyse(ImagePlus img, int opening) {
		img.getStack();
		String separator = String.valueOf(File.separatorChar);
		String pathimg;
		String pathres;
		Saverx.resetLog();

		Saverx.saveInLog("Dordaza module 2.4 - used settings ");
		Saverx.saveInLog("   median filter | size : " + mf_radius);
		Saverx.saveInLog("   blur filter | size : " + bf_radius);
		Saverx.saveInLog("   output images | path : " + outputimagespath);
		Saverx.saveInLog("   output results | path : " + outputresultspath);
		Saverx.saveInLog("   output | saved ? " + outputsaved + " - format : "
				+ outputimagesformat);
		Saverx.saveInLog("_________________________________________________________________");

		if (opening == 1) {
			// The extension must match one of the listed all-lower or all-upper spellings exactly;
			// a mixed-case one such as "Jpg" is skipped without any log line.
			String extension = Path.getExtension(img.getTitle());
			if (extension.equals("bmp") || extension.equals("jpg")
					|| extension.equals("jpeg") || extension.equals("gif")
					|| extension.equals("tif") || extension.equals("tiff")
					|| extension.equals("png") || extension.equals("BMP")
					|| extension.equals("JPG") || extension.equals("JPEG")
					|| extension.equals("GIF") || extension.equals("TIF")
					|| extension.equals("TIFF") || extension.equals("PNG")) {
				pathimg = getOutputImagesPath() + separator;
				pathres = getOutputResultsPath() + separator;
				// This is the format code ImageJ recorded when the file was opened, and it is
				// checked alongside the extension.
				int fileformat =img.getOriginalFileInfo().fileFormat;
				// Only BMP, GIF_OR_JPG, TIFF and IMAGEIO (PNG) format codes are analysed; others are
				// logged and skipped.
				if (fileformat != FileInfo.BMP && fileformat != FileInfo.IMAGEIO
						&& fileformat != FileInfo.GIF_OR_JPG && fileformat != FileInfo.TIFF) {
					Saverx.saveInLog("warning : treatment of file "
							+ img.getTitle()
							+ " aborted - bad fileformat returned ("	+ fileformat + ")");
				}
				else {
					analyseImage(img, pathimg, pathres, true);
				}
			}
		}
		else if (opening == 2) {
			// Folder mode creates a subfolder, named after the short name of the source directory,
			// under both output roots, and writes every result there.
			String folder =	img.getOriginalFileInfo().directory;
			String shortfolder = Path.getShortName(folder);
			String path =getOutputImagesPath() + separator;
			Saverx.addFolder(path, shortfolder);
			pathimg = path + shortfolder + separator;
			path = getOutputResultsPath() + separator;
			Saverx.addFolder(path, shortfolder);
			pathres = path + shortfolder + separator;
			ImagePlus mimp;
			String fname;
	    	File[] list = Folder.getFilesList(new File(folder));
			for (int i=0; i<list.length;i++){
				// Only plain files are processed, so subdirectories are not entered.
				if (list[i].isFile()==true)	{
					String extension = Path.getExtension(list[i].getName());
					if (extension.equals("bmp") || extension.equals("jpg")
							|| extension.equals("jpeg") || extension.equals("gif")
							|| extension.equals("tif") || extension.equals("tiff")
							|| extension.equals("png") || extension.equals("BMP")
							|| extension.equals("JPG") || extension.equals("JPEG")
							|| extension.equals("GIF") || extension.equals("TIF")
							|| extension.equals("TIFF") || extension.equals("PNG")) {
						fname = list[i].getParent() + separator + list[i].getName();
						mimp = new ImagePlus(fname);
						// A file with no recorded FileInfo counts as UNKNOWN; it fails the check
						// below and is logged as skipped.
						int fileformat = mimp.getOriginalFileInfo() == null ? FileInfo.UNKNOWN : mimp.getOriginalFileInfo().fileFormat;
						if (fileformat != FileInfo.BMP && fileformat != FileInfo.IMAGEIO
								&& fileformat != FileInfo.GIF_OR_JPG &&fileformat != FileInfo.TIFF) {
							Saverx.saveInLog("warning : treatment of file "
									+ fname
									+ " aborted - bad fileformat returned ("
									+ fileformat + ")");
						}
						else {
							analyseImage(mimp, pathimg, pathres, false);
						}
						// Each image's pixel data is released before the next file is opened, so
						// memory does not build up over a large folder.
						mimp.flush();
						mimp = null;
						IJ.freeMemory();
					}
				}
			}
		}
		else if (opening == 3) {
			  ImageStack ims = img.getStack();
			  for ( int i=1; i<=ims.getSize(); i++){
				 ImagePlus imgP= new ImagePlus (ims.getSliceLabel(i), ims.getProcessor(i));
				 // The slice number prefixes the output names, under the output paths.
				 pathimg = getOutputImagesPath() + separator + i;
				 // With nothing between the slice number and the short name, slice 3 titled "a"
				 // writes its results to "<results root>/3a.csv".
				 pathres = getOutputResultsPath() + separator + i;
				 analyseImage(imgP, pathimg, pathres, true);
				}
			}
	}

	/**
	 * The image is filtered twice in place: first ImageJ's fixed 3x3 median, then a RankFilters
	 * median of radius mf_radius (2 by default).
	 */
	private void processMedianFilter(ImageProcessor tableauPixel) {
		Saverx.saveInLog("   Applying median filter...");
		StatusBar.showStatus("median filter");
		tableauPixel.medianFilter();
		RankFilters median = new RankFilters();
		median.rank(tableauPixel, mf_radius, RankFilters.MEDIAN);
	}

	/**
	 * Blurs in place with the same sigma on both axes; 0.002 is the kernel accuracy passed to
	 * GaussianBlur.
	 */
	private void processBlurFilter(ImageProcessor image, final double radius) {
		Saverx.saveInLog("   Applying blur...");
		StatusBar.showStatus("Blur flitering");
		GaussianBlur gb = new GaussianBlur();
		gb.blurGaussian(image, radius, radius, 0.002);
	}

	/**
	 * PixelGrabber fills pixels with packed ARGB ints at index x + y*width. An 8-bit image takes
	 * the low byte as gray for all three channels. Otherwise the channels are unpacked, so
	 * 0x00A0B0C0 gives 160, 176, 192. If the grab is interrupted, the array stays at zeros.
	 */
	private void extractPixel(ImagePlus im) {
		int[] pixels = new int[im.getWidth() * im.getHeight()];
		try {
			PixelGrabber pg = new PixelGrabber(im.getImage(), 0, 0,
					im.getWidth(), im.getHeight(), pixels, 0, im.getWidth());
			pg.grabPixels();
		} catch (InterruptedException e) {
		}
		fimage = new int[im.getWidth()][im.getHeight()][];
		for (int y = 0; y < im.getHeight(); y++) {
			for (int x = 0; x < im.getWidth(); x++) {
				int pixel = pixels[x + y * im.getWidth()];
				int[] rgb = new int[3];
				if (im.getBitDepth() == 8) {
					rgb[0] = pixel & 0xff;
					rgb[1] = rgb[0];
					rgb[2] = rgb[0];
				} else {
					rgb[0] = (pixel & 0x00ff0000) >> 16;
					rgb[1] = (pixel & 0x0000ff00) >> 8;
					rgb[2] = (pixel & 0x000000ff);
				}
				fimage[x][y] = rgb;
			}
		}
	}

	
	/**
	 * The steps run in a fixed order because each stage works on the previous stage's output:
	 * background removal and contrast stretch, median, a thresholded copy for the later masks,
	 * inversion and blur, watershed and line cleanup, the over-segmentation image, then basins,
	 * graph, merging, edge work, file detection, classification and output.
	 */
	private void analyseImage(ImagePlus im, String pathimg, String pathres, boolean display) {

		String shortname = Path.getRootName(im.getTitle());
		ImageProcessor ip = im.getProcessor();

		boolean quality = false;
		if (quality && ip.getNChannels() == 3) {
			qualityImage(shortname);
		}

		// ip becomes an RGB copy, contrast enhanced, and the image analysed.
		if (ip.getNChannels() != 3) {
			// The cast to int[] when origin is built further down works only because ip is an RGB
			// processor at that point, which this conversion ensures.
			ip = ip.convertToRGB();
			im = new ImagePlus(im.getTitle(), ip);
			IJ.run(im, "Enhance Contrast", "saturated=0.35");
			IJ.run(im, "Apply LUT", "");
		}

		Saverx.saveInLog("image " + shortname);
		Saverx.saveInLog("   Extracting pixels...");
		StatusBar.showStatus("Pixels extraction");
		extractPixel(im);

		boolean nonColoree = false;
		if (nonColoree) {
			ImageProcessor imgNC = nonColoree(ip.duplicate());
			im = new ImagePlus("Image Non Coloree", imgNC);
		}


		// Background is removed by subtracting a heavy blur, and the result goes to 8 bits with
		// scaling. The histogram coefficient then stretches it: with a coefficient of 5, a value
		// of 40 becomes 200, and anything over 51 clips at 255.
		ImageProcessor filteredImg = processExtractCell(im);
		filteredImg = filteredImg.convertToByte(true);
		int coeff = processHistogramThreshold(filteredImg.duplicate());
		filteredImg.multiply(coeff);

		processMedianFilter(filteredImg);

		// The window is created with the image's processor only so it has a title;
		// setProcessor(null, ...) keeps that title and swaps in the filtered pixels.
		ImagePlus temppreMed = new ImagePlus(shortname + "_Median_", im.getProcessor());
		if (display) {temppreMed.show();}
		// No copy is made here, so this window shows the same processor that the inversion and
		// blur below change.
		ImageProcessor imgMedian = filteredImg;
		temppreMed.setProcessor(null, imgMedian);
		temppreMed.updateAndDraw();

		// The copy is taken before the inversion. autoThreshold turns it into a 0/255 image, which
		// is kept for setBinaryMasks.
		ImageProcessor imgForClustering = filteredImg.duplicate();
		imgForClustering.autoThreshold();

		// After the inversion and a Gaussian of sigma bf_radius, this is the image the watershed
		// floods between levels 0 and 255.
		filteredImg.invert();
		processBlurFilter(filteredImg, getBlurRadius());

		ImagePlus temppreLPE = new ImagePlus(shortname + "_Smooth_", im.getProcessor());
		if (display) {temppreLPE.show();}
		temppreLPE.setProcessor(null, filteredImg);
		temppreLPE.updateAndDraw();
		if (outputsaved) {
			String smoothpath = pathimg + shortname + "_Smooth_";
			Saverx.save(temppreLPE, smoothpath, outputimagesformat);
		}


		Saverx.saveInLog("   WaterShed algorithm...");
		StatusBar.showStatus("Watershed step");
		WatershedAlgorithm watershed = new WatershedAlgorithm();
		// The cast to ByteProcessor further down requires this result to be 8-bit. In the cleanup
		// that follows, 0 pixels are line pixels: gap filling comes before skeletonizing, and
		// square thinning, extending line ends to the edge and blanking the frame come after it.
		ImageProcessor watershedImg = watershed.process(filteredImg, 0, 255);
		watershedImg.invert();
		processGapCorrection(watershedImg);
		((ByteProcessor) watershedImg).skeletonize();
		processSquareCorrection(watershedImg);
		processCompleteBorder(watershedImg);
		processImageBorder(watershedImg);

		ImagePlus imgOut = new ImagePlus(shortname + "_Watershed_", im.getProcessor());
		if (display) {imgOut.show();}
		imgOut.setProcessor(null, watershedImg);
		imgOut.updateAndDraw();
		if (outputsaved) {
			String watershedpath = pathimg	+ shortname + "_Watershed_";
			Saverx.save(imgOut, watershedpath, outputimagesformat);
		}

		StatusBar.showStatus("Watershed inversion");
		// Inverting the 0/255 line image again gives XData lines at 255.
		watershedImg.invert();

		// The over-segmentation image is the cell detail minus the wall response, both 8-bit and
		// median filtered, stretched by its own histogram coefficient; the subtraction clamps at
		// 0.
		ImageProcessor wall = processExtractWall(im);
		wall = wall.convertToByte(true);
		processMedianFilter(wall);
		ImageProcessor imgToOverSegmentation = processExtractCell(im);
		imgToOverSegmentation = imgToOverSegmentation.convertToByte(true);
		processMedianFilter(imgToOverSegmentation);
		imgToOverSegmentation.copyBits(wall, 0, 0, Blitter.SUBTRACT);
		int coef = processHistogramThreshold(imgToOverSegmentation);
		imgToOverSegmentation.multiply(coef); 
		if (display)new ImagePlus("SurSegmentation", imgToOverSegmentation ).show();
		

		Saverx.saveInLog("   Watershed basins extraction...");
		StatusBar.showStatus("Watershed basins extraction");
		// XData receives two masks: key 1 is an RGB pixel copy of ip, key 0 is the
		// over-segmentation image.
		HashMap<Integer, ImageProcessor> maskmap = new HashMap<Integer, ImageProcessor>();
		ImageProcessor origin = new ColorProcessor(ip.getWidth(),ip.getHeight(), (int[])ip.getPixelsCopy());
		maskmap.put(1, origin);
		maskmap.put(0, imgToOverSegmentation);

		XData data = new XData(watershedImg, maskmap);
		ImageProcessor datadisplay = data.display();
		ImagePlus basin = new ImagePlus(shortname + "_Basins_", im.getProcessor());
		if (display){ basin.show(); }
		basin.setProcessor(null, datadisplay);
		basin.updateAndDraw();
		im.updateAndDraw();
		if (outputsaved) {
			String basinspath = pathimg	+ shortname + "_Basins_";
			Saverx.save(basin, basinspath, outputimagesformat);
		}


		StatusBar.showStatus("Graph building");
		Saverx.saveInLog("   Creating graph...");
		XGraph graph = new XGraph(data );
		ImagePlus graphImg = new ImagePlus(shortname + "_Graph_", im.getProcessor());
		if (display) { graphImg.show(); }
		graphImg.setProcessor(null, graph.display());
		graphImg.updateAndDraw();

		Saverx.saveInLog("   Basins merging...");
		StatusBar.showStatus("Basins merging");
		// y becomes the gray level with the smallest non-zero count, and because the test is <=,
		// ties go to the higher level. Counts of 5 at level 3, 2 at 7 and 2 at 9 give y = 9. If no
		// count is at or below the starting minValue, y stays 100.
		int[] valueHistogram = imgToOverSegmentation.getHistogram();
		double minValue = imgToOverSegmentation.getHistogramMax();
		int y = 100;
		for (int i = 0; i < valueHistogram.length; i++) {
			if (valueHistogram[i] != 0) {
				if (valueHistogram[i] <= minValue) {
					minValue = valueHistogram[i];
					y = i;
								}
			}
		}
		graph.fuseBasins(y);

		Saverx.saveInLog("   Edges angulations...");
		StatusBar.showStatus("Edges angulation");
		graph.analyzeEdgeAngulation();

		Saverx.saveInLog("   Mask building...");
		StatusBar.showStatus("Mask building");
		// Uses the auto-thresholded copy taken before the inversion, not the current filteredImg.
		graph.setBinaryMasks(imgForClustering);

		Saverx.saveInLog("   Edges reduction...");
		StatusBar.showStatus("Edges reduction");
		graph.selectOrientedEdges();
		// The data display is rebuilt after selectOrientedEdges so that it reflects the reduced
		// edges.
		datadisplay =data.display();

		Saverx.saveInLog("   Graph reduction...");
		StatusBar.showStatus("Graph reduction");
		ImagePlus graphImg_red = new ImagePlus(shortname + "_Graph_reduce_", im.getProcessor());
		if (display){ graphImg_red.show(); }
		graphImg_red.setProcessor(null, graph.display());
		// XOR turns pixels that are identical in both drawings to 0; for example 255 XOR 255 gives
		// black. Only the differences stay visible.
		graphImg_red.getProcessor().copyBits(datadisplay, 0, 0,	Blitter.XOR);
		graphImg_red.updateAndDraw();
		if (outputsaved) {
			String redgraphpath = pathimg + shortname + "_ReducedGraph_";
			Saverx.save(graphImg_red, redgraphpath, outputimagesformat);
		}

		StatusBar.showStatus("Files dectection");
		Saverx.saveInLog("   Files dectection...");
		// The file list is read only after detection and recording have run, in that order.
		graph.detectFile2010();
		graph.recordFile();
		List<XFile> file = graph.getFileList();
		ImageProcessor cellLines = this.display(im, file, shortname);
		String linespath = pathimg + shortname + "_lines_";
		ImagePlus linesImg = new ImagePlus(shortname + "_lines", cellLines);
		// Saved whether or not outputsaved is set, like the threads image below.
		Saverx.save(linesImg, linespath, outputimagesformat);

		if (display){ linesImg.show(); }

		Saverx.saveInLog("   Cell classification...");
		StatusBar.showStatus("Cell classification");
		// Only the constructor's side effects matter; the instance is not kept.
		new XClassification(graph, shortname);

		Saverx.saveInLog("   Results writing...");
		StatusBar.showStatus("Results saving");
		Saverx.saveInLog("   Files dectection (2)...");
		ImagePlus thread_image = new ImagePlus(shortname + "_Threads",
				im.getProcessor());
		thread_image.setProcessor(null, graph.displayFile());
		String threadpath = pathimg + shortname + "_Threads";
		Saverx.save(thread_image, threadpath, outputimagesformat);

		Saverx.saveInLog("   Results writing in " + pathres + shortname + "."
				+ outputresultsformat);
		StatusBar.showStatus("Results saving");
		XcefilerOutput output = new XcefilerOutput(graph);
		// Any results format other than "csv", including "txt", is written as TXT.
		if (outputresultsformat.equals("csv")) {
			output.save(pathres + shortname, XcefilerOutput.CSV);
		} else {
			output.save(pathres +shortname, XcefilerOutput.TXT);
		}
		Saverx.saveInLog("   done...");
		StatusBar.showStatus("");
		StatusBar.showProgress(0);
		fimage = null;
	}

	/**
	 * Returns false when findSharpness finds the blurred saturation histogram's peaks less than 15
	 * levels apart. It works on the imp field set by make, and shortname does not affect the
	 * result.
	 */
	private boolean qualityImage(String shortname) {
		boolean net=true;	
		ImageProcessor ipHist = splitSaturation();
		net=findSharpness(ipHist);
		return net;
	}

	/**
	 * Splits the saturation image into a grid of three columns and two rows and tests each cell.
	 * Each result overwrites net, and nothing is returned.
	 */
	private void qualityImageAera(String shortname) {
		ImageProcessor ipHist = splitSaturation();
		boolean net =true ;
		ipHist.setRoi(0, 0, ipHist.getWidth() / 3, ipHist.getHeight() / 2);
		ImageProcessor imgBordhautG = ipHist.crop();
		net=findSharpness(imgBordhautG);
		ipHist.setRoi(ipHist.getWidth() / 3, 0, ipHist.getWidth()	/ 3,ipHist.getHeight() / 2);
		ImageProcessor imgBordhautC = ipHist.crop();
		net=findSharpness(imgBordhautC);
		ipHist.setRoi(ipHist.getWidth() / 3 * 2, 0, ipHist.getWidth(),ipHist.getHeight() / 2);
		ImageProcessor imgBordhautD = ipHist.crop();
		net=findSharpness(imgBordhautD);
		ipHist.setRoi(0, ipHist.getHeight() / 2, ipHist.getWidth() / 3,	ipHist.getHeight());
		ImageProcessor imgBordBasG = ipHist.crop();
		net=findSharpness(imgBordBasG);
		ipHist.setRoi(ipHist.getWidth() / 3, ipHist.getHeight() / 2,
				ipHist.getWidth() / 3, ipHist.getHeight());
		ImageProcessor imgBordBasC = ipHist.crop();
		net=findSharpness(imgBordBasC);

		ipHist.setRoi(ipHist.getWidth() / 3 * 2, ipHist.getHeight() / 2,
				ipHist.getWidth(), ipHist.getHeight());
		ImageProcessor imgBordBasD = ipHist.crop();
		net=findSharpness(imgBordBasD);
	}

	/**
	 * Blurs in place with sigma 5, then collects histogram bins that are higher than every bin
	 * within 4 on either side. The spread is the distance between the first and last such peak, or
	 * 1 for a single peak. Peaks at 40 and 90 give 50, so the result is true; a spread under 15
	 * gives false.
	 */
	private boolean findSharpness(ImageProcessor imP) {
		boolean net = true;
		processBlurFilter(imP, 5);
		int[] hist = imP.getHistogram();
		ArrayList<Integer> piHist = new ArrayList<Integer>();
		for (int i = 1; i < hist.length -1; i++) {
			if (hist[i - 1] < hist[i] && hist[i + 1] < hist[i]
					&&hist[i - 2] < hist[i] && hist[i + 2] < hist[i]
					&& hist[i - 3] < hist[i] && hist[i + 3] < hist[i]
					&&hist[i - 4] < hist[i] && hist[i + 4] < hist[i]) {
				piHist.add(i);
			}
		}
		int flou = 1;
		if (piHist.size() != 1) {
			flou = Math.abs(piHist.get(0)
			         	- piHist.get(piHist.size() - 1));
		}
		if (flou < 15) {
			net = false;
		}
		return net;
	}

	/**
	 * Sets the one-pixel frame to 0, so watershed lines are closed at the image edge.
	 */
	private void processImageBorder(ImageProcessor imp) {
		for (int i = 0; i <= imp.getWidth(); i++) {
			imp.putPixel(i, 0, 0);
			imp.putPixel(i, imp.getHeight() - 1, 0);
		}
		for (int j = 0; j <= imp.getHeight(); j++) {
			imp.putPixel(0, j, 0);
			imp.putPixel(imp.getWidth() - 1, j, 0);
		}
	}
	/**
	 * A 0 pixel with exactly one 0 neighbour among its eight is a line end. If it lies within 15
	 * pixels of an edge, the line is drawn straight to that edge, along the axis whose edge is
	 * nearer. Scanning goes column by column, and pixels drawn here are seen by later checks.
	 */
	private void processCompleteBorder(ImageProcessor imp) {
		for (int i = 1; i < imp.getWidth() - 1; i++) {
			for (int j = 1; j < imp.getHeight() - 1; j++) {
				int compteur = 0;
				if (imp.get(i, j) == 0) {
					if (imp.get(i - 1, j) == 0) {	compteur++;	}
					if (imp.get(i - 1, j - 1) == 0) {compteur++;}
					if (imp.get(i - 1, j + 1) == 0) {compteur++;}
					if (imp.get(i + 1, j) == 0)	{compteur++;}
					if (imp.get(i + 1, j - 1) == 0) {compteur++;}
					if (imp.get(i + 1, j + 1) == 0) {compteur++;}
					if (imp.get(i, j - 1) == 0) {compteur++;}
					if (imp.get(i, j + 1) == 0) {compteur++;}
					if (compteur == 1) {
						// Example: width 200, height 300, a line end at (10, 100). min(10, 190) =
						// 10 is less than min(100, 200) = 100, and i ≤ 15, so row 100 is set to 0
						// from x = 10 down to x = 0.
						int iBorderMax = Math.abs(imp.getWidth()  - i);
						int jBorderMax = Math.abs(imp.getHeight() - j);
						if (Math.min(i, iBorderMax) < Math.min(j,jBorderMax)) {
							if (i <= 15) {
								for (int k = i; k >= 0; k--) {
									imp.putPixel(k, j, 0);
								}
							} else if (i >= imp.getWidth() - 15) {
								for (int k = i; k <= imp.getWidth() -1; k++) {
									imp.putPixel(k, j, 0);
								}
							}
						} else {
							if (j <= 15) {
								for (int k = j; k >= 0; k--) {
									imp.putPixel(i, k, 0);
								}
							} else if (j >= imp.getHeight() - 15) {
								for (int k = j; k <= imp.getHeight() -1; k++) {
									imp.putPixel(i, k, 0);
								}
			} } } } }	}
	}

	/**
	 * A 2x2 block of 0 line pixels is thinned by setting one of its four pixels to 255. Which one
	 * depends on where the line continues outside the block. For a block at (5,5)-(6,6) with (4,5)
	 * at 0, the pixel (5,5) is cleared. The loop bounds keep i+2 and j+2 inside the image.
	 */
	private void processSquareCorrection(ImageProcessor imp) {
		for (int i = 1; i < imp.getWidth() - 2; i++) {
			for (int j = 1; j < imp.getHeight() - 2; j++) {
				if (imp.get(i, j) == 0 && imp.get(i + 1, j) == 0
						&& imp.get(i, j + 1) == 0 && imp.get(i + 1, j + 1) == 0) {
					if (imp.get(i - 1, j) == 0 || imp.get(i, j - 1) == 0) {
						imp.putPixel(i, j, 255);
					} else if (imp.get(i - 1, j + 1) == 0
							|| imp.get(i, j + 2) == 0) {
						imp.putPixel(i, j + 1, 255);
					} else if (imp.get(i + 1, j + 2) == 0
							|| imp.get(i + 2, j + 1) == 0) {
						imp.putPixel(i + 1, j + 1, 255);
					} else if (imp.get(i + 2, j) == 0 || imp.get(i + 1, j - 1) == 0) {
						imp.putPixel(i + 1, j, 255);
					}
				}
			}
		}
	}

	/**
	 * A single 255 pixel whose four direct neighbours are all 0 is a one-pixel hole in a line, so
	 * it is filled with 0 before skeletonizing.
	 */
	private void processGapCorrection(ImageProcessor imp) {
		for (int i = 1; i < imp.getWidth() - 1; i++) {
			for (int j = 1; j < imp.getHeight() - 1; j++) {
				if (imp.get(i, j) == 255 && imp.get(i - 1, j) == 0
						&& imp.get(i + 1, j) == 0 && imp.get(i, j - 1) == 0
						&& imp.get(i, j + 1) == 0) {
					imp.putPixel(i, j, 0);
				}
			}
		}
	}

	/**
	 * Counts the run of non-empty bins starting at bin 0 and stops at the first empty one. Bins 0
	 * to 41 filled with 42 empty gives 42; an empty bin 0 gives 0.
	 */
	private int processIntervalHistogram(ImageProcessor imageProcessor) {
		int[] pixelTab = imageProcessor.getHistogram();
		int histoSize = 0;
		for (int i = 0; i < pixelTab.length; i++) {
			if (pixelTab[i] != 0) {
				histoSize++;
			} else {
				i = pixelTab.length;
			}
		}
		return histoSize;
	}

	/**
	 * With N taken from processIntervalHistogram, it takes 7% and 20% of N. The first 20% of bins
	 * are zeroed in a copy, and the copy is sorted to find the largest remaining count. Example: N
	 * = 100 gives 7 and 20; if the largest count above bin 20 is at bin 40, the divisor is 33 and
	 * the method returns 255/33 = 7.
	 */
	private int processHistogramThreshold(ImageProcessor imageProcessor) {

		int[] pixelHistogramTemp = imageProcessor.getHistogram();
		int[] pixelHistogram = imageProcessor.getHistogram();
		int histoSize = this.processIntervalHistogram(imageProcessor);


		int thresholdHisto = histoSize * 7 / 100;
		int thresholdHisto2 = histoSize * 20 / 100;

		for (int ii = 0; ii < thresholdHisto2; ii++) {
			pixelHistogramTemp[ii] = 0;
		}

		Arrays.sort(pixelHistogramTemp);

		int coefficient = 10;
		for (int i = thresholdHisto2; i < pixelHistogram.length; i++) {
			// The first level at or above the ignored low levels with that count wins.
			if (pixelHistogram[i] == pixelHistogramTemp[pixelHistogramTemp.length - 1]) {
				coefficient = Math.max(1, i - thresholdHisto);
				i = pixelHistogram.length;
			}
		}
		// A peak at or below thresholdHisto gives a divisor of 1; a divisor above 255 yields 0.
		coefficient = 255 / coefficient;

		return coefficient;

	}

	/**
	 * Subtracts a Gaussian of sigma width/10 (integer division, so a width of 640 gives 64).
	 * Channel values clamp at 0, so only detail brighter than its wide surroundings remains.
	 */
	private ImageProcessor processExtractCell(ImagePlus imagePlus) {
		ImageProcessor imgCell = imagePlus.getProcessor().duplicate();
		ImageProcessor imgBlur = imagePlus.getProcessor().duplicate();
		processBlurFilter(imgBlur, imgBlur.getWidth()/ 10);
		imgCell.copyBits(imgBlur, 0, 0, Blitter.SUBTRACT);
		return imgCell;
	}

	/**
	 * A difference of Gaussians with sigmas 4 and 2. Per channel, the returned image is H − L
	 * where the sigma-4 blur H is brighter than the sigma-2 blur L, and 0 elsewhere. Where H − L
	 * is positive, L − H clamped to 0, so subtracting it leaves the value unchanged.
	 */
	private ImageProcessor processExtractWall(ImagePlus imagePlus) {
		ImageProcessor lowBlur = imagePlus.getProcessor().duplicate();
		processBlurFilter(lowBlur, 2);
		ImageProcessor highblur = imagePlus.getProcessor().duplicate();
		processBlurFilter(highblur, 4);
		ImageProcessor highblurCopy = highblur.duplicate();
		highblur.copyBits(lowBlur, 0, 0, Blitter.SUBTRACT);
		lowBlur.copyBits(highblurCopy, 0, 0, Blitter.SUBTRACT);
		ImageProcessor wall = highblur;
		ImageProcessor cell = lowBlur;
		wall.copyBits(lowBlur, 0, 0, Blitter.SUBTRACT);
		cell.copyBits(highblur, 0, 0, Blitter.SUBTRACT);
		return wall;
	}
	
	/**
	 * Builds a 0/255 mask from a sigma-4 minus sigma-2 difference multiplied by 40, median
	 * filtered and auto-thresholded. Pixels at 255 in the mask are painted with the colour at
	 * (1,1) of a copy blurred with sigma 2×width. The result is then blurred with sigma 3.
	 */
	private ImageProcessor nonColoree(ImageProcessor img) {
		ImageProcessor imgB = img.duplicate();
		processBlurFilter(imgB, img.getWidth() * 2);
		ImageProcessor imgBFaible = img.duplicate();
		ImageProcessor imgBFort = img.duplicate();
		processBlurFilter(imgBFaible, 2);
		processBlurFilter(imgBFort, 4);
		imgBFort.copyBits(imgBFaible, 0, 0, Blitter.SUBTRACT);
		ImageProcessor imgNC = imgBFort;
		imgNC.multiply(40);
		processMedianFilter(imgNC);
		imgNC = imgNC.convertToByte(true);
		imgNC.autoThreshold();
		int[] tableColor = null;
		tableColor = imgB.getPixel(1, 1, tableColor);
		ImageProcessor img2 = img.duplicate();

		for (int i = 0; i < imgNC.getWidth(); i++) {
			for (int j = 0; j < imgNC.getHeight(); j++) {
				if (imgNC.get(i, j) == 255) {
					img2.putPixel(i, j, tableColor);
				}
			}
		}
		processBlurFilter(img2, 3);
		return img2;
	}

	/**
	 * The output size is that of the image analysed.
	 */
	private ImageProcessor display(ImagePlus im, List<XFile> fileList, String shortname) {
		boolean tooold;
		// The canvas is made at the analysed image's size and converted to RGB so cells can be
		// painted in colour.
		ImageProcessor dataDisplay = new ByteProcessor(im.getWidth(), im.getHeight());
		dataDisplay = dataDisplay.convertToRGB();
		Point point = new Point();
		int[] couleurCentre = { 255, 255, 255 };
		int[] couleur = new int[3];
		int good = 0;
		int verified = 0;
		int undefined = 0;
		String texte = "Point;Perimetre;aera;Lumen aera;wall aera;circularity;ratio wall Lumen";
		FileWriter writer = null;
		for (XFile file : fileList) {
			// A new unseeded Random is created for each file, so every file gets its own shade and
			// shades change from run to run. Per type: verified files are bluish, good ones green,
			// undefined ones red, bad ones gray from 170 to 209, border ones dark.
			Random r = new Random();
			if (file.getType() == XEnumTypeFile.TypeFile.VERIFIED) {
				couleur = new int[] { r.nextInt(120), r.nextInt(170),255 - r.nextInt(20) };
				verified++;
			}
			else if (file.getType() == XEnumTypeFile.TypeFile.GOOD) {
				couleur = new int[] { r.nextInt(120), 255 - r.nextInt(60),r.nextInt(120)};
				good++;
			}
			else if (file.getType() == XEnumTypeFile.TypeFile.UNDEFINED) {
				couleur = new int[] { 255 - r.nextInt(20), r.nextInt(210),r.nextInt(210)};
				undefined++;
			} 
			else if (file.getType() == XEnumTypeFile.TypeFile.BAD) {
				couleur = new int[] {r.nextInt(40)+170,r.nextInt(40)+170,r.nextInt(40)+170};
			} 
			else if (file.getType() == XEnumTypeFile.TypeFile.BORDER) {
				couleur = new int[] { r.nextInt(120), r.nextInt(120),r.nextInt(120) };
				verified++;
			}
			for (XBasin celll : file.getCellList()) {
				boolean write = false;
				if (write) {
					List<Point> listpixX = celll.getPixelList();
					Point pt = new Point(316, 338);
					if (listpixX.contains(pt)) {
						texte+="\nx" + pt.x+ "/y" +pt.y;
						texte+=";"	+celll.getPerimeter();
						texte+=";"+celll.getAera();
						texte+=";"+celll.getLumen_area();
						texte+=";"+ celll.getWall_area();
						texte+=";"+ celll.getCircularity();
						texte+=";"+ celll.getRatio_lumenwall();
					}
					pt = new Point(798, 482);
					if (listpixX.contains(pt)) {
						texte+="\nx"+pt.x+ "/y" + pt.y;
						texte+=";"+celll.getPerimeter();
						texte+=";"+celll.getAera();
						texte+=";"+celll.getLumen_area();
						texte+=";"+celll.getWall_area();
						texte+=";"+ celll.getCircularity();
						texte+=";"+ celll.getRatio_lumenwall();
					}
					pt = new Point(446, 968);
					if (listpixX.contains(pt)) {
						texte+="\nx"+pt.x+ "/y" + pt.y;
						texte+=";"+celll.getPerimeter();
						texte+=";"+celll.getAera();
						texte+=";"+celll.getLumen_area();
						texte+=";"+celll.getWall_area();
						texte+=";"+ celll.getCircularity();
						texte+=";"+ celll.getRatio_lumenwall();
					}

					pt = new Point(1493,584);
					if (listpixX.contains(pt)) {
						texte+="\nx"+pt.x+ "/y" + pt.y;
						texte+=";"+celll.getPerimeter();
						texte+=";"+celll.getAera();
						texte+=";"+celll.getLumen_area();
						texte+=";"+celll.getWall_area();
						texte+=";"+ celll.getCircularity();
						texte+=";"+ celll.getRatio_lumenwall();
					}
					pt = new Point(1549,921);
					if (listpixX.contains(pt)) {
						texte+="\nx"+pt.x+ "/y" + pt.y;
						texte+=";"+celll.getPerimeter();
						texte+=";"+celll.getAera();
						texte+=";"+celll.getLumen_area();
						texte+=";"+celll.getWall_area();
						texte+=";"+ celll.getCircularity();
						texte+=";"+ celll.getRatio_lumenwall();
					}
					pt = new Point(72,756);
					if (listpixX.contains(pt)) {
						texte+="\nx"+pt.x+ "/y" + pt.y;
						texte+=";"+celll.getPerimeter();
						texte+=";"+celll.getAera();
						texte+=";"+celll.getLumen_area();
						texte+=";"+celll.getWall_area();
						texte+=";"+ celll.getCircularity();
						texte+=";"+ celll.getRatio_lumenwall();
					}
					try{
						writer = new FileWriter("fileCell" + shortname + ".csv", false);
						writer.write(texte);
					}catch (IOException ex) {
						ex.printStackTrace();
					} finally 	{
						if (writer != null){
							try {
								writer.close();
							} catch (IOException e){
								e.printStackTrace();
							}
						}
					}
				}
				// Every cell's pixel list is painted in its file's colour. A seed cell's centre is
				// marked with a 3x3 white square, other cells with a single white pixel.
				if (celll.seed) {
					List<Point> listpix = celll.getPixelList();
						for (int j = 0; j < listpix.size(); j++) {
							Point p = listpix.get(j);
							dataDisplay.putPixel(p.x, p.y, couleur);
					}
					point = celll.getCenter();
					dataDisplay.putPixel(point.x, point.y, couleurCentre);
					dataDisplay.putPixel(point.x, point.y + 1, couleurCentre);
					dataDisplay.putPixel(point.x, point.y - 1, couleurCentre);
					dataDisplay.putPixel(point.x + 1, point.y + 1, couleurCentre);
					dataDisplay.putPixel(point.x + 1, point.y - 1, couleurCentre);
					dataDisplay.putPixel(point.x + 1, point.y, couleurCentre);
					dataDisplay.putPixel(point.x - 1, point.y - 1, couleurCentre);
					dataDisplay.putPixel(point.x - 1, point.y + 1, couleurCentre);
					dataDisplay.putPixel(point.x - 1, point.y, couleurCentre);
				} else {
					List<Point> listpix = celll.getPixelList();
					for (int j = 0; j < listpix.size(); j++) {
						Point p = listpix.get(j);
						dataDisplay.putPixel(p.x, p.y, couleur);
					}
					point = celll.getCenter();
					dataDisplay.putPixel(point.x, point.y,couleurCentre); 
	}
}}
		// Integer percentages; an empty file list gives 0.
		good = (good * 100) / Math.max(1, fileList.size());
		verified = (verified * 100) / Math.max(1, fileList.size());
		undefined = (undefined * 100)/ Math.max(1, fileList.size());
		String version;
		version = IJ.getVersion();
		tooold=true;
		// This is a plain String comparison, so "1.45r" counts as older and "1.46a" as newer. When
		// the version is older, the label is drawn with the two-coordinate drawString form.
		if (version.compareTo(new String("1.45s"))<0) tooold=true;
		else tooold=false;
		for (XFile xFile : fileList) {
			// Each file's id is written at its first cell's centre. A file with more than 10 cells
			// gets a second label at its middle cell; with 11 cells, that is index 5.
			int x0 = xFile.getCellList().getFirst().getCenter().x;
			int y0 = xFile.getCellList().getFirst().getCenter().y;
			String idF = String.valueOf(xFile.getId());
			if (xFile.getCellList().size()>10){
				int posi = xFile.getCellList().size()/2;
				int x1 = xFile.getCellList().get(posi).getCenter().x;
				int y1 = xFile.getCellList().get(posi).getCenter().y;
				if (tooold) dataDisplay.drawString(idF, x1, y1);
				else dataDisplay.drawString(idF, x1, y1, Color.white);
			}
			if (tooold) dataDisplay.drawString(idF, x0, y0);			
			else dataDisplay.drawString(idF, x0, y0, Color.white);			
						
		}
		return dataDisplay;
	}
	
	/**
	 * Each pass reads slice 1 and then deletes it, so the next pass reaches the following slice.
	 * The cast requires RGB slices. Only the first saturation slice's processor is returned.
	 */
	private ImageProcessor splitSaturation() {
		int w = imp.getWidth();
		int h = imp.getHeight();
		ImageStack hsbStack = imp.getStack();
		ImageStack satStack = new ImageStack(w, h);
		int n = hsbStack.getSize();
		for (int i = 1; i <= n; i++) {
			IJ.showStatus(i + "/" + n);
			byte[] hue = new byte[w * h];
			byte[] s = new byte[w * h];
			byte[] b = new byte[w * h];
			ColorProcessor cp = (ColorProcessor) hsbStack.getProcessor(1);
			cp.getHSB(hue, s, b);
			hsbStack.deleteSlice(1);
			satStack.addSlice(null, s);
			IJ.showProgress((double) i / n);
		}
		return new ImagePlus("(saturation)", satStack).getProcessor();
	}

}
