package syrevik;

import ij.ImagePlus;
import ij.measure.Measurements;
import ij.measure.ResultsTable;
import ij.plugin.filter.Analyzer;
import ij.plugin.filter.ParticleAnalyzer;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

// CLASS XMeasures

/**
* 
* Gère les valeurs de résultats obtenus par ParticleAnalyzer d'ImageJ
* 
* enregistre ces résultats dans un fichier textuel 
*
*/


public class XMeasures
{
	private int nitems;
	private int [] sorteditems;
	
	private double scale_factor;
	
	private boolean area_asked;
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
	
	private int []area;         /* Résultats donnés par IJ ParticleAnalyzer */
	private float [] areafraction;
	private float [] centroid_x;
	private float [] centroid_y;
	private float [] centerofmass_x;
	private float [] centerofmass_y;
	private int [] rect_xmin;
	private int [] rect_ymin;
	private int [] rect_height;
	private int [] rect_width;
	private float [] gray_stddev;
	private float [] gray_mean;
	private float [] gray_median;
	private int [] gray_min;
	private int [] gray_max;
	private int [] gray_mode;
	private int [] gray_density;
	private float [] ellipse_major;
	private float [] ellipse_minor;
	private float [] ellipse_angle;
	private float [] circularity;
	private float [] feret;
	private float [] kurtosis;
	private float [] perimeter;
	private float [] skewness;
	
	private int [] lineStarter = new int [255];
	private int [] lineEnder = new int [255];
	private int [] lineHeight = new int [255];
	
	private int nlines = 0;
	
	private float [] my_major;	 /* Résultats adaptés par Dordaza */
	private float [] my_minor;
	
	private float [] trashed_centroid_x;
	private float [] trashed_centroid_y;
	private int [] trashed_rect_xmin;
	private int [] trashed_rect_ymin;
	private int [] trashed_rect_height;
	private int [] trashed_rect_width;
	
	private int ntrashed = 0;
	
	private String resultsfilename;  /* Fichier pour consigner les résultats */
	private String currentfilename;  /* Nom du fichier image en cours d'analyse */
	
	private XAids aids;  /* Tableau de références de calibration */
	
	private boolean default_measures;
	
	
    // #################################################
    // ################ get* set* is* ##################
    // #################################################

	/******************* get* *******************/
       /**
        *  
        *  Retourne la circularité des items
        *  @return vecteur 'circularity'
        */
	public float [] getCircularity() {
		return circularity;
	}
       /**
        *  
        *  Définit la circularité des items
        *  @param circularity : vecteur 'circularity
        */
	public void setCircularity(float [] circularity) {
		this.circularity = circularity;
	}


        // ************ Constructeurs ************  

        /**
        *  Constructeur de base
        */
	public XMeasures() {
		scale_factor=1.;
		aids=null;
		}

        /**
        *  Constructeur sans tableau de calibration
        *  @param _resultsfilename : nom fichier résultat
        */
	public XMeasures(String _resultsfilename) {
		resultsfilename=_resultsfilename;
		currentfilename=null;
		scale_factor=1.;
		default_measures=true;
		aids=null;
		}
        /**
        *  Constructeur avec référence tableau de calibration bout
        *  @param _resultsfilename : nom fichier résultat
        *  @param _aids : classe gérant le tableau de calibration bout
        */
	public XMeasures(String _resultsfilename, XAids _aids) {
		resultsfilename=_resultsfilename;
		currentfilename=null;
		scale_factor=1.;
		default_measures=true;
		aids=_aids;
		}

        /**
        *  Constructeur avec nom image
        *  @param _resultsfilename : nom fichier résultat
        *  @param _currentfilename : nom image analysée
        */
	public XMeasures(String _resultsfilename, String _currentfilename) {
		resultsfilename=_resultsfilename;
		currentfilename=_currentfilename;
		scale_factor=1.;
		default_measures=true;
		aids=null;
		}
        /**
        *  Constructeur complet
        *  @param _resultsfilename : nom fichier résultat
        *  @param _currentfilename : nom image analysée
        *  @param _aids : classe gérant le tableau de calibration bout
        */
	public XMeasures(String _resultsfilename, String _currentfilename, XAids _aids) {
		resultsfilename=_resultsfilename;
		currentfilename=_currentfilename;
		scale_factor=1.;
		default_measures=true;
		aids=_aids;
		}


