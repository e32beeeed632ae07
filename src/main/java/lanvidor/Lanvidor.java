/*
 * Runs a cell analysis on light-microscopy images inside ImageJ: make shows the settings dialog,
 * then analyse processes either the opened image (opening 1) or every image file in that image's
 * folder (opening 2), and analyseImage runs each image through saturation conversion,
 * thresholding, morphological cleanup, median and Gaussian smoothing, watershed and CellsReader
 * measurement before saving overlays. Output paths, format, pixel size, bestBasins and maxDev are
 * static, so whatever one instance or dialog sets is seen by every instance. analyse sets
 * resultsfilename and initialises the results file before analyseImage hands that name to
 * CellsReader.
 */
package lanvidor;

import gui.StatusBar;

import ij.IJ;
import ij.ImagePlus;
import ij.gui.GenericDialog;
import ij.io.FileInfo;
import ij.plugin.filter.GaussianBlur;
import ij.plugin.filter.PlugInFilter;
import ij.plugin.filter.RankFilters;
import ij.process.ByteProcessor;
import ij.process.ImageProcessor;

import java.io.File;
import java.util.List;

import segmentation.WatershedAlgorithm;

import utilities.Convertor;
import utilities.Folder;
import utilities.Merger;
import utilities.Morpho;
import utilities.Path;
import utilities.Saverx;


public class Lanvidor {

    private String arg;
    private ImagePlus imp;
    private int[][][] fimage = null;

    /**
     * Static, so each constructor and showDialog overwrite the values shared by all instances.
     */
    private static String outputimagespath, outputresultspath, outputformat;
    private boolean outputsaved;

    private int stackSize;
    private String magnification, outputresultsfile, resultsfilename;
    private String thickness;
    private boolean mergefiles;
    private boolean canceled;

    public static final int FILTEREDIMG=0;
    public static final int ORIGINIMG=1;
    public static final int BINARY=2;

    /**
     * Pixel size passed to CellsReader; showDialog offers it as the default and replaces it with
     * the entered value.
     */
    private static double scale_factor = 0.0846;
    /**
     * Kept at 1 or more by showDialog.
     */
    private static int bestBasins=50;
    /**
     * A negative entry in showDialog becomes 1000.
     */
    private static int maxDev=3;

    /**
     * mergefiles is left false here even though the results-file choice says one file; showDialog
     * resets mergefiles from the choice the user confirms.
     */
    public Lanvidor() {
        outputimagespath=System.getProperty("user.dir");
        outputresultspath=System.getProperty("user.dir");
        outputsaved=false;
        outputformat="bmp";
        magnification="x20";
        outputresultsfile="only one results file";
        thickness="median";
        bestBasins=50;
    }

    public Lanvidor(String imagespath, String resultspath) {
        // Sets every default first, so only the two static output paths differ from the plain
        // constructor.
        this();
        outputimagespath=imagespath;
        outputresultspath=resultspath;
    }

    /**
     * Does not call this(), so the static pixel size, bestBasins and maxDev keep whatever values
     * they last had. The results-file text is derived from merge so the dialog preselects the
     * matching choice.
     */
    public Lanvidor (String magnification,
                  String thickness,
                  String imagespath,
                  String resultspath,
                  boolean merge,
                  String format) {
        this.magnification=magnification;
        this.thickness=thickness;
        Lanvidor.outputimagespath=imagespath;
        Lanvidor.outputresultspath=resultspath;
        mergefiles=merge;
        if (merge) outputresultsfile="only one results file";
        else outputresultsfile="one results file per image";
        Lanvidor.outputformat=format;
    }

    private String getMagnification() {
        return magnification;
    }

    /**
     * Maps the thickness choice to the code CellsReader receives: "median" gives 3, "average" 0;
     * "all" or any other text gives -1.
     */
    public int getThickness() {
        int thk= -1;
        if (thickness.equals("average")) {
            thk= 0;
        }
        else if (thickness.equals("minimal")) {
            thk= 1;
        }
        else if (thickness.equals("maximal")) {
            thk= 2;
        }
        else if (thickness.equals("median")) {
            thk= 3;
        }
        return thk;
    }

