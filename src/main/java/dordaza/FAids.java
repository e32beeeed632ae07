/*
 * Runs ImageJ's particle analyzer on an image and keeps, for each detected particle, its area,
 * bounding box, fitted ellipse and circularity in parallel arrays indexed from 0 to naids-1. make
 * fills these arrays through setValues and prints a summary, and the getters then read by particle
 * index. The arrays exist only after a make call that found at least one particle.
 */
package dordaza;

import ij.ImagePlus;
import ij.measure.Measurements;
import ij.measure.ResultsTable;
import ij.plugin.filter.ParticleAnalyzer;

public class FAids 
{
	private int[] area, rect_xmin, rect_ymin, rect_height, rect_width;
	private float[] ellipse_major, ellipse_minor, ellipse_angle, circularity;
	private int naids;
	/**
	 * Only stored and returned; make does not use it.
	 */
	private double scale_factor = 1.; //dimension des donnees initiales
	
	public FAids() 
	{
		 naids=0;
	}

	public int getAidsNumber(){return naids;}
	public float getAngle(int n){return ellipse_angle[n];}
	public int getArea(int n){return area[n];}
	public float getCircularity(int n){return circularity[n];}
	public int getHeight(int n){return rect_height[n];}
	public float getMajor(int n){return ellipse_major[n];}
	public float getMinor(int n){return ellipse_minor[n];}
	public double getScaleFactor() {return scale_factor;}
	public int getXmin(int n){return rect_xmin[n];}
	/**
	 * Inclusive bound: xmin 10 and width 5 give 14.
	 */
	public int getXmax(int n){return rect_xmin[n]+rect_width[n]-1;}
	public int getYmin(int n){return rect_ymin[n];}
	public int getYmax(int n){return rect_ymin[n]+rect_height[n]-1;}
	private int getWidth(int n){return rect_width[n];}
	
	private String intToString(int n)
	{
		String nstr;
		// Pads single digits: 7 gives "07" and 12 gives "12".
		if(n<10) nstr="0"+n;
		else nstr=""+n;
		return nstr;
	}
	
	public void make(ImagePlus imp)
	{
		// The results table is cleared before analysis, so only this image's particles are
		// counted.
		int optionsAna = ParticleAnalyzer.CLEAR_WORKSHEET;
		int measures = Measurements.AREA + Measurements.ELLIPSE + Measurements.RECT + Measurements.CIRCULARITY;
	
		ResultsTable results = new ResultsTable();
		// Size range 100 to infinity and circularity range 0 to 1, so only particles with area of
		// at least 100 are reported.
		ParticleAnalyzer analyseur = new ParticleAnalyzer(optionsAna, measures, results, 100, Double.POSITIVE_INFINITY, 0.0, 1.0);	
		analyseur.analyze(imp);
		setValues(results);
		print();
	}
	
	private void print()
	{
		System.out.println("Aids found");
		for (int n=0; n< getAidsNumber(); n++)
		{
			System.out.println("   >>>  area : "+getArea(n)+"   major : "+getMajor(n)+"   minor : "+getMinor(n)+"   circ. : "+getCircularity(n));
		}
	}
	
	private void setValues(ResultsTable rt)
	{
		// The count is reset first, so a null or empty table leaves zero particles and the earlier
		// arrays untouched.
		naids=0;
		if(rt==null) return;
		if(rt.getCounter()<=0) return;
		
		naids=rt.getCounter();  
		area=new int[naids]; 
		rect_xmin=new int[naids]; 
		rect_ymin=new int[naids];
		rect_height=new int[naids]; 
		rect_width=new int[naids];
		ellipse_major=new float[naids]; 
		ellipse_minor=new float[naids]; 
		circularity=new float[naids];
		ellipse_angle=new float[naids];
		for(int n=0; n<naids; n++)
		{
			// Values are read by ImageJ results column names, and the int casts truncate
			// fractions.
			rect_xmin[n]=(int)rt.getValue("BX", n);
			rect_ymin[n]=(int)rt.getValue("BY", n);
			rect_height[n]=(int)rt.getValue("Height", n);
			rect_width[n]=(int)rt.getValue("Width", n);
			area[n]=(int)rt.getValue("Area", n);
			ellipse_major[n]=(float)rt.getValue("Major", n);
			ellipse_minor[n]=(float)rt.getValue("Minor", n);
			circularity[n]=(float)rt.getValue("Circ.", n);
			ellipse_angle[n]=(float)rt.getValue("Angle", n);
		}
	} 

	/**
	 * The arrays are not resized, so n must not exceed the count from the last make or the getters
	 * will index out of bounds.
	 */
	public void setAidsNumber(int n) {naids=n;}
	public void setScalefactor(double scale) {scale_factor=scale;}
}