        // ************ Getters ************  
	private boolean areDefaultMeasures() {
		return default_measures;
	}
	private float getAdjustedMajor(int i) {
		return my_major[i];
	}
	private float getAdjustedMinor(int i) {
		return my_minor[i];
	}
        /**
        * @param i : numéro de l'item
        * @return vecteur 'ellipse_angle'
        */
	public float getAngle(int i) { 	
		return ellipse_angle[i];
	}
	private int getArea(int i) {
		return area[i];
	}
	private float getAreaFraction(int i) {
		return areafraction[i];
	}
	private float getCircularity(int i) {
		return circularity[i];
	}
	private int getDensity(int i) {
		return gray_density[i];
	}
	private float getFeretDiameter(int i) {
		return feret[i];
	}
	/**
	 * i is a position in reading order; the result is an index into the measurement arrays.
	 */
	public int getItem(int i) {
		return sorteditems[i];
	}
        /**
        * @return nombre d'items
        */
	public int getItemsNumber() {
		return nitems;
	}
	public int getItemsNumberOfLine(int l) {
		// Number of items in line l, bounds included. Example: from 4 to 6 gives 3.
		return lineEnder[l]-lineStarter[l]+1;
	}
	private int getHeight(int i) {
		return rect_height[i];
	}
	private float getKurtosis(int i) {
		return kurtosis[i];
	}
	/**
	 * Returns the first line whose last item is at or after item; an item beyond every line gives
	 * 0.
	 */
	public int getLineContaining(int item) {
		for (int l=0;l<nlines;l++) {
			if (item<=lineEnder[l]) return l;
		}
		return 0;
	}
	private float getLineHeight(int i) {
		return lineHeight[i];
	}

	public int getLineStarter(int l) {
		return lineStarter[l];
	}
        /**
        * @param i : numéro de l'item
        * @return grand axe de l'item 'i' (vecteur 'ellipse_major')
        */
	private float getMajor(int i) { 	
		return ellipse_major[i];
	}
        /**
        * @param i : numéro de l'item
        * @return petit axe de l'item 'i' (vecteur 'ellipse_minor')
        */
	private float getMinor(int i) { 	
		return ellipse_minor[i];
	}
	private int getMaxDensity(int i) {
		return gray_max[i];
	}	
	private float getMeanDensity(int i) {
		return gray_mean[i];
	}
	private int getMode(int i) {
		return gray_mode[i];
	}
	private int getMinDensity(int i) {
		return gray_min[i];
	}

	private float getPerimeter(int i) {
		return perimeter[i];
	}
        /**
        * @return facteur d'échelle
        */
	public double getScaleFactor() {
		return scale_factor;
	}
	private float getSkewness(int i) {
		return skewness[i];
	}
	private float getStandardDeviation(int i) {
		return gray_stddev[i];
	}
        /**
        * @return nombre d'items mis de côté
        */
	public int getTrashedNumber() {
		return ntrashed;
	}
        /**
        * @param i : numéro de l'item mis de côté
        * @return coordonnée X du centre de l'item 'i', mis de côté
        */
	public float getTrashedXCenter(int i) {
		return trashed_centroid_x[i];
	}
        /**
        * @param i : numéro de l'item mis de côté
        * @return coordonnée X minimum de l'item 'i', mis de côté
        */
	public int getTrashedXmin(int i) {
		return trashed_rect_xmin[i];
	}
        /**
        * @param i : numéro de l'item mis de côté
        * @return coordonnée X maximum de l'item 'i', mis de côté
        */
	public int getTrashedXmax(int i) {
		// Inclusive edge of the box: xmin 10 with width 5 gives 14.
		return trashed_rect_xmin[i]+trashed_rect_width[i]-1;
	}
        /**
        * @param i : numéro de l'item mis de côté
        * @return coordonnée Y du centre de l'item 'i', mis de côté
        */
	public float getTrashedYCenter(int i) {
		return trashed_centroid_y[i];
	}
        /**
        * @param i : numéro de l'item mis de côté
        * @return coordonnée Y minimum de l'item 'i', mis de côté
        */
	public int getTrashedYmin(int i) {
		return trashed_rect_ymin[i];
	}
        /**
        * @param i : numéro de l'item mis de côté
        * @return coordonnée Y maximum de l'item 'i', mis de côté
        */
	public int getTrashedYmax(int i) {
		return trashed_rect_ymin[i]+trashed_rect_height[i]-1;
	}

        /**
        * @param i : numéro de l'item
        * @return idem getXCenter() (vecteur centroid_x[i])
        */
	public float getXCenter(int i) {
		return centroid_x[i];
	}
	public float getXMassCenter(int i) {
		return centerofmass_x[i];
	}
        /**
        * @param i : numéro de l'item
        * @return idem getXmin() (vecteur rect_xmin[i] )
        */
	public int getXmin(int i){ 
		return rect_xmin[i];
	}
        /**
        * @param i : numéro de l'item
        * @return idem getXmax() (vecteur rect_xmin[i]+rect_width[i]-1)
        */
	public int getXmax(int i){ 
		// Inclusive right edge, xmin+width-1.
		return rect_xmin[i]+rect_width[i]-1;
	}