    public static String getOutputFormat() {
        return outputformat;
    }

    public static String getOutputImagesPath() {
        return Lanvidor.outputimagespath;
    }

    public static String getOutputResultsPath() {
        return Lanvidor.outputresultspath;
    }

    /**
     * Returns the static value last set by showDialog, a constructor-free default otherwise.
     */
    private double getScaleFactor() {
        return Lanvidor.scale_factor;
    }
    private double getScaleFactor(String magnification) {
        if (magnification.equals("x4")) Lanvidor.scale_factor = 1.597444;
        else if (magnification.equals("x10")) Lanvidor.scale_factor = 0.6451612;
        else if (magnification.equals("x20")) Lanvidor.scale_factor = 0.32154;
        else if (magnification.equals("x40")) Lanvidor.scale_factor = 0.1602564;
        else Lanvidor.scale_factor = 1.0;
        return Lanvidor.scale_factor;
    }

    /**
     * Returns false on cancel and leaves every setting unchanged; otherwise reads the fields back
     * and clamps bad values. The getNext calls must follow the order the fields were added:
     * number, choice, number, number, string, string, choice, choice.
     */
    public boolean showDialog(ImagePlus imp) {
        GenericDialog gd = new GenericDialog("Lanvidor 1.0.a - settings");

        gd.addNumericField("Pixel size : ", scale_factor, 5);

        String[] thick= new String[5];
        thick[0]="average";
        thick[1]="minimal";
        thick[2]="maximal";
        thick[3]="median";
        thick[4]="all";
        gd.addChoice("internal - measures ", thick, "median");

        gd.addNumericField("Thresholds - best cells : ", bestBasins, 0);
        gd.addNumericField("           - maximal deviation : ", maxDev, 0);

        gd.addStringField("output images  - path ", outputimagespath, 20);

        gd.addStringField("output results - path ",outputresultspath,20);
        String[] merging= new String[2];
        merging[0]="only one results file";
        merging[1]="one results file per image";
        gd.addChoice("output results - saving ", merging, outputresultsfile);

        String[] names= new String[5];
        names[0]="bmp";
        names[1]="gif";
        names[2]="jpeg";
        names[3]="png";
        names[4]="tiff";

        gd.addChoice("output - format ", names, outputformat);

        gd.showDialog();

        if (gd.wasCanceled())
            return false;
        // A pixel size of zero or below falls back to 0.32154.
        scale_factor= gd.getNextNumber();
        if (scale_factor<=0) Lanvidor.scale_factor=0.32154;
        thickness= gd.getNextChoice();

        // The cast truncates, so 0.7 becomes 0 and is then raised to 1.
        bestBasins= (int)gd.getNextNumber();
        if (Lanvidor.bestBasins<1) Lanvidor.bestBasins=1;
        maxDev= (int)gd.getNextNumber();
        if (Lanvidor.maxDev<0) Lanvidor.maxDev=1000;

        outputimagespath= gd.getNextString();
        outputresultspath= gd.getNextString();
        outputresultsfile= gd.getNextChoice();
        // mergefiles is derived only from this choice, whatever a constructor set earlier.
        if (outputresultsfile.equals("only one results file"))
            mergefiles=true;
        else mergefiles=false;
        outputformat= gd.getNextChoice();

        System.out.println("Lanvidor -  scale factor : "+scale_factor);
        System.out.println("         thickness : "+thickness);
        System.out.println("         best cells (number) : "+bestBasins);
        System.out.println("         maximal deviation (thickness) : "+maxDev);
        System.out.println("         output images | path : "+outputimagespath);
        System.out.println("         output results | path : "+outputresultspath);
        System.out.println("         output | results files : "+outputresultsfile);
        System.out.println("         output | images format : "+outputformat);

        return true;
    }

