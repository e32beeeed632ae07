/*
 * Measures the particles of an ImageJ image, removes those that resemble reference shapes, groups
 * the rest into rows and writes them as semicolon-separated lines to a results file. make runs a
 * ParticleAnalyzer and copies its ResultsTable into per-item arrays through setValues. excludeAids
 * then moves aid-like items to a trash, getLines builds rows and arrangeLines orders each row left
 * to right. Default mode keeps area, centroid, bounding box and ellipse; the other mode follows
 * ImageJ's global measurement settings, read by setIJmeasurements. initResultsFile writes the
 * header once, and save, called after make, appends one line per kept item, with lengths scaled by
 * the scale factor and areas by its square.
 */
package dordaza;

import ij.ImagePlus;
import ij.measure.ResultsTable;
import ij.plugin.filter.Analyzer;
import ij.plugin.filter.ParticleAnalyzer;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

/**
 * One instance can serve several images. make resets the row and trash counters, and when the
 * table has rows it reallocates the per-item arrays it uses, so an earlier image's values are
 * overwritten rather than merged.
 */
public class FMeasures {

    // -------------------   data
    private int nitems;
    /**
     * Built by getLines. For each row, the slots lineStarter..lineEnder hold that row's item
     * indices ordered by increasing centroid X, and the save methods read every measurement
     * through this mapping.
     */
    private int [] sorteditems;
    
    /**
     * Multiplies lengths when saving, and its square multiplies areas; 1.0 leaves pixel values
     * unchanged.
     */
    private double scale_factor;
    // mesure de la taille réelle d'un pixel
    
    // -- IJ measurements asked by the user (useless if Default)
    private boolean area_asked;
    /**
     * These flags, together with area_asked above, are rewritten together by setIJmeasurements.
     * They decide which arrays setIJValues fills and which columns the header and saved lines
     * contain.
     */
    private boolean areafraction_asked;
    private boolean centerofmass_asked;
    private boolean centroid_asked;
    private boolean circularity_asked;
    private boolean density_asked;
    private boolean ellipse_asked;
    private boolean feret_asked;
    private boolean mean_asked;
    private boolean mode_asked;
    private boolean minmax_asked;
    private boolean kurtosis_asked;
    private boolean perimeter_asked;
    private boolean rect_asked;
    private boolean skewness_asked;
    private boolean stddev_asked;
    
    // -- IJ area
    private float [] area;
    // -- IJ areafraction
    private float [] areafraction;
    // -- IJ centroid
    private float [] centroid_x;
    /**
     * Every per-item array is indexed by item position in table order and holds nitems live
     * entries; excludeAids shifts later entries left when it removes an item.
     */
    private float [] centroid_y;
    // -- IJ center of mass
    private float [] centerofmass_x;
    private float [] centerofmass_y;
    // -- IJ rectangle
    private int [] rect_xmin;
    /**
     * Bounding boxes are in pixels; the getXmax and getYmax getters derive inclusive far edges
     * from the corner and size.
     */
    private int [] rect_ymin;
    private int [] rect_height;
    private int [] rect_width;
    // -- IJ pixels
    private float [] gray_stddev;
    private float [] gray_mean;
    private float [] gray_median;
    private int [] gray_min;
    private int [] gray_max;
    private int [] gray_mode;
    private int [] gray_density;
    // -- IJ ellipse/fit
    private float [] ellipse_major;
    private float [] ellipse_minor;
    private float [] ellipse_angle;
    // -- IJ circularity
    private float [] circularity;
    // -- IJ feret
    private float [] feret;
    // -- IJ kurtosis
    private float [] kurtosis;
    // -- IJ perimeter
    private float [] perimeter;
    // -- IJ skewness
    private float [] skewness;
    
    // -------------------   counting lines
    private int [] lineStarter = new int[255];
    /**
     * lineStarter and lineEnder hold inclusive item indices in table order. lineHeight holds the
     * largest Ymax seen in the row so far. The three arrays have a fixed capacity of 255 rows.
     */
    private int [] lineEnder = new int[255];
    private int [] lineHeight = new int[255];
    /**
     * Number of valid rows. It stays 0 when no item remains, and then the save methods write no
     * data line.
     */
    private int nlines = 0;
    
    // -------------------   local measurements
    private float [] my_major;
    /**
     * Adjusted axes are supplied from outside through setAdjustedMajor and setAdjustedMinor.
     * setDefaultValues zeroes them, and only the default results file writes them, unscaled.
     */
    private float [] my_minor;
    
    // -------------------   garbage can
    private float [] trashed_centroid_x;
    /**
     * Copies of the centroid and box of each item removed by excludeAids, filled in removal order.
     * They are allocated only when aids is set, and sized to the item count so that every item
     * could be trashed.
     */
    private float [] trashed_centroid_y;
    private int [] trashed_rect_xmin;
    private int [] trashed_rect_ymin;
    private int [] trashed_rect_height;
    private int [] trashed_rect_width;
    /**
     * Number of valid trash entries; the trash getters are meaningful only for indices below it.
     */
    private int ntrashed = 0;
    
    // -------------------  by-product of occurrences detection
    public float [] getCircularity() {return circularity;}
    
    /**
     * Replaces the array reference that excludeAids and the circularity column read; nothing here
     * checks its length against nitems.
     */
    public void setCircularity(float[] circularity) {this.circularity = circularity;}
    
