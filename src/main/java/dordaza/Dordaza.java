/*
 * Runs an ImageJ cell-segmentation pipeline on one opened image, or on every image in that image's
 * folder, using settings gathered in a dialog. make shows the dialog through showDialog, then
 * calls analyse, which resets the log, records the settings and hands each accepted file to
 * analyseImage. analyseImage chains background subtraction, contrast scaling, median and Gaussian
 * filtering, a watershed and several pixel-level edge repairs. It then builds FData and FGraph
 * objects, merges basins, classifies cells and writes a CSV through DordazaOutput. Most settings
 * live in static fields, so all instances share them, and the dialog's last answers become the
 * next run's defaults unless a constructor overwrites them.
 */
package dordaza;

import gui.StatusBar;

import ij.IJ;
import ij.ImagePlus;
import ij.gui.GenericDialog;
import ij.io.FileInfo;
import ij.plugin.filter.GaussianBlur;
import ij.plugin.filter.PlugInFilter;
import ij.plugin.filter.RankFilters;
import ij.process.Blitter;
import ij.process.ByteProcessor;
import ij.process.ColorProcessor;
import ij.process.ImageProcessor;

import java.awt.image.PixelGrabber;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import segmentation.WatershedAlgorithm;

import utilities.Folder;
import utilities.Path;
import utilities.Saverx;

public class Dordaza {
// input parameters
    private String arg;	
    private ImagePlus imp;
    /**
     * Per-pixel red, green and blue triples indexed [x][y], filled by extractPixel for the current
     * image; 8-bit input stores its grey value three times.
     */
    private int[][][] fimage = null;
    private static String outputthickness;
    private static String outputimagespath;
    private static String outputresultspath;
    private static String outputformat;
    private boolean outputsaved;
    private int stackSize;	
    private boolean canceled;
    public static final int FILTEREDIMG = 0;
    public static final int ORIGINIMG = 1;
    public static final int BINARY = 2;
    private static String inputtype;
    /**
     * Micrometres per pixel. No constructor resets it, so a value entered in one dialog carries
     * over to later instances; it is passed to DordazaOutput.
     */
    private static double scale_factor = 1;
    /**
     * Radius for the RankFilters median pass; showDialog truncates it to a whole number and raises
     * anything below 1 to 1.
     */
    private static double mf_radius = 2;
    /**
     * Gaussian sigma applied to the inverted image before the watershed; showDialog clamps it the
     * same way as the median radius.
     */
    private static double bf_radius = 2;
    /**
     * 1, 2 or 3, selecting which wall-thickness output is written; derived from outputthickness in
     * showDialog.
     */
    private int thickness_values;
    /**
     * True for the stained-image path; false makes analyseImage first rewrite the image through
     * nonColoree.
     */
    private boolean colored;

    /**
     * Defaults: both output paths point to the working directory and intermediate saving is off.
     * Since most fields are static, this also overwrites values left by an earlier instance or
     * dialog.
     */
    public   Dordaza() {
        inputtype ="colored images";
        outputthickness = "median";
        thickness_values = 1;
        outputimagespath = System.getProperty("user.dir");
        outputresultspath = System.getProperty("user.dir");
        outputsaved = false;        
        outputformat = "bmp";
        mf_radius=2;
        bf_radius=2;
        colored=true;
    }

    /**
     * Unlike the other constructors, this one leaves bf_radius at whatever value the static field
     * already holds, which is 2 unless something changed it earlier.
     */
    public   Dordaza(String imagespath, String resultspath, boolean saved, String format) {
        inputtype ="colored images";
        outputthickness = "median";
        thickness_values = 1;
        outputimagespath = imagespath;
        outputresultspath = resultspath;
        outputsaved = saved;
        outputformat = format;
        mf_radius=2;
        colored=true;
    }

    /**
     * mfsize becomes the median radius and bfsize the blur sigma; the paths, the saving flag and
     * the format are stored as given.
     */
    public   Dordaza(final int msfsize, final int msfsigma, int mfsize, int bfsize, String imagespath, String resultspath, boolean saved, String format) {
        inputtype ="colored images";
        outputthickness = "median";
        thickness_values = 1;
        outputimagespath = imagespath;
        outputresultspath = resultspath;
        outputsaved = saved;
        outputformat = format;
        mf_radius=mfsize;
        bf_radius=bfsize;
        colored=true;
    }

 
    private double getBlurRadius() {
        return bf_radius;
    }

    public static String getOutputFormat() {
        return outputformat;
    }

    public static String getOutputImagesPath() {
        return outputimagespath;
    }

    public static String getOutputResultsPath() {
        return outputresultspath;
    }