    /**
     * Returns 1 only when analyse ran; a null image, a cancelled dialog, an opening other than 1
     * or 2, or a cancelled stack prompt all return 0. The opening check comes after the dialog, so
     * a bad value is only reported once the user has confirmed the settings.
     */
    public int make(String arg,
                    ImagePlus imp,
                    int opening) {
        if (imp==null) {
            return 0;
        }
        this.arg=arg;
        this.imp=imp;
        stackSize=0;
        int ret=1;
        boolean apply=showDialog(imp);
        if (apply)
        {
            if ( (opening!=1) && (opening!=2) ) {
                System.out.println("Lanvidor - bad opening ");
                return 0;
            }
            // A stack's prompt cancelled stops the analysis.
            ret=IJ.setupDialog(imp, PlugInFilter.DOES_8G+PlugInFilter.DOES_16+PlugInFilter.DOES_32+PlugInFilter.DOES_RGB+PlugInFilter.SUPPORTS_MASKING);
            // setupDialog returns DONE when the user cancels its prompt, which ends the run before
            // anything is written.
            if (ret==PlugInFilter.DONE) return 0;
            analyse(imp,opening);
            return 1;
        }
        else System.out.println("Lanvidor - aborted by the user ");
        return 0;
    }

    /**
     * Clears the log and records the settings in force before any image is processed, so each log
     * describes a single run.
     */
    private void analyse(ImagePlus imp, int opening) {
        imp.getStack();
        imp.getStackSize();
        String separator=String.valueOf(File.separatorChar);

        Saverx.resetLog();
        Saverx.saveInLog("lanvidor module - used settings ");
        Saverx.saveInLog("   scale factor : "+scale_factor);
        Saverx.saveInLog("   thickness : "+thickness);
        Saverx.saveInLog("   best cells (number) : "+bestBasins);
        Saverx.saveInLog("   maximal deviation (thickness) : "+maxDev);
        Saverx.saveInLog("   output images | path : "+outputimagespath);
        Saverx.saveInLog("   output results | path : "+outputresultspath);
        Saverx.saveInLog("   output | results files : "+outputresultsfile);
        Saverx.saveInLog("   output | images format : "+outputformat);
        Saverx.saveInLog("_________________________________________________________________");

        // Extensions are matched only in all-lowercase or all-uppercase form, so "Png" or "tiff"
        // is skipped without a log entry.
        if (opening==1) {
            String extension=Path.getExtension(imp.getTitle());
            if ( (extension.equals("bmp"))||
                    (extension.equals("jpg"))||
                    (extension.equals("jpeg"))||
                    (extension.equals("gif"))||
                    (extension.equals("tif"))||
                    (extension.equals("png"))||
                    (extension.equals("BMP"))||
                    (extension.equals("JPG"))||
                    (extension.equals("JPEG"))||
                    (extension.equals("GIF"))||
                    (extension.equals("TIF"))||
                    (extension.equals("PNG"))
                    ) {
                String pathimg=getOutputImagesPath()+separator;
                String pathres=getOutputResultsPath()+separator;
                // Only TIFF, GIF or JPEG, BMP and image I/O (PNG) files are analysed.
                // The titles of other files are logged as warnings and they are not analysed.
                int fileformat=imp.getOriginalFileInfo().fileFormat;
                if ( (fileformat != FileInfo.BMP)&&
                        (fileformat != FileInfo.IMAGEIO)&&
                        (fileformat != FileInfo.GIF_OR_JPG)&&
                        (fileformat != FileInfo.TIFF) ) {
                    Saverx.saveInLog("warning : treatment of file "+imp.getTitle()+" aborted - bad fileformat returned ("+fileformat+")");
                }
                else {
                    // The single image gets its own results file named after its title root,
                    // placed directly in the results path and initialised in non-merged mode.
                    resultsfilename=pathres+Path.getRootName(imp.getTitle())+".txt";
                    new CellsReader().initResultsFile(resultsfilename,getThickness(),false);
                    // display is true here, so the intermediate and final images are shown as well
                    // as saved.
                    analyseImage(imp, pathimg, pathres, true, false);
                }
            }
        }

        else if (opening==2) {
            // Results images for a folder go into a subfolder, named after the source folder's
            // short name, under the images path.
            String folder=imp.getOriginalFileInfo().directory;
            String shortfolder=Path.getShortName(folder);
            String path, pathimg, pathres;

            path=getOutputImagesPath()+separator;
            Saverx.addFolder(path, shortfolder);
            pathimg=path+shortfolder+separator;

            // In merged mode one results file named after the folder is initialised once for the
            // whole loop; otherwise a matching subfolder is created under the results path and
            // each image gets its own file.
            if (mergefiles) {
                pathres=getOutputResultsPath()+separator;
                resultsfilename=pathres+shortfolder+".txt";
                new CellsReader().initResultsFile(resultsfilename,getThickness(),mergefiles);
            }
            else {
                path=getOutputResultsPath()+separator;
                Saverx.addFolder(path, shortfolder);
                pathres=path+shortfolder+separator;
            }

            // Subdirectories in the list are skipped by the isFile test but still count towards
            // progress.
            File list[]= Folder.getFilesList(new File(folder));
            String fname;

            for (int i=0; i<list.length; i++) {
                if (list[i].isFile()) {
                    String extension;
                    extension=Path.getExtension(list[i].getName());

                    if ( (extension.equals("bmp"))||
                            (extension.equals("jpg"))||
                            (extension.equals("jpeg"))||
                            (extension.equals("gif"))||
                            (extension.equals("tif"))||
                            (extension.equals("png"))||
                            (extension.equals("BMP"))||
                            (extension.equals("JPG"))||
                            (extension.equals("JPEG"))||
                            (extension.equals("GIF"))||
                            (extension.equals("TIF"))||
                            (extension.equals("PNG"))
                            ) {
                        fname=list[i].getParent()+separator+list[i].getName();
                        ImagePlus mimp=new ImagePlus(fname);
                        // An image whose file info cannot be read is treated as an unknown format
                        // and logged instead of analysed.
                        int fileformat=mimp.getOriginalFileInfo()==null ? FileInfo.UNKNOWN : mimp.getOriginalFileInfo().fileFormat;
                        if ( (fileformat != FileInfo.BMP)&&
                                (fileformat != FileInfo.IMAGEIO)&&
                                (fileformat != FileInfo.GIF_OR_JPG)&&
                                (fileformat != FileInfo.TIFF) ) {
                            Saverx.saveInLog("warning : treatment of file "+fname+" aborted - bad fileformat returned ("+fileformat+")");
                        }
                        else {
                            if (!mergefiles) {
                                // Each image starts a fresh results file named after its title
                                // root, so resultsfilename points to that file when analyseImage
                                // runs.
                                resultsfilename=pathres+Path.getRootName(mimp.getTitle())+".txt";
                                new CellsReader().initResultsFile(resultsfilename,getThickness(),mergefiles);
                            }
                            // display is false so a folder run opens no windows.
                            analyseImage(mimp,pathimg,pathres,false,mergefiles);
                        }
                    }
                }
                // Progress is the fraction of list entries visited: with 10 entries, the fifth
                // pass shows 0.5.
                StatusBar.showProgress( (double)(i+1)/(list.length) );
            }
            // Resets the bar once the folder is done.
            StatusBar.showProgress(0d);
        }
        }