        /**
        * @param i : numéro de l'item
        * @return idem getYCenter() (vecteur centroid_y[i])
        */
	public float getYCenter(int i) {
		return centroid_y[i];
	}
	public float getYMassCenter(int i) {
		return centerofmass_y[i];
	}
        /**
        * @param i : numéro de l'item
        * @return idem getYmin() (vecteur rect_ymin[i] )
        */
	public int getYmin(int i){ 
		return rect_ymin[i];
	}
        /**
        * @param i : numéro de l'item
        * @return idem getYmax() (vecteur rect_ymin[i]+rect_height[i]-1) 
        */
	public int getYmax(int i){ 
		// Inclusive bottom edge, ymin+height-1.
		return rect_ymin[i]+rect_height[i]-1;
	}
	private int getWidth(int i) {
		return rect_width[i];
	}
	public boolean isDefaultMeasurement() {
		return default_measures;
	}
	
    // #################################################
    // ################ format method ##################
    // #################################################

	private String intToString(int i) {
		// Pads numbers below 10 with a leading zero, for example 7 gives "07" and 12 gives "12".
		// This keeps identifiers aligned up to 99.
		String istr;
		if (i<10) istr = "0"+i;
		else istr = ""+i;
		return istr;
	}


    // #################################################
    // ################# main method ###################
    // #################################################

    // ***************** find **********************

       /**
        *  
        *  Analyse l'image 'imp' avec ParticleAnalyzer et stocke les résultats 
        *  dans les tableaux correspondants
        *  
        *  @param imp : image à analyser
        */

	public void make(ImagePlus imp)
        { 

		int measurements;
		int options;

		// Rows and trash start empty for each image.
		nlines = 0;
		ntrashed = 0;
		// The results table is emptied, so rtA only holds the items of this image.
		options = ParticleAnalyzer.CLEAR_WORKSHEET; // flag : vider la table de résultats

		if (areDefaultMeasures()) {
			// définit les mesures à réaliser sur les items à identifier
			measurements = ParticleAnalyzer.AREA+					// 1
						   ParticleAnalyzer.CENTROID+ 			// 32
						   ParticleAnalyzer.RECT+				// 512
						   ParticleAnalyzer.ELLIPSE;			// 2048
			if (aids!=null) measurements+=ParticleAnalyzer.CIRCULARITY; // 8192
		}

		else {
			setIJmeasurements();  
			
			measurements = Analyzer.getMeasurements();
			// Flags are added only when they are missing. Adding a bit that is already set would
			// carry into a different flag, for example 32+32 gives 64. Centroid and bounding box
			// are always needed for line sorting; area, ellipse and circularity are needed by
			// excludeAids.
			if (!centroid_asked) measurements+=32;
			if (!rect_asked) measurements+=512;
			if (aids!=null) {
				if (!area_asked) measurements+=1;
				if (!ellipse_asked) measurements+=2048;
				if (!circularity_asked) measurements+=8192;
			}
		}

		// attribut les variables pour lancer la recherche des items
		ResultsTable rtA = new ResultsTable();
		// Keeps items of size 100 or more with any circularity between 0 and 1, which means every
		// shape.
		ParticleAnalyzer analyserA = new ParticleAnalyzer(
			 options,
			 measurements, 
			 rtA,
			 100,		 // taille min
			 Double.POSITIVE_INFINITY,		 // taille max : infini
			 0.,		 // min circ
			 1.); 		 // max circ

		// lance le calcul

		analyserA.analyze(imp);
		
 		// récupère les valeurs dans des tableaux
		setValues(rtA);
		
   		// supprime les items blancs
		// (marqués par 'aids')
		if (aids!=null) excludeAids();

   		// ordonne les items par lignes
		if (nitems>0) {
			getLines();
		}
 		
    	}

   // #################################################
   // ################## set methods ##################
   // #################################################

	private void setValues(ResultsTable rt) {
		if (areDefaultMeasures()) setDefaultValues(rt);
		else setIJValues(rt);
	}
   	// ************* set my default values *************