    /**
     * GenericDialog returns numbers, choices, strings and booleans in the order they were added,
     * so the getNext calls below must follow the add calls exactly; reordering one side silently
     * swaps settings. On cancel the method returns false before reading anything, so every setting
     * keeps its previous value.
     */
    public boolean showDialog(ImagePlus imp) {
        GenericDialog gd = new GenericDialog("Dordaza 2.0.a - settings");
		 
        gd.addNumericField("input - pixel size (µm) : ", scale_factor, 5);
      
        String[] types = new String[2];
        types[0] = "colored images";
        types[1] = "non colored images";		
        gd.addChoice("input - type ", types, inputtype);
       
        gd.addNumericField("Median - radius (px) : ", mf_radius, 0);
     
        gd.addNumericField("Blur - radius (px) : ", bf_radius, 0);
		
        String[] thickness = new String[3];
        thickness[0] = "median";
        thickness[1] = "average & deviation";		
        thickness[2] = "all values";		
        gd.addChoice("output - wall thickness ", thickness, outputthickness);
        gd.addStringField("output images  - path ", outputimagespath, 20);
        gd.addStringField("output results - path ", outputresultspath, 20);
        gd.addCheckbox("Save intermediary steps ?", outputsaved);
        String[] names = new String[5];
        names[0] = "bmp";
        names[1] = "gif";		
        names[2] = "jpeg";		
        names[3] = "png";		
        names[4] = "tif";
        gd.addChoice("output - format ", names, outputformat);
        gd.showDialog();
        
        if (gd.wasCanceled()) 
            return false;
        // A pixel size of zero or less falls back to 1.0.
        scale_factor = gd.getNextNumber();
        if (scale_factor <= 0.0)
            scale_factor = 1.0;
        inputtype = gd.getNextChoice();
        if (inputtype.contentEquals("colored images"))colored=true;
        else colored =false;
        // The cast drops the fraction, so 2.7 becomes 2 and 0.4 becomes 0, which the next test
        // raises to 1.
        mf_radius = (int) gd.getNextNumber();
        if (mf_radius < 1.0)
            mf_radius = 1.0;
        bf_radius = (int) gd.getNextNumber();
        if (bf_radius < 1.0)
            bf_radius = 1.0;
        outputthickness = gd.getNextChoice();
        // 1 is median, 2 is average and deviation, and any other choice is 3 (all values); this
        // value is passed to DordazaOutput.
        if (outputthickness.contentEquals("median"))
            thickness_values = 1;
        else if (outputthickness.contentEquals("average & deviation"))
            thickness_values = 2;
        else 
            thickness_values = 3;
        outputimagespath = gd.getNextString();
        outputresultspath = gd.getNextString();
        outputsaved = gd.getNextBoolean();
        outputformat = gd.getNextChoice();
		
       
        // The same settings are echoed here to the console and written again to the log file by
        // analyse.
        System.out.println("Dordaza 2.0.a - settings");
        System.out.println("                     input scale factor (µm) : " + scale_factor);
        System.out.println("                     input type : " + inputtype);
	System.out.println("                     median filter | size (px) : " + mf_radius);
	System.out.println("                     blur filter | size (px) : " + bf_radius);
        System.out.println("                     output parameter | wall thickness : " + outputthickness);
        System.out.println("                     output images | path : " + outputimagespath);
        System.out.println("                     output results | path : " + outputresultspath);
        System.out.println("                     output | saved ? " + outputsaved + " - format : " + outputformat);
		
        return true;
    }
   /**
    * Returns 1 only when the dialog is accepted and opening is 1 or 2; a null image, a cancel or
    * any other opening value returns 0 without analysing.
    */
   public int make(String arg, ImagePlus imp, int opening) {
        if (imp == null)
			return 0;
		this.arg = arg;
        this.imp = imp;
			
		stackSize = 0;
		boolean apply;
		apply = showDialog(imp);
        if (apply) {
            // 1 : single image, 2 : whole folder
            if (opening == 1 || opening == 2) {
                // The analysis runs whatever flags come back.
                IJ.setupDialog(imp, PlugInFilter.DOES_8G+PlugInFilter.DOES_16+PlugInFilter.DOES_32+PlugInFilter.DOES_RGB+PlugInFilter.SUPPORTS_MASKING);			 
                analyse(imp, opening);              
                return 1;
            }
            else 
				return 0;
        }
        else {
            System.out.println("Dordaza - aborted by the user " );
  	    return 0;
        }
    }

    
    //------------------------------------------------------------
    private void analyse(ImagePlus imp, int opening) {        
//------------------------------------------------------------
       
        imp.getStack();
        imp.getStackSize();

        // Every output path below ends with this separator so that file names can be appended
        // directly.
        String separator = String.valueOf(File.separatorChar);

        System.out.println("dordaza.... separator = " + separator);

//resetting result file
        Saverx.resetLog();
        // After the reset, the log starts with this run's settings; in folder mode the entries for
        // every image follow in the same log.
        Saverx.saveInLog("Dordaza 2.0.a - settings");
        Saverx.saveInLog("   input scale factor (µm) : " + scale_factor);
        Saverx.saveInLog("   input type : " + inputtype);
		Saverx.saveInLog("   median filter | size (px) : " + mf_radius);
		Saverx.saveInLog("   blur filter | size (px) : " + bf_radius);
        Saverx.saveInLog("   output parameter | wall thickness : " + outputthickness);
        Saverx.saveInLog("   output images | path : " + outputimagespath);
        Saverx.saveInLog("   output results | path : " + outputresultspath);
        Saverx.saveInLog("   output | saved ? " + outputsaved + " - format : " + outputformat);
        Saverx.saveInLog("_________________________________________________________________");

        if (opening == 1) {
            //retrieving file name for detecting file extension	
            String extension = Path.getExtension(imp.getTitle());
            // The extension test is case-sensitive: all-lowercase or all-uppercase forms pass,
            // while a mixed form such as Tif is skipped with no log entry.
            if ( extension.equals("bmp") || extension.equals("jpg") || extension.equals("jpeg") || extension.equals("gif") || extension.equals("tif") || extension.equals("tiff") || extension.equals("png") 
                    || extension.equals("BMP") || extension.equals("JPG") || extension.equals("JPEG") || extension.equals("GIF") || extension.equals("TIF") || extension.equals("TIFF") || extension.equals("PNG") ){
                String pathimg = getOutputImagesPath() + separator;
                String pathres = getOutputResultsPath() + separator;
              
                // Besides the extension, the format ImageJ recorded when opening the file must be
                // one of four kinds, or the file is logged and skipped. The current image is
                // analysed with display on, so its intermediate windows are shown.
                int fileformat = imp.getOriginalFileInfo().fileFormat;
                // PNG files are read through image I/O.
                if (fileformat == FileInfo.TIFF || fileformat == FileInfo.BMP || fileformat == FileInfo.GIF_OR_JPG || fileformat == FileInfo.IMAGEIO ) {
                    analyseImage(imp, pathimg, pathres, true);               
                }
                else {
                    Saverx.saveInLog("warning : treatment of file " + imp.getTitle() + " aborted - bad fileformat returned (" + fileformat + ")");
                }
            }
        }
        else if (opening == 2) {                                   
            // Folder mode processes the directory the current image was loaded from. Results go to
            // a subfolder with that directory's short name under each output path; for example,
            // images in a folder named stemA get their outputs under stemA in both output paths.
            String folder = imp.getOriginalFileInfo().directory;
            String shortfolder = Path.getShortName(folder);
            System.out.println("   >>> folder " + folder);
            System.out.println("              " + shortfolder);
            String path = getOutputImagesPath() + separator;
			Saverx.addFolder(path, shortfolder);
            String pathimg = path + shortfolder + separator;
            path = getOutputResultsPath() + separator;
            Saverx.addFolder(path, shortfolder);
            path += shortfolder + separator;
            String pathres = path;
            File inputDir = new File(folder);			
            // Each entry that is a file with an accepted extension is opened as a new ImagePlus
            // and analysed with display off, so no windows open for it.
            File[] imgList = Folder.getFilesList(inputDir);
            StatusBar.showStatus(""); 
            for (int i = 0; i < imgList.length; i++) {
                if (imgList[i].isFile() == true) {
                    //retrieving file extension
                    String extension = Path.getExtension(imgList[i].getName());
                    if ( extension.equals("bmp") || extension.equals("jpg") || extension.equals("jpeg") || extension.equals("gif") || extension.equals("tif") || extension.equals("tiff") || extension.equals("png") 
                            || extension.equals("BMP") || extension.equals("JPG") || extension.equals("JPEG") || extension.equals("GIF") || extension.equals("TIF") || extension.equals("TIFF") || extension.equals("PNG") ){
                        String fname = imgList[i].getParent() + separator + imgList[i].getName();
                        ImagePlus mimp = new ImagePlus(fname);
                        // A file ImageJ could not open has no file info; it is mapped to UNKNOWN
                        // so it falls into the warning branch instead of failing here.
                        int fileformat = mimp.getOriginalFileInfo() == null ? FileInfo.UNKNOWN : mimp.getOriginalFileInfo().fileFormat;                    
                        if (fileformat == FileInfo.TIFF || fileformat == FileInfo.BMP || fileformat == FileInfo.GIF_OR_JPG || fileformat == FileInfo.IMAGEIO ) {
                            analyseImage(mimp, pathimg, pathres, false);                
                        }
                        else {
                            Saverx.saveInLog("warning : treatment of file " + fname + " aborted - bad fileformat returned (" + fileformat + ")");
                        }
                    }
                }
            }
            StatusBar.showStatus("process ended");
        }
    }

//------------------------------------------------------------
    private void processMedianFilter(ImageProcessor imageProcessor) {
//------------------------------------------------------------
        System.out.println("Applying median filter...");
        // Two passes, both in place: ImageJ's fixed 3x3 median, then a circular RankFilters median
        // of radius mf_radius.
        Saverx.saveInLog("   Applying median filter...");
        StatusBar.showStatus("median filter");
        imageProcessor.medianFilter();
		RankFilters median = new RankFilters();
		median.rank(imageProcessor, mf_radius, RankFilters.MEDIAN);
    }

//------------------------------------------------------------
    private void processBlurFilter(ImageProcessor image, double radius) {
//------------------------------------------------------------
        System.out.println("Applying blur...");
        Saverx.saveInLog("   Applying blur...");
        StatusBar.showStatus("Blur flitering");
        GaussianBlur gb = new GaussianBlur();
        // blurGaussian takes a sigma in x and y, not a kernel width; 0.002 is the accuracy that
        // bounds the kernel size, and the processor is changed in place.
        gb.blurGaussian(image, radius, radius, .002);
    }