    //--------------------  before saving the results (1st time)
    private String resultsfilename;
    /**
     * When non-null, it is written as the first field of every saved line; when null, that field
     * is left out.
     */
    private String currentfilename;

    // ------------------   settings
    private boolean default_measures;
    /**
     * Reference shapes. When non-null, make also measures area, ellipse and circularity so that
     * excludeAids can compare each item with them.
     */
    private FAids aids;
    
    /*****************************************************************************
    // CONSTRUCTORS
    ******************************************************************************/
    public FMeasures() {
        // Leaves default_measures at its Java default of false and both file names null, so make
        // follows the ImageJ measurement settings.
        scale_factor = 1.0f;
        aids = null;
    }
    
    /**
     * Default mode, without aids and without an image-name field.
     */
    public FMeasures(String _resultsfilename) {
        resultsfilename = _resultsfilename;
        currentfilename = null;
        scale_factor = 1.0f;
        default_measures = true;
        aids = null;
    }
    
    /**
     * Default mode with aids, so matching items are moved to the trash.
     */
    public FMeasures(String _resultsfilename, FAids _aids) {
        resultsfilename = _resultsfilename;
        currentfilename = null;
        scale_factor = 1.0f;
        default_measures = true;
        aids = _aids;
    }

    /**
     * Default mode without aids, with the given image name prefixed to every saved line.
     */
    public FMeasures(String _resultsfilename, String _currentfilename) {
        resultsfilename = _resultsfilename;
        currentfilename = _currentfilename;
        scale_factor = 1.0f;
        default_measures = true;
        aids = null;
    }
    
    /**
     * Default mode with both aids and an image name prefixed to every saved line.
     */
    public FMeasures(String _resultsfilename, String _currentfilename, FAids _aids) {
        resultsfilename = _resultsfilename;
        currentfilename = _currentfilename;
        scale_factor = 1.0f;
        default_measures = true;
        aids = _aids;
    }
    
    //*****************************************************************************
    // GETTERS
    //*****************************************************************************
    
    private boolean areDefaultMeasures() {return default_measures;}
    
    /**
     * These getters read by item position in table order, not by row slot; callers pass a value
     * from sorteditems to follow the row order.
     */
    private float getAdjustedMajor(int i) {return my_major[i];}
    private float getAdjustedMinor(int i) {return my_minor[i];}
    /**
     * Public, but ellipse_angle is filled only in default mode or when the ellipse was asked.
     */
    public float getAngle(int i) {return ellipse_angle[i];}
    private float getArea(int i) {return area[i];}
    private float getAreaFraction(int i) {return areafraction[i];}
    private float getCircularity(int i) {return circularity[i];}
    
    private int getDensity(int i) {return gray_density[i];}
    
    private float getFeretDiameter(int i) {return feret[i];}
    
    /**
     * Maps a row-order slot to an item index; valid after make for slots below nitems.
     */
    public int getItem(int i) {return sorteditems[i];}
    public int getItemsNumber() {return nitems;}
    public int getItemsNumberOfLine(int l) 
    {
        // Inclusive range, so a row starting at 3 and ending at 6 holds 4 items.
        return lineEnder[l]-lineStarter[l]+1;
    }
    
    private int getHeight(int i) {return rect_height[i];}
    
    private float getKurtosis(int i) {return kurtosis[i];}
    
    /**
     * Returns the first row whose last index is at least item, that is, the row holding that table
     * index. An index past every row, or nlines of 0, falls through to row 0.
     */
    public int getLineContaining(int item)
    {
        for (int l=0; l<nlines; l++)
        {
            if (item<=lineEnder[l]) return l;
        }
        return 0;
    }
    /**
     * Returns the row's bottom edge as a float so getLines can compare it with a centroid
     * coordinate.
     */
    private float getLineHeight(int i) {return lineHeight[i];}
    public int getLineStarter(int l) {return lineStarter[l];}

    private float getMajor(int i) {return ellipse_major[i];}
    private float getMinor(int i) {return ellipse_minor[i];}
    private int getMaxDensity(int i) {return gray_max[i];}
    private float getMeanDensity(int i) {return gray_mean[i];}
    private int getMode(int i) {return gray_mode[i];}
    private int getMinDensity(int i) {return gray_min[i];}
    
    private float getPerimeter(int i) {return perimeter[i];}
    
    public double getScaleFactor() {return scale_factor;}
    
    private float getSkewness(int i) {return skewness[i];}
    private float getStandardDeviation(int i) {return gray_stddev[i];}

    public int getTrashedNumber() {return ntrashed;}
  
    public float getTrashedXCenter(int i) {return trashed_centroid_x[i];}
    public int getTrashedXmin(int i) {return trashed_rect_xmin[i];}
    /**
     * Inclusive far edge: xmin 10 and width 5 give 14. The Y variant and the non-trashed getters
     * use the same rule.
     */
    public int getTrashedXmax(int i) {return (trashed_rect_xmin[i]+trashed_rect_width[i]-1);}
    
    public float getTrashedYCenter(int i) {return trashed_centroid_y[i];}
    public int getTrashedYmin(int i) {return trashed_rect_ymin[i];}
    public int getTrashedYmax(int i) {return (trashed_rect_ymin[i]+trashed_rect_height[i]-1);}
  