	private void setDefaultValues(ResultsTable rt) { 
	// info résultats
	nitems = 0;
	// With a null or empty table, nitems stays 0, the arrays keep their previous contents, and no
	// lines are built.
	if (rt!=null && rt.getCounter()>0) {
		nitems = rt.getCounter();

	// alocations
		area = new int[nitems];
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

		if (aids!=null) {
			circularity = new float[nitems];
		}
					   
	// allocations pour items exclus (blancs)
		if (aids!=null) {
			// Sized nitems because each item can be trashed at most once.
			trashed_centroid_x = new float[nitems];
			trashed_centroid_y = new float[nitems];
			trashed_rect_xmin = new int[nitems];
			trashed_rect_ymin = new int[nitems];
			trashed_rect_height = new int[nitems];
			trashed_rect_width = new int[nitems];
		}

	// récupère les paramètres de chaque items

		for (int i=0;i<nitems;i++) {
		
			rect_xmin[i] = (int)rt.getValue("BX", i);
			rect_ymin[i] = (int)rt.getValue("BY", i);
			rect_height[i] = (int)rt.getValue("Height", i);
			rect_width[i] = (int)rt.getValue("Width", i);

			centroid_x[i] = (float)rt.getValue("X", i);
			centroid_y[i] = (float)rt.getValue("Y", i);
			area[i] = (int)rt.getValue("Area", i);
			ellipse_major[i] = (float)rt.getValue("Major", i);	
			ellipse_minor[i] = (float)rt.getValue("Minor", i); 
			ellipse_angle[i] = (float)rt.getValue("Angle", i); 

			// Adjusted axes stay at 0 until setAdjustedMajor and setAdjustedMinor fill them in;
			// saveDefaultResults writes them as they are.
			my_major[i] = 0.f;
			my_minor[i] = 0.f;
		
			if (aids!=null) {
				circularity[i] = (float)rt.getValue("Circ.", i);
			}
		
		}

		}
	
	}

   	// ************* set IJ values *************

	private void setIJValues(ResultsTable rt) { 


	// info résultats
	nitems = 0;
	if (rt!=null && rt.getCounter()>0) {
		nitems = rt.getCounter();

	// alocations
		centroid_x = new float[nitems];
		centroid_y = new float[nitems];
		rect_xmin = new int[nitems];
		rect_ymin = new int[nitems];
		rect_height = new int[nitems];
		rect_width = new int[nitems];

					   
	// allocations pour items exclus (blancs)
		if (aids!=null) {
			trashed_centroid_x = new float[nitems];
			trashed_centroid_y = new float[nitems];
			trashed_rect_xmin = new int[nitems];
			trashed_rect_ymin = new int[nitems];
			trashed_rect_height = new int[nitems];
			trashed_rect_width = new int[nitems];
		}

	// allocations selon les mesures demandées
		if (aids!=null || area_asked) area = new int[nitems];
		if (areafraction_asked) areafraction = new float[nitems];
		if (centerofmass_asked) {
			centerofmass_x = new float[nitems];
			centerofmass_y = new float[nitems];
		}
		if (aids!=null || circularity_asked) circularity = new float[nitems];
		if (density_asked) gray_density = new int[nitems];
		if (aids!=null || ellipse_asked) {
			ellipse_major = new float[nitems];
			ellipse_minor = new float[nitems];
		}
		if (ellipse_asked) ellipse_angle = new float[nitems];
		if (feret_asked) feret = new float[nitems];
		if (kurtosis_asked) kurtosis = new float[nitems];
		if (mean_asked) gray_mean = new float[nitems];
		if (mode_asked) gray_mode = new int[nitems];
		if (minmax_asked) {
			gray_min = new int[nitems];
			gray_max = new int[nitems];
		}
		if (perimeter_asked) perimeter = new float[nitems];
		if (skewness_asked) skewness = new float[nitems];
		if (stddev_asked) gray_stddev = new float[nitems];
		
		for (int i=0;i<nitems;i++) {
		
		// all
			rect_xmin[i] = (int)rt.getValue("BX", i);
			rect_ymin[i] = (int)rt.getValue("BY", i);
			rect_height[i] = (int)rt.getValue("Height", i);
			rect_width[i] = (int)rt.getValue("Width", i);

			centroid_x[i] = (float)rt.getValue("X", i);
			centroid_y[i] = (float)rt.getValue("Y", i);

		// mesures demandées
			if (aids!=null || area_asked) area[i] = (int)rt.getValue("Area", i);
			if (areafraction_asked) areafraction[i] = (float)rt.getValue("%Area", i);
			if (centerofmass_asked) {
				centerofmass_x[i] = (float)rt.getValue("XM", i);
				centerofmass_y[i] = (float)rt.getValue("YM", i);
			}
			if (aids!=null || circularity_asked) circularity[i] = (float)rt.getValue("Circ.", i);
			if (density_asked) gray_density[i] = (int)rt.getValue("IntDen", i);
			if (aids!=null || ellipse_asked) {
					ellipse_major[i] = (float)rt.getValue("Major", i);	
					ellipse_minor[i] = (float)rt.getValue("Minor", i); 
			}
			if (ellipse_asked) ellipse_angle[i] = (float)rt.getValue("Angle", i); 
			if (feret_asked) feret[i] = (float)rt.getValue("Feret", i);
			if (kurtosis_asked) kurtosis[i] = (float)rt.getValue("Kurt", i);
			if (mean_asked) gray_mean[i] = (float)rt.getValue("Mean", i);
			if (mode_asked) gray_mode[i] = (int)rt.getValue("Mode", i);
			if (minmax_asked) {
				gray_min[i] = (int)rt.getValue("Min", i);
				gray_max[i] = (int)rt.getValue("Max", i);
			}
			if (perimeter_asked) perimeter[i] = (float)rt.getValue("Perim.", i);
			if (skewness_asked) skewness[i] = (float)rt.getValue("Skew", i);
			if (stddev_asked) gray_stddev[i] = (float)rt.getValue("StdDev", i);
		}

	}
		
	}
	