        private String getIndex(int s) {
            String index;
            if (s<10) index="000"+s;
            else if (s<100) index="00"+s;
            else if (s<1000) index="0"+s;
            else index=""+s;
            return index;
        }

        /**
         * Builds the analysis chain, each step working on a duplicate so earlier images stay
         * intact for later steps: the saturation image and cleaned binary go to CellsReader, and
         * the smoothed copy feeds the watershed.
         */
        private void analyseImage(ImagePlus im,
                                  String pathimg,
                                  String pathres,
                                  boolean display,
                                  boolean merged) {

            String shortname=Path.getRootName(im.getTitle());
            im.getProcessor();
            Saverx.saveInLog("image "+shortname);

            ImagePlus satim;
            ImagePlus binim;
            ImageProcessor bip;
            int threshold;
            StatusBar.showStatus("saturation converting");
            // Saturation image of the input, used for thresholding and also handed to CellsReader.
            satim = new Convertor(im).RGBtoSb();

            StatusBar.showStatus("binarize image");
            bip = satim.getProcessor().duplicate();
            // ImageJ's automatic threshold level; threshold() then sets pixels to 0 or 255 on
            // either side of it.
            threshold=bip.getAutoThreshold();
            bip.threshold(threshold);
            binim=new ImagePlus("binarized image", bip);

            StatusBar.showStatus("clean image");
            Morpho morpho=new Morpho(binim, 100, 50);
            ImageProcessor cbip=morpho.cleanUp(true, true);
            ImagePlus cbinim=new ImagePlus("cleaned binarized image", cbip);

            ImageProcessor mip;
            ImagePlus mim;
            int mwidth=3;
            StatusBar.showStatus("median filtering");
            // The median is applied twice: medianFilter is ImageJ's 3x3 median, and RankFilters
            // then applies a median of radius 3.
            mip = cbip.duplicate();
            mip.medianFilter();
            RankFilters median = new RankFilters();
            median.rank(mip, mwidth, RankFilters.MEDIAN);
            if (display) {
                mim=new ImagePlus("median image", mip);
                mim.show();
            }
            Saverx.saveInLog("   Applying blur...");
            StatusBar.showStatus("Blur flitering");
            ImageProcessor blip=mip.duplicate();
            GaussianBlur gb=new GaussianBlur();
            // Sigma 3 in both directions with accuracy 0.002 smooths the image before the
            // watershed.
            gb.blurGaussian(blip, 3.0, 3.0, 0.002);
            if (display) {
                new ImagePlus("gaussian", blip).show();
            }

            Saverx.saveInLog("   WaterShed processing...");
            StatusBar.showStatus("WaterShed processing");
            int minimumThreshold = 0;
            int maximumThreshold = 255;
            WatershedAlgorithm watershed = new WatershedAlgorithm();
            // Watershed over the full 8-bit range 0 to 255, so no grey level is excluded.
            ImageProcessor basip = watershed.process(blip,minimumThreshold,maximumThreshold);
            // Inverting before and after skeletonize lets it thin the basin borders to one-pixel
            // lines and then restores the original polarity; the cast requires the watershed to
            // return an 8-bit image.
            basip.invert();
            ((ByteProcessor)basip).skeletonize();
            basip.invert();
            ImagePlus basim = new ImagePlus("basins", basip);

            Saverx.saveInLog("   Cells reader...");
            StatusBar.showStatus("Cells reader");

            // Pixel size, bestBasins, maxDev and the thickness code come from the settings, and
            // resultsfilename is the file analyse prepared for this image or folder.
            CellsReader cr = new CellsReader(satim,basim,cbinim,getScaleFactor(),bestBasins,maxDev,getThickness(),resultsfilename,merged);
            List<Cell> cellslist;
            // Only in merged mode is the image's short name passed on; per-image runs pass null.
            if (merged)
                cellslist = cr.process(shortname);
            else
                cellslist = cr.process(null);

            ImagePlus lim=cr.drawLumens(cellslist);
            ImagePlus cim=cr.drawCells(cellslist);

            Merger mg=new Merger();

            // Basin borders are drawn in white on the original image, then lumens in red on that
            // result.
            ImagePlus tim = mg.addByteImageTo(im,basim,0x00ffffff);
            ImagePlus rim = mg.addByteImageTo(tim,lim,0x00ff0000);

            String impath;
            impath=pathimg+shortname;
            // The overlay is saved in the chosen format under the image's short name; the cell
            // image always goes to TIFF with "+" appended so the two names differ.
            Saverx.save(rim, impath, outputformat);
            impath=pathimg+shortname+"+";
            Saverx.save(cim, impath, "tiff");

            // The results are shown only after both files are saved, and only for a single-image
            // run.
            if (display) {
                rim.show();
                cim.show();
            }

            Saverx.saveInLog("   done...");
            StatusBar.showStatus("");
        }
    }