    public float getXCenter(int i) {return centroid_x[i];}
    public float getXMassCenter(int i) {return centerofmass_x[i];}
    public int getXmin(int i) {return rect_xmin[i];}
    public int getXmax(int i) {return (rect_xmin[i]+rect_width[i]-1);}
  
    public float getYCenter(int i) {return centroid_y[i];}
    public float getYMassCenter(int i) {return centerofmass_y[i];}
    public int getYmin(int i) {return rect_ymin[i];}
    public int getYmax(int i) {return (rect_ymin[i]+rect_height[i]-1);}

    private int getWidth(int i) {return rect_width[i];}
    public boolean isDefaultMeasurement() {return default_measures;}
  
    /**
     * Pads values below 10 to two digits (3 gives "03", 12 gives "12") for row and item
     * identifiers; 100 and above take three digits.
     */
    private String intToString(int i)
    {
        String istr;
        if (i<10) istr = "0"+i;
        else istr = i+"";
        return istr;
    }

    //*****************************************************************************
    // UTILITIES
    //*****************************************************************************
    
    // ---------------------------------------
    // make the measurements
    // ---------------------------------------
    public void make(ImagePlus imp)
    {
        // Rows and trash start empty for each image.
        nlines = 0;
        // Reset first so that an image with no items keeps no rows or trash from the previous
        // image.
        ntrashed = 0;
        int options = 64;
        int measurements;
        
        // Default measures : the minimum is area, centroid, bounding rectangle, ellipse
        if (areDefaultMeasures())
        {
            // The flags are distinct bits, so adding them gives the same mask as combining them
            // with OR.
            measurements =
                ij.measure.Measurements.AREA +
                ij.measure.Measurements.CENTROID +
                ij.measure.Measurements.RECT +
                ij.measure.Measurements.ELLIPSE;
            // excludeAids also compares circularity, so aids require it in the mask.
            if (aids!=null) measurements += ij.measure.Measurements.CIRCULARITY;
        }
        // IJ measures
        else 
        {
            // Refreshes the *_asked flags from ImageJ's global settings before reading the same
            // mask below.
            setIJmeasurements();
            measurements = Analyzer.getMeasurements();
            // Centroid and bounding box are always needed for rows and trash. Each is added only
            // when absent, because adding a bit that is already set would carry into another flag.
            if (!centroid_asked) measurements += ij.measure.Measurements.CENTROID;
            if (!rect_asked) measurements += ij.measure.Measurements.RECT;
            // Area, ellipse and circularity feed excludeAids, so they are forced only when aids
            // are set.
            if (aids!=null)
            {
                if (!area_asked) measurements += ij.measure.Measurements.AREA;
                if (!ellipse_asked) measurements += ij.measure.Measurements.ELLIPSE;
                if (!circularity_asked) measurements += ij.measure.Measurements.CIRCULARITY;
            }
        }
        
        ResultsTable rtA = new ResultsTable();
        // Keeps particles with a size of at least 100 and any circularity from 0 to 1; results go
        // into the fresh table rtA.
        ParticleAnalyzer analyserA = new ParticleAnalyzer(
            options, measurements, rtA, 100.0, Double.POSITIVE_INFINITY, 0.0, 1.0);
        analyserA.analyze(imp);
        // Order matters. The arrays must be filled before excludeAids shifts them, and getLines
        // must see the final nitems because it sizes sorteditems and reads item 0.
        setValues(rtA);
        if (aids!=null) excludeAids();
        if (nitems>0) getLines();
    }
    
    // ----------------------------------------
    // Set the IJ values (or the local ones)
    // ----------------------------------------
    private void setValues(ResultsTable rt)
    {
        // Uses the same mode flag that make used to build the mask, so every column read here was
        // requested.
        if (areDefaultMeasures()) setDefaultValues(rt);
        else setIJValues(rt);
    }
    
    // ----------------------------------------
    // Set the local values
    // ----------------------------------------
    private void setDefaultValues(ResultsTable rt)
    {
        // A missing or empty table leaves nitems at 0 and leaves arrays from any earlier image
        // untouched; make then skips getLines.
        nitems = 0;
        if ((rt==null)||(rt.getCounter()<=0)) return;
        nitems = rt.getCounter();
        
        area = new float[nitems];
        centroid_x = new float[nitems];
        centroid_y = new float[nitems];
        
        rect_xmin = new int[nitems];
        rect_ymin = new int[nitems];
        rect_height = new int[nitems];
        rect_width = new int[nitems];
        
        ellipse_major = new float[nitems];
        ellipse_minor = new float[nitems];
        ellipse_angle = new float[nitems];
        
        my_major = new float[nitems];
        my_minor = new float[nitems];
        
        // Circularity and trash arrays exist only with aids, the only case in which excludeAids
        // reads or writes them.
        if (aids!=null) circularity = new float[nitems];
        if (aids!=null)
        {
            trashed_centroid_x = new float[nitems];
            trashed_centroid_y = new float[nitems];
            trashed_rect_xmin = new int[nitems];
            trashed_rect_ymin = new int[nitems];
            trashed_rect_height = new int[nitems];
            trashed_rect_width = new int[nitems];
        }
        // Columns are read by their ImageJ headings: BX and BY give the box corner and X and Y the
        // centroid, and the box values are truncated to int.
        for (int i=0; i<nitems; i++)
        {
            rect_xmin[i] = (int) rt.getValue("BX", i);
            rect_ymin[i] = (int) rt.getValue("BY", i);
            rect_height[i] = (int) rt.getValue("Height", i);
            rect_width[i] = (int) rt.getValue("Width", i);
            
            centroid_x[i] = (float) rt.getValue("X", i);
            centroid_y[i] = (float) rt.getValue("Y", i);
            
            area[i] = (float) rt.getValue("Area", i);

            ellipse_major[i] = (float) rt.getValue("Major", i);
            ellipse_minor[i] = (float) rt.getValue("Minor", i);
            ellipse_angle[i] = (float) rt.getValue("Angle", i);
            
            // Adjusted axes start at 0 until they are set from outside.
            my_major[i] = 0.0f;
            my_minor[i] = 0.0f;
            
            if (aids!=null) circularity[i] = (float) rt.getValue("Circ.", i);
        }
    }