    private void extractPixel(ImagePlus imagePlus) {
        // PixelGrabber fills this array with packed default-RGB ints in row order, so index x + y
        // * width picks pixel (x, y).
        int[] pixels = new int[imagePlus.getWidth() * imagePlus.getHeight()];
        try {
            PixelGrabber pg = new PixelGrabber(imagePlus.getImage(), 0, 0, imagePlus.getWidth(), imagePlus.getHeight(), pixels, 0, imagePlus.getWidth());
            pg.grabPixels();
        }
        catch (InterruptedException e) {                
        }
        fimage = new int[imagePlus.getWidth()][imagePlus.getHeight()][];
        for (int y = 0; y < imagePlus.getHeight(); y++) {
            for (int x = 0; x < imagePlus.getWidth(); x++) {	
                int pixel = pixels[x + y * imagePlus.getWidth()];
                int[] rgb = new int[3];
                // For 8-bit images only the low byte is read and copied into all three channels;
                // other depths are split into bytes, e.g. 0x336699 gives 51, 102 and 153.
                if (imagePlus.getBitDepth() == 8) {
                    rgb[0] = (pixel & 0xff); 			
                    rgb[1] = rgb[0]; 			
                    rgb[2] = rgb[0]; 			
                }
                else {
                    rgb[0] = (pixel & 0xff0000) >> 16; 			
                    rgb[1] = (pixel & 0xff00) >> 8; 			
                    rgb[2] = (pixel & 0xff); 	
                } 			
                fimage[x][y] = rgb;
            }
        }
	}
//------------------------------------------------------------
    private void analyseImage(ImagePlus im, String pathimg, String pathres, boolean display) {
//------------------------------------------------------------
        String shortname = Path.getRootName(im.getTitle());
        // ip keeps the processor of the image as loaded. im may be replaced below for non-colored
        // input, but the colour copy handed to FData is still built from ip.
        ImageProcessor ip = im.getProcessor();
        
        System.out.println("Extracting pixels...");
        Saverx.saveInLog("image " + shortname);
        Saverx.saveInLog("   Extracting pixels...");
        StatusBar.showStatus("Pixels extraction");
        extractPixel(im);   
        
        if(!colored){
            // For non-colored input, the rest of the pipeline works on this rewritten copy, while
            // ip and the loaded image stay unchanged.
            ImageProcessor imgNC = nonColoree(ip.duplicate());
            im = new ImagePlus("test", imgNC); 
        }
        // The background-subtracted image is scaled to 8 bits, stretched by the factor from
        // processHistogramThreshold so its histogram peak lands near 255, then median-filtered.
        ImageProcessor filteredImg = processExtractCell(im);
        filteredImg= filteredImg.convertToByte(true);
        // The coefficient is computed on a duplicate and then applied to filteredImg; multiply on
        // a byte image clamps results at 255.
        int coeff = processHistogramThreshold(filteredImg.duplicate());
        filteredImg.multiply(coeff);
        processMedianFilter(filteredImg);
        
        // Each preview ImagePlus starts on im's processor only to get a size and type;
        // setProcessor then swaps in the result. With display off, it is never shown.
        ImagePlus temppreMed = new ImagePlus(shortname + "_Median_", im.getProcessor());
        if (display)
            temppreMed.show();   
        
        ImageProcessor imgMedian = filteredImg;
        temppreMed.setProcessor(null, imgMedian);
        temppreMed.updateAndDraw();
       
        // A binary copy taken before inversion and blur, kept until graph.setBinaryMasks receives
        // it.
        ImageProcessor imgForClustering = filteredImg.duplicate();
        imgForClustering.autoThreshold();
       
        // filteredImg is inverted and smoothed with sigma bf_radius, then processed by
        // WatershedAlgorithm with the range 0 to 255.
        filteredImg.invert();
        processBlurFilter(filteredImg, getBlurRadius());
        
        ImagePlus temppreLPE = new ImagePlus(shortname + "_Smooth_", im.getProcessor());
        if (display)
            temppreLPE.show();   
        temppreLPE.setProcessor(null, filteredImg);
        temppreLPE.updateAndDraw();
       
        if (outputsaved) {
            String smoothpath = pathimg + shortname + "_Smooth";
            Saverx.save(temppreLPE, smoothpath, getOutputFormat());
        }
        
        System.out.println("WaterShed algorithm...");
        Saverx.saveInLog("   WaterShed algorithm...");
        StatusBar.showStatus("Watershed step");
        WatershedAlgorithm watershed = new WatershedAlgorithm();
        ImageProcessor watershedImg = watershed.process(filteredImg, 0, 255);
        // After this inversion, the repair steps below treat 0 as edge and 255 as background: gap
        // filling, skeletonizing, corner thinning, extending loose ends to the border, then the
        // border frame.
        watershedImg.invert();
        processGapCorrection(watershedImg);
        ((ByteProcessor) watershedImg).skeletonize();
        processSquareCorrection(watershedImg );
	processCompleteBorder(watershedImg);
	processImageBorder(watershedImg);
        
        ImagePlus imgOut = new ImagePlus(shortname + "_Watershed_", im.getProcessor());
        if (display)
            imgOut.show();
      
        imgOut.setProcessor(null, watershedImg);
        imgOut.updateAndDraw();
        
        if (outputsaved) {
            String watershedpath = pathimg + shortname + "_Watershed";
            Saverx.save(imgOut, watershedpath, getOutputFormat());
        }
        
        StatusBar.showStatus("Watershed inversion");
        // Edges become 255 again. FData, the ADD overlay and the graph all receive this version.
        watershedImg.invert(); 
        
        // Over-segmentation input: the background-subtracted cells minus the dark-line response of
        // processExtractWall, both as median-filtered 8-bit images, then contrast-stretched the
        // same way as filteredImg.
        ImageProcessor wall = processExtractWall(im);
        wall = wall.convertToByte(true);
        processMedianFilter(wall);
        ImageProcessor imgToOverSegmentation = processExtractCell(im);
        imgToOverSegmentation = imgToOverSegmentation.convertToByte(true);
        processMedianFilter(imgToOverSegmentation);
        // Byte subtraction clamps at 0, so pixels where the wall response exceeds the cell
        // response become 0.
        imgToOverSegmentation.copyBits(wall, 0, 0, Blitter.SUBTRACT);
        int coef = processHistogramThreshold(imgToOverSegmentation);
        imgToOverSegmentation.multiply(coef);
        
        if (display)
            new ImagePlus("OverSegmentation", imgToOverSegmentation).show();
        if (outputsaved) {
            String overpath = pathimg + shortname + "_Over";
            Saverx.save(new ImagePlus("OverSegmentation", imgToOverSegmentation), overpath, getOutputFormat());
        }
        Saverx.saveInLog("   Watershed basins extraction...");
        StatusBar.showStatus("Watershed basins extraction");
        // key 1 : original colors, key 0 : image to segment
        HashMap<Integer, ImageProcessor> maskmap = new HashMap<Integer, ImageProcessor>();
        // The colour copy is built from the processor read before any grey conversion, so key 1
        // keeps the loaded pixels, converted to RGB for 8-bit input.
        ImageProcessor origin = new ColorProcessor(ip.getWidth(), ip.getHeight(), (int[]) ip.convertToRGB().getPixelsCopy());
        maskmap.put(1, origin);
        maskmap.put(0, imgToOverSegmentation);
        FData data = new FData(watershedImg, maskmap);
        ImageProcessor datadisplay = data.display();
        
        // Adds the edge image onto im's own processor, so edge pixels saturate to white. For
        // colored input this is the loaded image, and the updateAndDraw call further down
        // refreshes its window.
        im.getProcessor().copyBits(watershedImg, 0, 0, Blitter.ADD);
        ImagePlus basin = new ImagePlus(shortname + "_Basins_", im.getProcessor());
        if (display)
            basin.show();
        if (outputsaved) {
            String basinpath = pathimg + shortname + "_Basins";
            Saverx.save(basin, basinpath, getOutputFormat());
        }
        // The first Basins save holds the edge overlay; after this swap, the second save, whose
        // name ends with an underscore, holds FData's display.
        basin.setProcessor(null, datadisplay);
        basin.updateAndDraw();
    
        im.updateAndDraw();
        if (outputsaved) {
            String basinspath = pathimg + shortname + "_Basins_";
            Saverx.save(basin, basinspath, getOutputFormat());
        }
       
        System.out.println("Creating graph... ");
        StatusBar.showStatus("Graph building");
        Saverx.saveInLog("   Creating graph...");
        FGraph graph = new FGraph(data);
        
        ImagePlus graphImg = new ImagePlus(shortname + "_Graph_", im.getProcessor());
        if (display)
            graphImg.show();
        graphImg.setProcessor(null, graph.display());
        graphImg.updateAndDraw();
        if (outputsaved) {
            String graphpath = pathimg + shortname + "_Graph";
            Saverx.save(graphImg, graphpath, getOutputFormat());
        }
        
        Saverx.saveInLog("   Basins merging...");
        StatusBar.showStatus("Basins merging");
        // The merge threshold is the grey level with the smallest non-zero count; the <= test lets
        // a later bin win ties, e.g. counts of 5 at levels 3 and 200 give 200. 100 remains only if
        // every bin is empty.
        int [] valueHistogram = imgToOverSegmentation.getHistogram();
        // The starting minimum is above any count, so any non-empty bin can replace it.
        double minValue=Double.MAX_VALUE;
        int threshold = 100;
        for(int i= 0; i<valueHistogram.length;i++){
            if (valueHistogram[i]!=0){
                if (valueHistogram[i]<=minValue){
                    minValue=valueHistogram[i];
                    threshold=i;
                }                               
            }               
        }
        System.out.println("seuil : "+ threshold);
        graph.fuseBasins(threshold);  
        
        Saverx.saveInLog("   Edges angulations...");
        StatusBar.showStatus("Edges angulation");
        graph.analyzeEdgeAngulation();
        // The binary copy thresholded before inversion reaches the graph here, after angulation
        // and before edge selection.
        graph.setBinaryMasks(imgForClustering);
        
        Saverx.saveInLog("   Edges reduction...");
        StatusBar.showStatus("Edges reduction");
        graph.selectOrientedEdges();
       // FData's display is rebuilt after edge selection so that it reflects the reduced graph.
       datadisplay = data.display();
       
        Saverx.saveInLog("   Graph reduction...");
        StatusBar.showStatus("Graph reduction");
        ImagePlus graphImg_red = new ImagePlus(shortname + "_Graph_reduce_", im.getProcessor());
        if (display)
            graphImg_red.show();
        graphImg_red.setProcessor(null, graph.display());
        // XOR keeps the pixels where the graph drawing and FData's display differ.
        graphImg_red.getProcessor().copyBits(datadisplay, 0, 0, Blitter.XOR);
        graphImg_red.updateAndDraw();
        if (outputsaved) {
            String redgraphpath = pathimg + shortname + "_ReducedGraph";
            Saverx.save(graphImg_red, redgraphpath, getOutputFormat());
        }
        System.out.println("Files dectection...");
        StatusBar.showStatus("Files dectection");
        Saverx.saveInLog("   Files dectection...");
        // Files are detected and recorded on the graph before FClassification receives it.
        graph.detectFile2010();
        graph.recordFile();
        Saverx.saveInLog("   Cell classification...");
        StatusBar.showStatus("Cell classification");
        new FClassification(graph, shortname);
        
        Saverx.saveInLog("   Results writing...");
        StatusBar.showStatus("Results saving");
        System.out.println("writing classification results...");
        Saverx.saveInLog("   Files dectection (2)...");
     
        // Unlike the other intermediate images, the threads image is saved whether or not
        // outputsaved is set.
        ImagePlus thread_image = new ImagePlus(shortname + "_Threads", im.getProcessor());
        thread_image.setProcessor(null, graph.displayFiles());
        String threadpath = pathimg + shortname + "_Threads";
        Saverx.save(thread_image, threadpath, getOutputFormat());
        if (display)
            thread_image.show();
        Saverx.saveInLog("   Results writing in " + pathres + ".CSV");        
        StatusBar.showStatus("Results saving");
        System.out.println("writing results...");
        // DordazaOutput receives the pixel size and the thickness selector; the CSV is written to
        // pathres followed by the image's root name.
        DordazaOutput output = new DordazaOutput(graph, scale_factor, thickness_values);
        output.write(pathres + shortname, DordazaOutput.CSV);
        Saverx.saveInLog("   done...");
        StatusBar.showStatus("");
        // Status text and progress are cleared so the next image or run starts from a blank bar.
        StatusBar.showProgress(0);
    }

   
   