   // #################################################
   // ############# action on elements ################
   // #################################################

	private void excludeAids() {
		// Removes every item that matches one of the calibration references of aids within ±20% on
		// area, both axes and circularity. Removed items keep only their position and box, in the
		// trashed arrays. This needs area, major, minor and circularity, which make() forces into
		// the measurements whenever aids is set.
		int naids = aids.getAidsNumber();
		
		for (int i=0;i<nitems;i++) {
			float item_area = getArea(i);
			float item_major = getMajor(i);
			float item_minor = getMinor(i);
			float item_cir	= getCircularity(i);
			
			for (int a=0;a<naids;a++) {
				float aid_area = aids.getArea(a);
				float aid_major = aids.getMajor(a);
				float aid_minor = aids.getMinor(a);
				float aid_cir = aids.getCircularity(a);
				
				// tolérance de ±20% autour de chaque mesure de référence
				float area_max = 1.2f*aid_area;
				float area_min = 0.8f*aid_area;
				float major_max = 1.2f*aid_major;
				float major_min = 0.8f*aid_major;
				float minor_max = 1.2f*aid_minor;
				float minor_min = 0.8f*aid_minor;
				float cir_max = 1.2f*aid_cir;
				float cir_min = 0.8f*aid_cir;

				if (
				    ((area_min<=item_area)&&(item_area<=area_max))&&
				    ((minor_min<=item_minor)&&(item_minor<=minor_max))&&
				    ((major_min<=item_major)&&(item_major<=major_max))&&
				    ((cir_min<=item_cir)&&(item_cir<=cir_max))
				   ) {
					// The item must be copied to the trash before suppressItem overwrites slot i.
					addItemToTrash(i);
					suppressItem(i);
					// nitems is decremented only after the shift, because the suppress methods use
					// the old count as their loop bound.
					nitems-=1;
					// Slot i now holds the following item, so it is examined again.
					i-=1;
					// Stops comparing against the other references once the item has been removed.
					a=naids;
				} 
			}
		}
	}

	/**
	 * Groups items into horizontal lines, then orders each line left to right. Callers only reach
	 * this with nitems > 0, because it reads item 0 unconditionally. An item joins the current
	 * line when its Y centre lies above that line's lowest edge seen so far; otherwise it opens a
	 * new line. This relies on the results table listing items roughly top to bottom. Example: the
	 * line's bottom is 120, so an item centred at 110 joins it, while one centred at 130 starts
	 * the next line. lineStarter, lineEnder and lineHeight hold at most 255 lines.
	 */
	private void getLines() {
		lineStarter[0] = 0;
		lineEnder[0] = 0;
		lineHeight[0] = getYmax(0);
		nlines = 1;
		for (int i=1;i<nitems;i++) {
			if (getYCenter(i)<getLineHeight(nlines-1)) {
				lineEnder[nlines-1] = i;
				// The line's bottom edge only grows, so a tall item lowers the threshold for the
				// items that follow it.
				if (lineHeight[nlines-1]<getYmax(i)) lineHeight[nlines-1]=getYmax(i);
				
			} else {
				lineStarter[nlines] = i;
				lineEnder[nlines] = i;
				lineHeight[nlines] = getYmax(i);
				nlines+=1;
			}
		}

		// sorteditems maps a position in reading order to an index in the measurement arrays; the
		// save methods write through this mapping.
		sorteditems = new int[nitems];
		for (int i=0;i<nlines;i++) {
			arrangeLines(lineStarter[i],lineEnder[i]);
		};						
	}