    private void setIJValues(ResultsTable rt)
    {
        nitems = 0;
        if ((rt==null)||(rt.getCounter()<=0)) return;
        nitems = rt.getCounter();
        
        // Centroid and box are always allocated because make always requests them.
        centroid_x = new float[nitems];
        centroid_y = new float[nitems];
        rect_xmin = new int[nitems];
        rect_ymin = new int[nitems];
        rect_height = new int[nitems];
        rect_width = new int[nitems];
        
        if (aids!=null)
        {
            trashed_centroid_x = new float[nitems];
            trashed_centroid_y = new float[nitems];
            trashed_rect_xmin = new int[nitems];
            trashed_rect_ymin = new int[nitems];
            trashed_rect_height = new int[nitems];
            trashed_rect_width = new int[nitems];
        }
        
        // Each array is allocated under the same condition used when filling and shifting it,
        // while the save step tests only the *_asked part, so a column that was never requested is
        // never touched.
        if ((aids!=null)||(area_asked)) area = new float[nitems];
        if (areafraction_asked) areafraction = new float[nitems];
        if (centerofmass_asked)
        {
            centerofmass_x = new float[nitems];
            centerofmass_y = new float[nitems];
        }
        if ((aids!=null)||(circularity_asked)) circularity = new float[nitems];
        if (density_asked) gray_density = new int[nitems];
        if ((aids!=null)||(ellipse_asked))
        {
            ellipse_major = new float[nitems];
            ellipse_minor = new float[nitems];
        }
        // The angle plays no part in aid comparison, so it is allocated only when asked.
        if (ellipse_asked) ellipse_angle = new float[nitems];
        if (feret_asked) feret = new float[nitems];
        if (kurtosis_asked) kurtosis = new float[nitems];
        if (mean_asked) gray_mean = new float[nitems];
        if (mode_asked) gray_mode = new int[nitems];
        if (minmax_asked)
        {
            gray_min = new int[nitems];
            gray_max = new int[nitems];
        }
        if (perimeter_asked) perimeter = new float[nitems];
        if (skewness_asked) skewness = new float[nitems];
        if (stddev_asked) gray_stddev = new float[nitems];
            
        for (int i=0; i<nitems; i++)
        {
            rect_xmin[i] = (int) rt.getValue("BX", i);
            rect_ymin[i] = (int) rt.getValue("BY", i);
            rect_height[i] = (int) rt.getValue("Height", i);
            rect_width[i] = (int) rt.getValue("Width", i);
            
            centroid_x[i] = (float) rt.getValue("X", i);
            centroid_y[i] = (float) rt.getValue("Y", i);
            
            if ((aids!=null)||(area_asked))
                area[i] = (float) rt.getValue("Area", i);
            if (areafraction_asked)
                areafraction[i] = (float) rt.getValue("%Area", i);
            if (centerofmass_asked)
            {
                centerofmass_x[i] = (float) rt.getValue("XM", i);
                centerofmass_y[i] = (float) rt.getValue("YM", i);
            }
            if ((aids!=null)||(circularity_asked))
                circularity[i] = (float) rt.getValue("Circ.", i);
            if (density_asked)
                gray_density[i] = (int) rt.getValue("IntDen", i);
            if ((aids!=null)||(ellipse_asked))
            {
                ellipse_major[i] = (float) rt.getValue("Major", i);
                ellipse_minor[i] = (float) rt.getValue("Minor", i);
            }
            if (ellipse_asked) 
                ellipse_angle[i] = (float) rt.getValue("Angle", i);
            if (feret_asked) 
                feret[i] = (float) rt.getValue("Feret", i);
            if (kurtosis_asked) 
                kurtosis[i] = (float) rt.getValue("Kurt", i);
            if (mean_asked)
                gray_mean[i] = (float) rt.getValue("Mean", i);
            if (mode_asked) 
                gray_mode[i] = (int) rt.getValue("Mode", i);
            if (minmax_asked)
            {
                gray_min[i] = (int) rt.getValue("Min", i);
                gray_max[i] = (int) rt.getValue("Max", i);
            }
            if (perimeter_asked) 
                perimeter[i] = (float) rt.getValue("Perim.", i);
            if (skewness_asked) 
                skewness[i] = (float) rt.getValue("Skew", i);
            if (stddev_asked) 
                gray_stddev[i] = (float) rt.getValue("StdDev", i);
        }
    }
    