    //------------------------------------------------------------
// Clear the image border
    private void processImageBorder(ImageProcessor imp) {
//------------------------------------------------------------
       for (int i = 0; i <= imp.getWidth(); i++) {
            // Writes 0, the edge value at this stage, into the outermost rows and columns, so
            // basins touching the border are closed by a frame of edge pixels.
            imp.putPixel(i, 0, 0);
            imp.putPixel(i, imp.getHeight() - 1, 0);
        }
        for (int j = 0; j <= imp.getHeight(); j++) {
            imp.putPixel(0, j, 0);
            imp.putPixel(imp.getWidth() - 1, j, 0);
        }   
    }

//------------------------------------------------------------
// Extend edge ends lying near the border up to the border
    private void processCompleteBorder(ImageProcessor imp) {
//------------------------------------------------------------
	for (int i = 1; i < imp.getWidth() - 1; i++) {
            for (int j = 1; j < imp.getHeight() - 1; j++) {
                // compteur counts the 0-valued 8-neighbours of an edge pixel; exactly one such
                // neighbour marks the loose end of a line.
                int compteur = 0;
		if (imp.get(i, j) == 0) {
                    if (imp.get(i - 1, j) == 0)
                        compteur++; //cote gauche
                    if (imp.get(i - 1, j - 1) == 0)
                        compteur++; //coin haut gauche
                    if (imp.get(i - 1, j + 1) == 0)
                        compteur++; //coin bas gauche
                    if (imp.get(i + 1, j) == 0)
			compteur++; //cote droit
                    if (imp.get(i + 1, j - 1) == 0)
                        compteur++; //coin haut droit
                    if (imp.get(i + 1, j + 1) == 0)
                        compteur++; //coin bas droit
                    if (imp.get(i , j - 1) == 0)
                        compteur++; //cote haut
                    if (imp.get(i, j + 1) == 0)
                        compteur++; //cote bas
                    // A loose end is extended straight to the border, horizontally when it is
                    // nearer the left or right side than the top or bottom and vertically
                    // otherwise, and only if it lies within 15 pixels of that side. In a 200x300
                    // image, an end at (10, 120) has min(10, 190) = 10 < min(120, 180), so row 120
                    // is set to 0 from x = 10 down to 0.
                    if (compteur == 1) {
                        int iBorderMax = Math.abs(imp.getWidth() - i);
                        int jBorderMax = Math.abs(imp.getHeight() - j);
                        if (Math.min(i, iBorderMax) < Math.min(j, jBorderMax)) {
                            if (i <= 15) {
                                for (int k = i; k >= 0; k--)
                                    imp.putPixel(k, j, 0);
                            }	
                            else
                                if (i >= imp.getWidth() - 15)
                                    for (int k = i; k <= imp.getWidth() - 1; k++)
                                        imp.putPixel(k, j, 0);
                        }	
                        else {
                            if (j <= 15) {
                                for (int k = j; k >= 0; k--)
                                    imp.putPixel(i, k, 0);
                            }	
                           else
                                if (j >= imp.getHeight() - 15)
                                    for (int k = j; k <= imp.getHeight() - 1; k++)
                                        imp.putPixel(i, k, 0);
                        }	
                    }
                }			
            }	
        }				
    }
   
//------------------------------------------------------------
// uniform the wall thickness in the tricellular corners
    private void processSquareCorrection(ImageProcessor imp ) {
//------------------------------------------------------------
	for (int i = 1; i < imp.getWidth() - 2; i++) {
            for (int j = 1; j < imp.getHeight() - 2; j++) {
                // Finds 2x2 blocks of edge pixels at junctions and sets one of the four to 255,
                // thinning the corner. The first matching case wins, testing top-left,
                // bottom-left, bottom-right, then top-right; a block with none of the tested
                // neighbours set stays. Loops stop two short of the right and bottom sides because
                // the tests read i+2 and j+2.
                if(imp.get(i,j)==0 && imp.get(i+1,j)==0 && imp.get(i,j+1) == 0 && imp.get(i+1,j+1) == 0 ) {   
                    if (imp.get(i-1,j) == 0 || imp.get(i,j-1) == 0) {   
                        imp.putPixel(i, j, 255);
                    }
                    else if (imp.get(i-1,j+1) == 0 || imp.get(i,j+2) == 0) {
                        imp.putPixel(i, j+1, 255);
                    }
                    else if (imp.get(i+1,j+2) == 0 || imp.get(i+2,j+1) == 0) {
                        imp.putPixel(i+1, j+1, 255);
                    }
                    else {
                        if (imp.get(i+2,j) == 0 || imp.get(i+1,j-1) == 0 ) {
                            imp.putPixel(i+1, j, 255);
                        }			
                    }
                }
            }    				
        }					
    }
  
//------------------------------------------------------------
// add segments linking close edges
    private void processGapCorrection(ImageProcessor imp) {
//------------------------------------------------------------
         for (int i = 1; i < imp.getWidth() - 1; i++) {
            for (int j = 1; j < imp.getHeight() - 1; j++) { 		
                // A 255 pixel whose four direct neighbours are all 0 is a one-pixel hole between
                // edges and is filled with 0. The scan writes in place, so a filled pixel already
                // counts as 0 when its right and lower neighbours are tested.
                if(imp.get(i,j)==255 && imp.get(i-1,j)==0 && imp.get(i+1,j)==0 && imp.get(i,j-1) == 0 && imp.get(i,j+1) == 0 ) {   
                    imp.putPixel(i, j, 0);
                }			
            }					
        }						
    }	
        //------------------------------------------------------------
    private int processIntervalHistogram(ImageProcessor imageProcessor){
        //------------------------------------------------------------
        int[] pixelTab = imageProcessor.getHistogram();
         // Counts consecutive non-empty bins from bin 0 and stops at the first empty one, since
         // setting i to the length ends the loop. Bins 0 to 99 filled and bin 100 empty give 100
         // whatever lies above; an empty bin 0 gives 0.
         int histoSize = 0;
         for (int i = 0; i < pixelTab.length; i++) {	
            if (pixelTab[i] != 0) {
                histoSize=histoSize+1;
            } else
            {
                   i=pixelTab.length;
            }
         }
         return histoSize;
    }
    