	/**
	 * Insertion sort by X centre of the items bgn..end, written into the same range of
	 * sorteditems. A one-item line maps to itself.
	 */
	private void arrangeLines(int bgn, int end) {
		int nit = end - bgn +1;
		if (nit<2) {
			sorteditems[bgn]= bgn;
			return;
		};

		int [] nativelist = new int[nit];
		for (int n=0;n<nit;n++) {
			nativelist[n] = n+bgn;
		}
		
		int [] sortedlist = new int[nit];
		for (int n=0;n<nit;n++) {
			// -1 marks a slot not yet filled by a shift, so that an item larger than every earlier
			// one can be placed at the end afterwards.
			sortedlist[n] = -1;
		}
		sortedlist[0] = bgn;
		
		for (int n=1;n<nit;n++) {
			for (int l=0;l<n;l++) {
				// The strict comparison leaves items with equal X centres in their table order.
				if (getXCenter(nativelist[n])<getXCenter(sortedlist[l])) {
					for (int ll=n;ll>l;ll--) sortedlist[ll] = sortedlist[ll-1];
					sortedlist[l]= nativelist[n];
					// Setting l to n ends the scan once the item has been inserted.
					l=n;
				}
			}
			// No earlier item was larger, so this item goes last among the n+1 sorted so far.
			if (sortedlist[n]<0) sortedlist[n]=nativelist[n];
		}										
		for (int n=0;n<nit;n++) {
			sorteditems[n+bgn] = sortedlist[n];
		}

	}
	

   // #################################################
   // ############## save methods ##################
   // #################################################


	   	// **************** initResultsFile **************** 

	public void initResultsFile(String _resultsfilename, boolean _merged, boolean _default) 

	   	/**
		* ouvre et ferme le fichier, entête en début de fichier,
		* ou sur nouveau fichier
		*/
	{
		try {

	// ###### crée le fichier et définit son entête
 	
			BufferedWriter out = new BufferedWriter(new FileWriter(_resultsfilename));
 
	   // initialisation des mesures	
			if (_default) {
				if (_merged) out.write(" Image ;");
				out.write(" Identifiant ; Area ; adjMajor ; adjMinor ;");
 			} else {
				// Reads the current ImageJ measurement settings so the header reflects the same
				// flags that make() will use.
				setIJmeasurements();
	 	
	   // écrit l'entête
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
				if (skewness_asked) out.write(" Skew. ;");				
				if (density_asked) out.write(" Dens. ;");
				if (minmax_asked) out.write(" Min(dens) ; Max(dens) ;");				
				if (mean_asked) out.write(" Mean(dens) ;");				
				if (stddev_asked) out.write(" stdDev(dens) ;");
				if (mode_asked) out.write(" Mode(dens) ;");
			}	
			out.newLine();
			out.close();
		} catch (IOException e) {
			System.err.println("Surfol/Measures/saveResults : not done");
			}	
	}
   	
	// **************** save **************** 

	public void save() 
	// sauve le résultat maintenant
	{
		// Writes to resultsfilename, and prefixes each row with currentfilename when it is not
		// null.
		System.out.println("save : "+resultsfilename+" + "+currentfilename);
		saveResult(resultsfilename,currentfilename);
	}
	
	// **************** saveResult **************** 

	private void saveResult(String _resultsfilename, String _currentfilename)

	   	/**
		* écrit les résultats dans le fichier
		*/
	{
	// (re)ouvre le fichier
		if (areDefaultMeasures()) saveDefaultResults(_resultsfilename,_currentfilename);
		else saveIJResults(_resultsfilename, _currentfilename);
	}