    // ---------------------------------------
    // Suppress the items similar to aids
    // ---------------------------------------
    private void excludeAids()
    {
        // Each item is tested against every aid. The first aid it matches within 20 percent on
        // area, major axis, minor axis and circularity sends it to the trash.
        int naids = aids.getAidsNumber();
        for (int i=0; i<nitems; i++)
        {
            // Read before the aid loop; after a removal the outer loop returns to the same i,
            // which now holds the shifted item.
            float item_area = getArea(i);
            float item_major = getMajor(i);
            float item_minor = getMinor(i);
            float item_cir = getCircularity(i);
            for (int a=0; a<naids; a++)
            {
                float aid_area = aids.getArea(a);
                float aid_major = aids.getMajor(a);
                float aid_minor = aids.getMinor(a);
                float aid_cir = aids.getCircularity(a);
            
                // Tolerance band, bounds included: an aid area of 100 gives a range of 80 to 120.
                float area_max = (float) 1.20*aid_area;
                float area_min = (float) 0.80*aid_area;
                float major_max = (float) 1.20*aid_major;
                float major_min = (float) 0.80*aid_major;
                float minor_max = (float) 1.20*aid_minor;
                float minor_min = (float) 0.80*aid_minor;
                float cir_max = (float) 1.20*aid_cir;
                float cir_min = (float) 0.80*aid_cir;
                if (
                    (area_min<=item_area)&&(item_area<=area_max)&&
                    (minor_min<=item_minor)&&(item_minor<=minor_max)&&
                    (major_min<=item_major)&&(item_major<=major_max)&&
                    (cir_min<=item_cir)&&(item_cir<=cir_max)
                )
                {
                    // The trash copy is taken first because suppressItem overwrites slot i with
                    // its neighbour.
                    addItemToTrash(i);
                    suppressItem(i);
                    // The shift has already moved every later item down one slot, so decrementing
                    // nitems drops the stale last slot.
                    nitems--;
                    // Revisits slot i, which now holds the next item; without this, that item
                    // would never be tested.
                    i--;
                    // Ends the aid loop, because the item is already removed and must not be
                    // matched again.
                    a = naids;
                }
            }
        }
    }

    // --------------------------------------------
    // Group items by lines and sort the line
    // --------------------------------------------
    private void getLines()
    {
        // Row 0 starts with item 0 and its bottom edge; make calls this only when nitems is at
        // least 1.
        lineStarter[0] = 0;
        lineEnder[0] = 0;
        lineHeight[0] = getYmax(0);
        nlines = 1;
        
        for (int i=1; i<nitems; i++)
        {
            // An item joins the current row when its centroid lies above that row's lowest bottom
            // edge, which then grows to cover it; otherwise it opens a new row. For example, item
            // 0 with Ymax 40 sets 40, item 1 with centre Y 25 joins and raises it to its Ymax of
            // 45, and item 2 with centre Y 60 starts row 1.
            if (getYCenter(i)<getLineHeight(nlines-1))
            {
                lineEnder[nlines-1] = i;
                if (lineHeight[nlines-1]<getYmax(i)) lineHeight[nlines-1] = getYmax(i);
            }
            else
            {
                lineStarter[nlines] = i;
                lineEnder[nlines] = i;
                lineHeight[nlines] = getYmax(i);
                nlines++;
            }
        }
        // Only the last row is compared, so rows are contiguous index ranges that together cover
        // 0..nitems-1, and each range is sorted on its own.
        sorteditems = new int[nitems];
        for (int i=0; i<nlines; i++) arrangeLines(lineStarter[i], lineEnder[i]);
    }
    
    /**
     * Insertion sort of the item indices bgn..end by centroid X, written into sorteditems at the
     * same slots.
     */
    private void arrangeLines(int bgn, int end)
    {
        // One item is already sorted
        int nit = end-bgn+1;
        if (nit<2)
        {
            sorteditems[bgn] = bgn;
            return;
        }
        
        // Make a copy of the item indices
        int [] nativelist = new int[nit];
        for (int n=0; n<nit; n++) nativelist[n] = n+bgn;
        
        int [] sortedlist = new int[nit];
        // -1 marks a slot that has not been filled yet.
        for (int n=0; n<nit; n++) sortedlist[n] = -1;
        sortedlist[0] = bgn;
        
        for (int n=1; n<nit; n++)
        {
            for (int l=0; l<n; l++)
            {
                // Inserts before the first sorted item with a larger X; items with equal X keep
                // their table order.
                if (getXCenter(nativelist[n])<getXCenter(sortedlist[l]))
                {
                    // Shifting right fills slot n, so that slot is no longer -1.
                    for (int ll=n; ll>l; ll--) sortedlist[ll] = sortedlist[ll-1];
                    sortedlist[l] = nativelist[n];
                    // Stops the scan once the item has been inserted.
                    l = n;
                }
            }
            // No larger X was found, so the item goes at the end. For example, with bgn 5 and X
            // values 30, 10 and 20, the list grows from [5] to [6,5] to [6,7,5].
            if (sortedlist[n]<0) sortedlist[n] = nativelist[n];
        }
        for (int n=0; n<nit; n++) sorteditems[n+bgn] = sortedlist[n];
    }
    
