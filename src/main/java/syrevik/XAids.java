/*
 * Runs ImageJ particle analysis on an image and keeps, for each particle found, its bounding box,
 * area, fitted ellipse and circularity in parallel arrays indexed by particle number. make fills a
 * fresh ResultsTable through ParticleAnalyzer, setValues copies the table rows into the arrays,
 * and print writes a summary to standard output. The per-particle getters read the arrays
 * directly, so they are valid only for indices below getAidsNumber, after make has found at least
 * one particle.
 */
package syrevik;

import ij.ImagePlus;
import ij.measure.ResultsTable;
import ij.plugin.filter.ParticleAnalyzer;

/**
 * object containing information on the aids found by particle analysis
 */

public class XAids {
	/**
	 * Row count of the last table read; setValues resets it to 0 first, so it stays 0 when there
	 * is no table or no rows.
	 */
	private int naids; 
	/**
	 * Parallel arrays: index i in each of them describes the same row i of the results table.
	 */
	private int[] area;
	private int[] rect_xmin;
	private int[] rect_ymin;
	private int[] rect_height;
	private int[] rect_width;
	private float[] ellipse_major;
	private float[] ellipse_minor;
	private float[] ellipse_angle;
	private float[] circularity;
	
	public XAids() {
		naids = 0;
	}

	public int getAidsNumber() {
		return naids;
	}

	public float getAngle(int aids) {
		return ellipse_angle[aids];
	}	
	
	public int getArea(int aids) {
		return area[aids];
	}
	
	public float getCircularity(int aids) {
		return circularity[aids];
	}
	
	public int getHeight(int aids) {
		return rect_height[aids];
	}

	public float getMajor(int aids) {
		return ellipse_major[aids];
	}

	public float getMinor(int aids) {
		return ellipse_minor[aids];
	}

	public double getScaleFactor() {
		return scale_factor;
	}
	
	public int getXmin(int aids) {
		return rect_xmin[aids];
	}

	/**
	 * Inclusive right edge: xmin 10 with width 5 gives 14, the last column inside the box; getYmax
	 * works the same way on rows.
	 */
	public int getXmax(int aids) {
		return rect_xmin[aids] + rect_width[aids] -1;
	}
		
	public int getYmin(int aids) {
		return rect_ymin[aids];
	}

	public int getYmax(int aids) {
		return rect_ymin[aids] + rect_height[aids] -1;
	}

	private int getWidth(int aids) {
		return rect_width[aids];
	}

	/**
	 * Pads values below 10 with one leading zero: 7 gives "07", 12 gives "12".
	 */
	private String intToString(int i) {
		String istr = "";
		if (i<10) {
			istr = "0"+i;
		}else {
			istr = ""+i;
		}
		return istr;
	}

	public void make(ImagePlus imp) {
        int options = 64; //options affects the way ResultsTable is filled
        int measurements = 10753; // flags must equal values assigned  bit-by-bit using the bit OR logical

        ResultsTable rtA = new ResultsTable();                                      // open table for results
        // The arguments after the table are minimum size 100, no maximum size, and circularity
        // bounds 0 to 1, so only particles of size 100 or more reach the table.
        ParticleAnalyzer analyserA = new ParticleAnalyzer(options, measurements, rtA, 100.0, Double.POSITIVE_INFINITY, 0.0, 1.0);    // set analyzing process for filling Results Table

        analyserA.analyze(imp);                                                                // fill table with results

        setValues(rtA);
		print();

	}

	private void print() {
		System.out.println("Aids found");
		for (int n = 0 ; n < getAidsNumber() ; n++) {
			System.out.println("   >>>  area : " + getArea(n) + "   major : " + getMajor(n) + "   minor : " + getMinor(n) + "   circ. : " + getCircularity(n));
		}
		
	}

	private void setValues(ResultsTable rt) {
		naids = 0;
		if (rt==null) {
			return; // no table.
		}
		if (rt.getCounter()>0) {
			naids = rt.getCounter();
			 area = new int[naids];
			 rect_xmin = new int[naids];
			 rect_ymin = new int[naids];
			 rect_height = new int[naids];
			 rect_width = new int[naids];
			 ellipse_major = new float[naids];
			 ellipse_minor = new float[naids];
			 ellipse_angle = new float[naids];
			 circularity = new float[naids];
			for (int i = 0; i < naids; i++) {
				rect_xmin[i] = (int) rt.getValue("BX", i);
				rect_ymin[i] = (int) rt.getValue("BY", i);
				rect_height[i] = (int) rt.getValue("Height", i);
				rect_width[i] = (int) rt.getValue("Width", i);
				// The table holds doubles and the int casts truncate, so an area of 152.7 is
				// stored as 152.
				area[i] = (int) rt.getValue("Area", i);
				ellipse_major[i] = (float) rt.getValue("Major", i);
				ellipse_minor[i] = (float) rt.getValue("Minor", i);
				circularity[i] = (float) rt.getValue("Circ.", i);
				ellipse_angle[i] = (float) rt.getValue("Angle", i);
			}
		}
	}

	public void setAidsNumber(int naids) {
		this.naids = naids;
	}

	public void setScalefactor(double scalefactor) {

		this.scale_factor = scalefactor;
		
	}

	/**
	 * make never sets it, so it stays 1.0 unless setScalefactor is called.
	 */
	private double scale_factor = 1.0;


	
}