	private void saveDefaultResults(String _resultsfilename, String _currentfilename){
		try {

			// Opened in append mode, so results from successive images follow the header written
			// by initResultsFile.
			BufferedWriter out = new BufferedWriter(new FileWriter(_resultsfilename,true));

		// écrit les résultats
			double sf = getScaleFactor();
			double sf2 = sf*sf;
	
			for (int i=0;i<nlines;i++) {
				for (int j=lineStarter[i];j<=lineEnder[i];j++) {
		 	// après initialisation des mesures

					if (_currentfilename!=null) {
						String fname = _currentfilename+" ; "; 
						out.write(fname);
					}
				
					// Identifier is line_rank within the line, both 1-based. Example: the third
					// item of the second line gives "02_03".
					String data = intToString(i+1)+"_"+intToString(j-lineStarter[i]+1)+" ; "; 
					out.write(data);
										
					data = (sf2*getArea(sorteditems[j]))+" ; ";
					out.write(data);
					data = getAdjustedMajor(sorteditems[j])+" ; "
						 + getAdjustedMinor(sorteditems[j])+" ; ";
					out.write(data);

					out.newLine();
				}
			}
			out.close(); 
		} catch (IOException e) {
			System.err.println("Surfol/Measures/saveResults : not done");
		}
	}
		
   	
	private void saveIJResults(String _resultsfilename, String _currentfilename) {

		try {

			BufferedWriter out = new BufferedWriter(new FileWriter(_resultsfilename,true));

		// écrit les résultats mis à l'échelle
			double sf = getScaleFactor();
			double sf2 = sf*sf;
	
			for (int i=0;i<nlines;i++) {
				for (int j=lineStarter[i];j<=lineEnder[i];j++) {
		 	// après initialisation des mesures

					if (_currentfilename!=null) {
						String fname = _currentfilename+" ; "; 
						out.write(fname);
					}
				
					String data = intToString(i+1)+"_"+intToString(j-lineStarter[i]+1)+" ; "; 
					out.write(data);
										
					if (centroid_asked) {
						data = (sf*getXCenter(sorteditems[j]))+" ; "+Double.toString(sf*getYCenter(sorteditems[j]))+" ; ";
						out.write(data);
					}
					if (centerofmass_asked) {
						data = (sf*getXMassCenter(sorteditems[j]))+" ; "
							+ (sf*getYMassCenter(sorteditems[j]))+" ; ";
						out.write(data);
					}
					if (rect_asked) {
						data = (sf*getXmin(sorteditems[j]))+" ; "
							+ (sf*getYmin(sorteditems[j]))+" ; "
								+(sf*getWidth(sorteditems[j]))+" ; "
								+(sf*getHeight(sorteditems[j]))+" ; ";
						out.write(data);
					}
					if (ellipse_asked) {
						data = (sf*getMajor(sorteditems[j]))+" ; "
							+ (sf*getMinor(sorteditems[j]))+" ; "
							+ getAngle(sorteditems[j])+" ; ";
						out.write(data);
					}
					if (area_asked) {
						data = (sf2*getArea(sorteditems[j]))+" ; ";
						out.write(data);
					}		
					if (areafraction_asked) {
						data = getAreaFraction(sorteditems[j])+" ; ";
						out.write(data);
					}		
					if (perimeter_asked) {
						data = (sf*getPerimeter(sorteditems[j]))+" ; ";
						out.write(data);
					}		
					if (circularity_asked) {
						data = getCircularity(sorteditems[j])+" ; ";
						out.write(data);
					}		
					if (feret_asked) {
						data = getFeretDiameter(sorteditems[j])+" ; ";
						out.write(data);
					}			
					if (kurtosis_asked) {
						data = getKurtosis(sorteditems[j])+" ; ";
						out.write(data);
					}		
					if (skewness_asked) {
						data = getSkewness(sorteditems[j])+" ; ";
						out.write(data);
					}			
					if (density_asked) {
						data = getDensity(sorteditems[j])+" ; ";
						out.write(data);
					}			
					if (minmax_asked) {
						data = getMinDensity(sorteditems[j])+" ; "
							 + getMaxDensity(sorteditems[j])+" ; ";
						out.write(data);
					}			
					if (mean_asked) {
						data = getMeanDensity(sorteditems[j])+" ; ";
						out.write(data);
					}			
					if (stddev_asked) {
						data = getStandardDeviation(sorteditems[j])+" ; ";
						out.write(data);
					}			
					if (mode_asked) {
						data = getMode(sorteditems[j])+" ; ";
						out.write(data);
					}			
			
					out.newLine();
				}
			}
			out.close(); 
		} catch (IOException e) {
			System.err.println("Surfol/Measures/saveResults : not done");
		}
	}
		
	
   // #################################################
   // ################# set methods ###################
   // #################################################

   	// ************* setDefaultMeasures ****************

        /**
        * 
        * Définit si le gestionnaire de mesures utilisé est celui de Syrevik (default_measures=true)
        * ou ceui de Imagej (default_measures=false)
        * 
        * @param val : valeur acceptée par l'attribut default_measures
        */
	public void setDefaultMeasures(boolean val) { default_measures=val;}
	public void setAdjustedMajor(int i, float val) { my_major[i] = val;}
	public void setAdjustedMinor(int i, float val) { my_minor[i] = val;}

   	// ************* setIJmeasurements ****************

	private void setIJmeasurements() 
        { 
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

		
		int measurements = Analyzer.getMeasurements();

  		if ( (measurements&Measurements.AREA)!=0) {
			area_asked=true;
		}
  		if ( (measurements&Measurements.AREA_FRACTION)!=0) areafraction_asked=true;
  		if ( (measurements&Measurements.CENTER_OF_MASS)!=0) centerofmass_asked=true;
  		if ( (measurements&Measurements.CENTROID)!=0) centroid_asked=true;
  		if ( (measurements&Measurements.CIRCULARITY)!=0) circularity_asked=true;
  		if ( (measurements&Measurements.INTEGRATED_DENSITY)!=0) density_asked=true;
  		if ( (measurements&Measurements.ELLIPSE)!=0) ellipse_asked=true;
  		if ( (measurements&Measurements.FERET)!=0) feret_asked=true;
  		if ( (measurements&Measurements.MEAN)!=0) mean_asked=true;
  		if ( (measurements&Measurements.MODE)!=0) mode_asked=true;
  		if ( (measurements&Measurements.MIN_MAX)!=0) minmax_asked=true;
  		if ( (measurements&Measurements.KURTOSIS)!=0) kurtosis_asked=true;
  		if ( (measurements&Measurements.PERIMETER)!=0) perimeter_asked=true;
  		if ( (measurements&Measurements.RECT)!=0) rect_asked=true;
  		if ( (measurements&Measurements.SKEWNESS)!=0) skewness_asked=true;
  		if ( (measurements&Measurements.STD_DEV)!=0) stddev_asked=true;

	}

 
   	// ************* setScaleFactor ****************