    // ----------------------------------------
    // Init the results files
    // ---------------------------------------
    public void initResultsFile(String _resultsfilename, boolean _merged, boolean _default)
    {
        // Overwrites the file, whereas the save methods append to it.
        try {
            BufferedWriter out = new BufferedWriter(new FileWriter(_resultsfilename));
            // _default chooses the header independently of this instance's mode. It has to match
            // the mode used for saving, or the columns will not line up.
            if (_default)
            {
                // The Image column lines up with the data only when the saving instance has a
                // non-null image name.
                if (_merged) out.write(" Image ;");
                out.write(" Identifiant ; Area ; adjMajor ; adjMinor ;");
            }
            else
            {
                // Reads the current ImageJ settings. The columns follow the same order and flags
                // as saveIJResults, which uses the flags refreshed in make, so the settings have
                // to stay the same in between.
                setIJmeasurements();
                // Legends :
                if (_merged) out.write(" Image ;");
                out.write(" Identifiant ;");
                if (centroid_asked) out.write(" X(ctr) ; Y(ctr) ;");
                if (centerofmass_asked) out.write(" XM(ctr) ; YM(ctr) ;");
                if (rect_asked) out.write(" Xmin ; Ymin ; width ; height ;");
                if (ellipse_asked) out.write(" Major ; Minor ; Angle ;");
                if (area_asked) out.write(" Area ;"); 
                if (areafraction_asked) out.write(" Area (%) ;");
                if (perimeter_asked) out.write(" Perim. ;");
                if (circularity_asked) out.write(" Circ. ;");
                if (feret_asked) out.write(" Feret ;"); 
                if (kurtosis_asked) out.write(" Kurt. ;");
                if (skewness_asked) out.write(" Skew. ;" );
                if (density_asked) out.write(" Dens. ;");
                if (minmax_asked) out.write(" Min(dens) ; Max(dens) ;");
                if (mean_asked) out.write(" Mean(dens) ;");
                if (stddev_asked) out.write(" stdDev(dens) ;");
                if (mode_asked) out.write(" Mode(dens) ;");
            }
            // Ends the header with the platform line separator, just as every data line ends.
            out.newLine();
            out.close();
        } catch (IOException e) {System.err.println("Surfol/Measures/saveResults : not done");}
    }
    
    // ----------------------------------------
    // Save in the already initiated file
    // ---------------------------------------
    public void save()
    {
        // Prints both names to standard output before appending.
        System.out.println("save : "+resultsfilename+" + "+currentfilename);
        saveResult(resultsfilename, currentfilename);
    }
    
    // ----------------------------------------
    // Save the results
    // ---------------------------------------
    private void saveResult(String _resultsfilename, String _currentfilename)
    {
        if (areDefaultMeasures()) saveDefaultResults(_resultsfilename, _currentfilename);
        else saveIJResults(_resultsfilename, _currentfilename);
    }
    
    private void saveDefaultResults(String _resultsfilename, String _currentfilename)
    {
        try {
            // Opens in append mode, so data lines follow the header from initResultsFile. An
            // IOException only prints a message and abandons the rest of the write.
            BufferedWriter out = new BufferedWriter(new FileWriter(_resultsfilename, true));
            
            // Default lines scale only the area, by sf squared: with sf 0.5, 100 pixels become 25.
            double sf = getScaleFactor();
            double sf2 = sf*sf;
            
            // Walks rows in order and, within each row, slots in left-to-right order, so the
            // identifier matches each item's row and position.
            for (int i=0; i<nlines; i++)
            {
                for (int j=lineStarter[i]; j<=lineEnder[i]; j++)
                {
                    // image name
                    if (_currentfilename!=null)
                    {
                        String fname = _currentfilename+" ; ";
                        out.write(fname);
                    }
                    // identifier
                    String data = intToString(i+1)+"_"+intToString(j-lineStarter[i]+1)+" ; ";
                    // The identifier is row and position, both counted from 1: the third item of
                    // the second row gives 02_03.
                    out.write(data);
                    // area
                    data = (sf2*getArea(sorteditems[j]))+" ; ";
                    out.write(data);
                    // adjusted major and minor axes
                    data = getAdjustedMajor(sorteditems[j])+" ; "+getAdjustedMinor(sorteditems[j])+" ; ";
                    // Adjusted axes are written without scaling.
                    out.write(data);
                    // end of data line
                    out.newLine();
                }
            }
            out.close();
        } catch (IOException e) {System.err.println("Surfol/Measures/saveResults : not done");}
    }
    