    //------------------------------------------------------------
    private  int processHistogramThreshold(ImageProcessor imageProcessor) {
        //------------------------------------------------------------
        int[] pixelHistogramTemp =  imageProcessor.getHistogram();
        // The first copy has the bins below the 20% cut zeroed and is then sorted, so its last
        // entry is the largest count from the cut upward; this copy keeps bin order so the scan
        // can find where that count sits.
        int[] pixelHistogram =  imageProcessor.getHistogram();
        int histoSize = processIntervalHistogram(imageProcessor);
        // Both cut points are integer percentages of the span from processIntervalHistogram, e.g.
        // a span of 120 gives 8 and 24.
        int thresholdHisto = (histoSize  * 7) / 100;
        int thresholdHisto2 = (histoSize * 20) / 100;
        System.out.println("Threshold : " + thresholdHisto2);
        for (int ii = 0; ii < thresholdHisto2;ii++){
            pixelHistogramTemp[ii] = 0;
        }
        Arrays.sort(pixelHistogramTemp);
        // This value survives only if no bin from the cut upward matches, giving 255 / 10 = 25.
        int coefficient = 10;
        for (int i = thresholdHisto2; i < pixelHistogram.length; i++) {	
            // The first bin at or above the cut whose count equals the largest remaining count is
            // taken.
            if (pixelHistogram[i] ==  pixelHistogramTemp[(pixelHistogramTemp.length)-1]) {
                // The peak is measured from the 7% offset, e.g. a peak at bin 40 with offset 8
                // gives 32, and 255 / 32 = 7 below, so the peak maps close to 255.
                coefficient = Math.max(1, i - (thresholdHisto));
                i = pixelHistogram.length;            
            }
        }
        // Integer division: a peak at bin 52 with 7% equal to 2 gives 255 / 50 = 5. A peak at or
        // below the 7% offset gives 1.
        coefficient = 255 / coefficient;
        System.out.println("Coefficient : " + coefficient);
        return coefficient;
    }  
    //------------------------------------------------------------
    private ImageProcessor processExtractCell(ImagePlus imagePlus) {
//------------------------------------------------------------ 
        //Extract the cells by subtracting a strongly blurred copy of the image
        ImageProcessor imgCell = imagePlus.getProcessor().duplicate();
        ImageProcessor imgBlur = imagePlus.getProcessor().duplicate();
        // Sigma is a tenth of the width in whole pixels, e.g. 64 for a 640-pixel-wide image, so
        // only slow background variation survives the blur. The subtraction clamps at 0 and keeps
        // only what is brighter than its surroundings.
        processBlurFilter(imgBlur, imgBlur.getWidth()/10);
        imgCell.copyBits(imgBlur, 0, 0, Blitter.SUBTRACT);
        
 
        return imgCell;
    }   
     //------------------------------------------------------------
    private ImageProcessor processExtractWall(ImagePlus imagePlus) {
        //------------------------------------------------------------  
        ImageProcessor lowBlur = imagePlus.getProcessor().duplicate();
        // Two Gaussian-blurred copies with sigma 2 and 4 give a fine and a coarse view of the same
        // image.
        processBlurFilter(lowBlur, 2);
        //create a large blur
        ImageProcessor highblur = imagePlus.getProcessor().duplicate();
        processBlurFilter(highblur, 4);
        //keep a copy before computing the differences
        ImageProcessor highblurCopy = highblur.duplicate();
        // difference of the two blurs, in both directions
        highblur.copyBits(lowBlur, 0, 0, Blitter.SUBTRACT);
        lowBlur.copyBits(highblurCopy, 0, 0, Blitter.SUBTRACT);
        // highblur now holds max(coarse - fine, 0) and lowBlur holds max(fine - coarse, 0). The
        // two are never both positive at one pixel, so the next subtraction leaves wall unchanged.
        // For example, fine 80 with coarse 100 gives a wall value of 20, while fine 120 with
        // coarse 100 gives 0.
        ImageProcessor wall = highblur;
        ImageProcessor cell = lowBlur;
        wall.copyBits(lowBlur, 0, 0, Blitter.SUBTRACT);
        cell.copyBits(highblur, 0, 0, Blitter.SUBTRACT);
        return wall;
    }  
    