        /**
        * 
        * Définit le facteur d'échelle de 'this'.
        * 
        * @param scalfactor : facteur d'échelle
        */
	public void setScalefactor(double scalfactor){ scale_factor=scalfactor; }

   	// **************** addItemToTrash ****************

	private void addItemToTrash(int i){
		trashed_centroid_x[ntrashed] = centroid_x[i];
		trashed_centroid_y[ntrashed] = centroid_y[i];
		trashed_rect_xmin[ntrashed] = rect_xmin[i];
		trashed_rect_ymin[ntrashed] = rect_ymin[i];
		trashed_rect_height[ntrashed] = rect_height[i];
		trashed_rect_width[ntrashed] = rect_width[i];
		ntrashed +=1;
	}

   	// **************** suppressItem ****************


	private void suppressItem(int i) {
		if (areDefaultMeasures()) suppressDefaultItem(i);
		else suppressIJItem(i);
	}
	
	/**
	 * Shifts the items after ind down by one slot; the caller decrements nitems afterwards.
	 */
	private void suppressDefaultItem(int ind) {
	
		for (int i=ind+1;i<nitems;i++) {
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

	/**
	 * Shifts only the arrays allocated for the current measurement flags, following the same
	 * conditions as setIJValues.
	 */
	private void suppressIJItem(int ind) {
	
	// décale les mesures IJ
		for (int i=ind+1;i<nitems;i++) {
			centroid_x[i-1] = centroid_x[i];
			centroid_y[i-1] = centroid_y[i];
			rect_xmin[i-1] = rect_xmin[i];
			rect_ymin[i-1] = rect_ymin[i];
			rect_height[i-1] = rect_height[i];
			rect_width[i-1] = rect_width[i];
		}

		if (aids!=null || area_asked) {
			for (int i=ind+1;i<nitems;i++) {
				area[i-1] = area[i];
			}
		}
		if (areafraction_asked) {
			for (int i=ind+1;i<nitems;i++) {
				areafraction[i-1] = areafraction[i];
			}
		}
		if (centerofmass_asked) {
			for (int i=ind+1;i<nitems;i++) {
				centerofmass_x[i-1] = centerofmass_x[i];
				centerofmass_y[i-1] = centerofmass_y[i];
			}
		}
		if (aids!=null || circularity_asked) {
			for (int i=ind+1;i<nitems;i++) {
				circularity[i-1] = circularity[i];
			}
		}
		if (density_asked) {
			for (int i=ind+1;i<nitems;i++) {
				gray_density[i-1] = gray_density[i];
			}
		}

		if (aids!=null || ellipse_asked) {
			for (int i=ind+1;i<nitems;i++) {
				ellipse_major[i-1] = ellipse_major[i];
				ellipse_minor[i-1] = ellipse_minor[i];
			}
		}
		if (ellipse_asked) {
			for (int i=ind+1;i<nitems;i++) {
				ellipse_angle[i-1] = ellipse_angle[i];
			}
		}
		if (feret_asked) {
			for (int i=ind+1;i<nitems;i++) {
				feret[i-1] = feret[i];
			}
		}
		if (kurtosis_asked) {
			for (int i=ind+1;i<nitems;i++) {
				kurtosis[i-1] = kurtosis[i];
			}
		}
		if (mean_asked) {
			for (int i=ind+1;i<nitems;i++) {
				gray_mean[i-1] = gray_mean[i];
			}
		}
		if (mode_asked) {
			for (int i=ind+1;i<nitems;i++) {
				gray_mode[i-1] = gray_mode[i];
			}
		}
		if (minmax_asked) {
			for (int i=ind+1;i<nitems;i++) {
				gray_min[i-1] = gray_min[i];
				gray_max[i-1] = gray_max[i];
			}
		}
		if (perimeter_asked) {
			for (int i=ind+1;i<nitems;i++) {
				perimeter[i-1] = perimeter[i];
			}
		}
		if (skewness_asked) {
			for (int i=ind+1;i<nitems;i++) {
				skewness[i-1] = skewness[i];
			}
		}
		if (stddev_asked) {
			for (int i=ind+1;i<nitems;i++) {
				gray_stddev[i-1] = gray_stddev[i];
			}
		}
	
	}

} /***** Class **********/