    private void saveIJResults(String _resultsfilename, String _currentfilename)
    {
        try {
            BufferedWriter out = new BufferedWriter(new FileWriter(_resultsfilename, true));
            
            // Centroid, centre of mass, box, axes and perimeter are scaled by sf and area by sf
            // squared; every other column, Feret included, is written as measured.
            double sf = getScaleFactor();
            double sf2 = sf*sf;
            
            for (int i=0; i<nlines; i++)
            {
                for (int j=lineStarter[i]; j<=lineEnder[i]; j++)
                {
                    // image name
                    if (_currentfilename!=null)
                    {
                        String fname = _currentfilename+" ; ";
                        out.write(fname);
                    }
                    // identifier
                    String data = intToString(i+1)+"_"+intToString(j-lineStarter[i]+1)+" ; ";
                    out.write(data);
                    // centroid
                    if (centroid_asked)
                    {
                        data = (sf*getXCenter(sorteditems[j]))+" ; "+(sf*getYCenter(sorteditems[j]))+" ; ";
                        out.write(data);
                    }
                    // centerofmass
                    if (centerofmass_asked)
                    {
                        data = (sf*getXMassCenter(sorteditems[j]))+" ; "+(sf*getYMassCenter(sorteditems[j]))+" ; ";
                        out.write(data);
                        }
                    // rectangle
                    if (rect_asked)
                    {
                        // Box corner and size are scaled, so an xmin of 10 with sf 0.5 is written
                        // as 5.0.
                        data = (sf*getXmin(sorteditems[j]))+" ; "+(sf*getYmin(sorteditems[j]))+
                            " ; "+(sf*getWidth(sorteditems[j]))+" ; "+(sf*getHeight(sorteditems[j]))+" ; ";
                        out.write(data);
                    }
                    // ellipse
                    if (ellipse_asked)
                    {    
                        // Only the axes are scaled; the angle is written as measured.
                        data = (sf*getMajor(sorteditems[j]))+" ; "+(sf*getMinor(sorteditems[j]))+" ; "+getAngle(sorteditems[j])+" ; ";
                        out.write(data);
                    }
                    // area
                    if (area_asked)
                    {
                        data = (sf2*getArea(sorteditems[j]))+" ; ";
                        out.write(data);
                    }
                    // areafraction
                    if (areafraction_asked)
                    {
                        data = (getAreaFraction(sorteditems[j]))+" ; ";
                        out.write(data);
                    }
                    // perimeter
                    if (perimeter_asked)
                    {
                        data = (sf*getPerimeter(sorteditems[j]))+" ; ";
                        out.write(data);
                    }
                    // circularity
                    if (circularity_asked)
                    {
                        data = (getCircularity(sorteditems[j]))+" ; ";
                        out.write(data);
                    }
                    
                    // feret diameter
                    if (feret_asked)
                    {
                        data = (getFeretDiameter(sorteditems[j]))+" ; ";
                        out.write(data);
                    }
                    
                    // kurtosis
                    if (kurtosis_asked)
                    {
                        data = (getKurtosis(sorteditems[j]))+" ; ";
                        out.write(data);
                    }
                    
                    // skewness
                    if (skewness_asked)
                    {
                        data = (getSkewness(sorteditems[j]))+" ; ";
                        out.write(data);
                    }
                    // integrated density
                    if (density_asked)
                    {
                        // Integrated density was truncated to int when it was read.
                        data = (getDensity(sorteditems[j]))+" ; ";
                        out.write(data);
                    }
                    // min/max densities
                    if (minmax_asked)
                    {
                        data = (getMinDensity(sorteditems[j]))+" ; "+
                            (getMaxDensity(sorteditems[j]))+" ; ";
                        out.write(data);
                    }
                    // mean density
                    if (mean_asked)
                    {
                        data = (getMeanDensity(sorteditems[j]))+" ; ";
                        out.write(data);
                    }
                    // std deviation
                    if (stddev_asked)
                    {
                        data = (getStandardDeviation(sorteditems[j]))+" ; ";
                        out.write(data);
                    }
                    // mode
                    if (mode_asked)
                    {
                        data = (getMode(sorteditems[j]))+" ; ";
                        out.write(data);
                    }
                
                    // end of data line
                    out.newLine();
                }
            }
            out.close();
        } catch (IOException e) {System.err.println("Surfol/Measures/saveResults : not done");}
    }
    
    //*****************************************************************************
    // SETTERS
    //*****************************************************************************
    
    public void setDefaultMeasures(boolean val) {default_measures = val;}
    
    /**
     * Writes into my_major at a table index; valid only after setDefaultValues has allocated it
     * for the current item count.
     */
    public void setAdjustedMajor(int i, float val) {my_major[i] = val;}
    public void setAdjustedMinor(int i, float val) {my_minor[i] = val;}
    
    // ---------------------------------------
    // set which are the IJ measurements asked by the user
    // ---------------------------------------
    private void setIJmeasurements()
    {
        // Every flag is cleared first so that measurements switched off since the last call stop
        // being reported.
        area_asked = false;
        areafraction_asked = false;
        centerofmass_asked = false;
        centroid_asked = false;
        circularity_asked = false;
        density_asked = false;
        ellipse_asked = false;
        feret_asked = false;
        mean_asked = false;
        mode_asked = false;
        minmax_asked = false;
        kurtosis_asked = false;
        perimeter_asked = false;
        rect_asked = false;
        skewness_asked = false;
        stddev_asked = false;
        
        // Find which are the measurements made by ImageJ
        int measurements = ij.plugin.filter.Analyzer.getMeasurements();
        
        // Each flag becomes true when its bit is set in ImageJ's global measurement mask.
        if ((measurements & ij.measure.Measurements.AREA)!=0) area_asked = true;
        if ((measurements & ij.measure.Measurements.AREA_FRACTION)!=0) areafraction_asked = true;
        if ((measurements & ij.measure.Measurements.CENTER_OF_MASS)!=0) centerofmass_asked = true;
        if ((measurements & ij.measure.Measurements.CENTROID)!=0) centroid_asked = true;
        if ((measurements & ij.measure.Measurements.CIRCULARITY)!=0) circularity_asked = true;
        if ((measurements & ij.measure.Measurements.INTEGRATED_DENSITY)!=0) density_asked = true;
        if ((measurements & ij.measure.Measurements.ELLIPSE)!=0) ellipse_asked = true;
        if ((measurements & ij.measure.Measurements.FERET)!=0) feret_asked = true;
        if ((measurements & ij.measure.Measurements.MEAN)!=0) mean_asked = true;
        if ((measurements & ij.measure.Measurements.MODE)!=0) mode_asked = true;
        if ((measurements & ij.measure.Measurements.MIN_MAX)!=0) minmax_asked = true;
        if ((measurements & ij.measure.Measurements.KURTOSIS)!=0) kurtosis_asked = true;
        if ((measurements & ij.measure.Measurements.PERIMETER)!=0) perimeter_asked = true;
        if ((measurements & ij.measure.Measurements.RECT)!=0) rect_asked = true;
        if ((measurements & ij.measure.Measurements.SKEWNESS)!=0) skewness_asked = true;
        if ((measurements & ij.measure.Measurements.STD_DEV)!=0) stddev_asked = true;
    }
    