     //------------------------------------------------------------
    private ImageProcessor nonColoree(ImageProcessor img) {
        //------------------------------------------------------------ 
        ImageProcessor imgB =img.duplicate();
        // A sigma of twice the width flattens this copy to a nearly uniform colour; its pixel at
        // (1, 1) later becomes the fill colour.
        processBlurFilter(imgB, img.getWidth()*2); 
        ImageProcessor imgBFaible=img.duplicate();
        ImageProcessor imgBFort=img.duplicate(); 
        processBlurFilter(imgBFaible,2);
        processBlurFilter(imgBFort,4);
        // This is the same clamped difference of sigma-4 and sigma-2 blurs as in
        // processExtractWall, amplified by 40 so faint lines reach the threshold; autoThreshold
        // then leaves 255 on the stronger responses and 0 elsewhere.
        imgBFort.copyBits(imgBFaible, 0, 0, Blitter.SUBTRACT);
        ImageProcessor imgNC=imgBFort;
        imgNC.multiply(40);
        processMedianFilter(imgNC);
        imgNC=imgNC.convertToByte(true);
        imgNC.autoThreshold();
        int[] tableColor=null;
        tableColor=imgB.getPixel(1, 1, tableColor);
        ImageProcessor img2=img.duplicate();
        for(int i=0;i<imgNC.getWidth();i++){
            for(int j=0;j<imgNC.getHeight();j++){
                // Pixels flagged 255 are overwritten with the fill colour in a fresh copy, then a
                // sigma-3 blur softens the patches. The result is also shown in a window titled
                // NC, even in folder mode.
                if(imgNC.get(i, j) == 255){
                    img2.putPixel(i, j, tableColor);                   
                }
            }
        }

        processBlurFilter(img2, 3);
        new ImagePlus("NC",img2).show();
         return img2;
    }  
   
}