    public void setScalefactor(double scalefactor) {this.scale_factor = scalefactor;}
    
    // ----------------------------------
    // set the item in the wastecan
    // ----------------------------------
    private void addItemToTrash(int i)
    {
        // ntrashed stays below the array size because at most nitems items can be removed.
        trashed_centroid_x[ntrashed] = centroid_x[i];
        trashed_centroid_y[ntrashed] = centroid_y[i];
        trashed_rect_xmin[ntrashed] = rect_xmin[i];
        trashed_rect_ymin[ntrashed] = rect_ymin[i];
        trashed_rect_height[ntrashed] = rect_height[i];
        trashed_rect_width[ntrashed] = rect_width[i];
        ntrashed++;
    }
    
    private void suppressItem(int i)
    {
        if (areDefaultMeasures()) suppressDefaultItem(i);
        else suppressIJItem(i);
    }
    
    // -------------------------------------
    // suppress the item : local measurement
    // -------------------------------------
    private void suppressDefaultItem(int ind)
    {
        // Shifts every later item down one slot across the default-mode arrays. circularity exists
        // here because removal runs only with aids.
        for (int i=ind+1; i<nitems; i++)
        {
            centroid_x[i-1] = centroid_x[i];
            centroid_y[i-1] = centroid_y[i];
            rect_xmin[i-1] = rect_xmin[i];
            rect_ymin[i-1] = rect_ymin[i];
            rect_height[i-1] = rect_height[i];
            rect_width[i-1] = rect_width[i];
            area[i-1] = area[i];
            ellipse_major[i-1] = ellipse_major[i];
            ellipse_minor[i-1] = ellipse_minor[i];
            ellipse_angle[i-1] = ellipse_angle[i];
            circularity[i-1] = circularity[i];
        }
    }
    
    // -----------------------------------
    // suppress the item : IJ measurements
    // -----------------------------------
    private void suppressIJItem(int ind)
    {
        // The same left shift for IJ mode, done array by array under each array's allocation
        // condition, so an array that was never allocated is never touched.
        int i;
        for (i=ind+1; i<nitems; i++)
        {
            centroid_x[i-1] = centroid_x[i];
            centroid_y[i-1] = centroid_y[i];
            rect_xmin[i-1] = rect_xmin[i];
            rect_ymin[i-1] = rect_ymin[i];
            rect_height[i-1] = rect_height[i];
            rect_width[i-1] = rect_width[i];
        }
        if ((aids!=null)||(area_asked))
            for (i=ind+1; i<nitems; i++) area[i-1] = area[i];
        if (areafraction_asked)
            for (i=ind+1; i<nitems; i++) areafraction[i-1] = areafraction[i];
        if (centerofmass_asked)
            for (i=ind+1; i<nitems; i++)
            {
                centerofmass_x[i-1] = centerofmass_x[i];
                centerofmass_y[i-1] = centerofmass_y[i];
            }
        if ((aids!=null)||(circularity_asked))
            for (i=ind+1; i<nitems; i++) circularity[i-1] = circularity[i];
        if (density_asked)
            for (i=ind+1; i<nitems; i++) gray_density[i-1] = gray_density[i];
        if ((aids!=null)||(ellipse_asked))
            for (i=ind+1; i<nitems; i++)
            {
                ellipse_major[i-1] = ellipse_major[i];
                ellipse_minor[i-1] = ellipse_minor[i];
            }
        if (ellipse_asked)
            for (i=ind+1; i<nitems; i++) ellipse_angle[i-1] = ellipse_angle[i];
        if (feret_asked)
            for (i=ind+1; i<nitems; i++) feret[i-1] = feret[i];
        if (kurtosis_asked)
            for (i=ind+1; i<nitems; i++) kurtosis[i-1] = kurtosis[i];
        if (mean_asked)
            for (i=ind+1; i<nitems; i++) gray_mean[i-1] = gray_mean[i];
        if (mode_asked)
            for (i=ind+1; i<nitems; i++) gray_mode[i-1] = gray_mode[i];
        if (minmax_asked)
            for (i=ind+1; i<nitems; i++)
            {
                gray_min[i-1] = gray_min[i];
                gray_max[i-1] = gray_max[i];
            }
        if (perimeter_asked)
            for (i=ind+1; i<nitems; i++) perimeter[i-1] = perimeter[i];
        if (skewness_asked)
            for (i=ind+1; i<nitems; i++) skewness[i-1] = skewness[i];
        if (stddev_asked)
            for (i=ind+1; i<nitems; i++) gray_stddev[i-1] = gray_stddev[i];
    }
}
