package syrevik;

import ij.ImagePlus;
import ij.gui.Line;
import ij.measure.ResultsTable;
import ij.plugin.filter.ParticleAnalyzer;
import ij.process.ImageProcessor;

import java.awt.Color;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.vecmath.Vector2d;

public class XUtils 
{
	//----------------
	// >> BASIC CALCULS
	//----------------
	
	/** 
	* calculate line of pixels linking two points
	* @param x1 x coord of point 1
	* @param y1 y coord of point 1
	* @param x2 x coord of point 2
	* @param y2 y coord of point 2
	* @return a list of pixel coordinates (along the line)
	*/		
	public static List<Point> getLine(int x1, int y1, int x2, int y2)
	{
		double dx = (double)(x2-x1);
		double dy = (double)(y2-y1);
		// n is the rounded length of the segment, so about one point is made per pixel of length;
		// for (0,0)-(3,4) n=5 and steps are 0.6 and 0.8.
		int n = (int)Math.round(Math.sqrt(dx*dx+dy*dy));
		double xinc = dx/(double)n;
		double yinc = dy/(double)n;
		// One extra point so both ends are included: (0,0)-(3,4) gives 6 points from (0,0) to
		// (3,4).
		n = n +1;
		
		List<Point> line = new ArrayList<Point>(n);
		double rx = (double)(x1);
		double ry = (double)(y1);
		
		for (int i=0; i<n; i++)
		{
			// Adding 0.5 before the int cast rounds to the nearest pixel for non-negative
			// coordinates.
			line.add(new Point((int)(rx+0.5),(int)(ry+0.5)) );
			rx=rx+xinc;
			ry=ry+yinc;
		}		
		return line;
	}
	
	/** 
	* return maximum of values of list list
	*/		
	public static int max(List<Integer> listvalue)
	{
		int max = listvalue.get(0);
		for (int i=1; i<listvalue.size(); i++)	if(listvalue.get(i)>max) max = listvalue.get(i);
		return max;
	}

	/** 
	* return minimum of values of list list
	*/		
	public static int min(List<Integer> listvalue)
	{
		int min = listvalue.get(0);
		for (int i=1; i<listvalue.size(); i++)	if(listvalue.get(i)<min) min = listvalue.get(i);
		return min;
	}
	
	/** 
	* return variance of a list 
	*/		
	public static double variance(List<Double> values)
	{
		double somcar=0;
		double moyenne = average(values);
		for (int i=0; i<values.size(); i++) somcar += (values.get(i)-moyenne)*(values.get(i)-moyenne);
		return somcar/values.size();
	}
	
	/** 
	* return average of a list 
	*/		
	public static double average(List<Double> values)
	{
		double sum=0;
		for (int i=0; i<values.size(); i++) sum += values.get(i);
		return sum/values.size();
	}
	
	/** 
	* return stddev of a list 
	*/	
	public static double stddev(List<Double> values)
	{
		return Math.sqrt(variance(values));
	}
	
	//----------------
	// >> DISTANCES
	//----------------
	
	/** 
	* returns euclidean distance between two points 
	*/
	public static double norm(Point a, Point b)
	{
		return Math.sqrt((a.x-b.x)*(a.x-b.x)+(a.y-b.y)*(a.y-b.y));
	}
		
	/** 
		* returns angle in degrees between edge e and the horizontal
		* @return int
		*/
	public static int getAngle(XEdge edge)
	{
		Point a = edge.getFirstPointOfAdjacence();
		Point b = edge.getLastPointOfAdjacence();

		/*
		 *   |
		 *   |
		 *   b (x2,y2)
		 * ) |
		 *   a (x1,y1)
		 *   |
		 */
		
		int dy=b.y-a.y;
		// The sign of dy alone sets the sign of asin, so the result is in -90..90; the x test
		// below then flips it so that direction of travel does not change the angle.
		double sinalpha = (double)dy/norm(a,b);
		int alpha = (int)(180.0*Math.asin(sinalpha)/Math.PI);

		if (b.x>a.x) alpha=-alpha;
		// A vertical edge gives either 90 or -90 depending on point order; both are mapped to 90.
		if (alpha==-90) alpha=90;
		return alpha;
	}
	
	/** 
	 * returns angle between two edges
	 * @param e1
	 * @param e2
	 * @return the angle value between 0 and 180 in degree, -1 in case of error
	 */
	public static int getAngle(XEdge e1,XEdge e2)
	{		
		try
		{
			// test commun point
			Point e1A = e1.getFirstPointOfAdjacence();
			Point e1B = e1.getLastPointOfAdjacence();
	
			Point e2A = e2.getFirstPointOfAdjacence();
			Point e2B = e2.getLastPointOfAdjacence();
			
			Point a =null;
			Point b =null;
			Point o =null;
			
			// Finds the shared end o and the two far ends a and b; if no end is shared, o stays
			// null and the NullPointerException below is caught, giving -1.
			if(e1A.equals(e2A) )
				{
				o= e1A;
				a=e1B;
				b=e2B;
				}
			else if(e1A.equals(e2B) )
				{
				o= e1A;				
				a=e1B;
				b=e2A;
				}
			else if(e1B.equals(e2A) )
				{
				o= e1B;				
				a=e1A;
				b=e2B;
				}
			else if(e1B.equals(e2B) )
				{
				o=e1B;				
				a=e1A;
				b=e2A;
				}
			
			// on translate les arretes au niveau de l origine
			double v1x = a.x -o.x;
			double v1y = a.y -o.y;
			Vector2d v1 = new Vector2d(v1x,v1y);
			
			double v2x = b.x -o.x;
			double v2y = b.y -o.y;
			Vector2d v2 = new Vector2d(v2x,v2y);
		
			// Vector2d.angle gives 0..pi, so the result is 0..180, truncated to whole degrees.
			return (int) Math.toDegrees(v1.angle(v2) );
			

		}
		catch(Exception e)
		{
			System.err.println("erreur : les arrete n ont pas de point commun");
			e.printStackTrace();
			return -1;
		}	
	}
		
	//-------------------
	// >> NORMALISATION
	//-------------------
	
	/** 
	 * compute the normalisation of values of a series  
	 */
	public static Double[] normalizeArray(Double[] values)
	{
		Double[] normalize_values = new Double[values.length]; 

		try
		{
			List<Double> valuesList = new ArrayList<Double>(Arrays.asList(values));
			
			// calcul mean
			double avg = average(valuesList);
	
			// calcul stdev
			double stdev = stddev(valuesList);
	
			// normalisation x_normalise = (x - x_bar)/stdev
			for (int i=0;i<values.length;i++)
			{
				// Each value becomes (x - mean) / population standard deviation; e.g. {1,2,3}
				// gives about {-1.22, 0, 1.22}.
				normalize_values[i]=(values[i]-avg)/stdev;
			}
		}
		catch (Exception e){}
		
		return normalize_values;
	}
	
	//-------------------
	// >> KMEANS
	//-------------------
	
	/**
	 * converts an Integer list into a Double list
	 * @param values
	 * @return doubleList
	 */
	public static List<Double> IntegerToDouble(List<Integer> values)
	{
		List<Double> doubleList = new ArrayList<Double >(values.size());
		
		for(Integer v:values) doubleList.add((double) v);
		
		return doubleList;
	}
	
	/**
	 * compute a single classification level for a list of values, using kmeans method
	 * @return level (double)
	 */
	public static double kmeans(List<Integer> values)
	{
		// compute histogramm of values
		int [] histogram = getHistogramm(values);

		// The first and last histogram bins are cleared, so values equal to 0 and to the maximum
		// value take no part in the threshold.
		int maxIndex= histogram.length-1;
  		
  		histogram[0]=0;
  		histogram[maxIndex]=0;
  		
  		// scan histogramm for its minimum X value
  		int min=0;
  		while( (histogram[min]==0) && (min < maxIndex) ) min++;
  		int max=maxIndex;
  		while( (histogram[max]==0) && (max > 0) ) max--;	
  		
  		// cost function
  		double result        = 0.0 ;
  		
  		int movingIndex = min;
		
  		do
		{
			double sum1=0.0;
			double sum2=0.0;
			double sum3=0.0;
			double sum4=0.0;
			
			for (int i=min; i <= movingIndex; i++)
			{
				sum1= sum1+ i * histogram[i];
				sum2= sum2+     histogram[i];
			}

			for (int i=movingIndex+1; i <= max; i++)
			{
				sum3= sum3+ i * histogram[i];
				sum4= sum4+     histogram[i];
			}
			
			// Midpoint between the mean of the lower class (min..movingIndex) and the upper class
			// (movingIndex+1..max); the split moves right while it stays below this midpoint.
			result = ((sum1/sum2) + (sum3/sum4))/2;
  			movingIndex = movingIndex + 1;
  		
		}
		while( ((movingIndex+1) <= result) && (movingIndex < (max-1)) );
  		
		// The level is the average between average values of two classes (rounded to closest integer)
		double level = (int)Math.round(result);
		
		return level;
	}

	// compute histogram for an Int list of values
	public static int[] getHistogramm(List<Integer> values)
	{			
		// find max
		int max=values.get(0);
		for (int i=0;i<values.size();i++)
			{ if(max<=values.get(i)) {max = values.get(i);} }

		// compute histogram
		int[] histo =  new int[max+1];
		for(int i=0;i<histo.length;i++) histo[i]=0;
		// Each value is used as an index, so values must be in 0..max; a negative value throws.
		for (Integer val:values) histo[val]=histo[val]+1;
		
		return histo;
	}

	/**
	 * converts a list of values into a binary list 0/255
	 * @param values
	 * @return binary
	 */
	public static List<Integer> makeBinary(List<Integer> values)
	{						
		List<Integer> binary = new ArrayList<Integer >(values.size());
				
		// compute histogramm of values
		int [] histogram = getHistogramme(values);
		
		int maxIndex= histogram.length-1;
  		
  		histogram[0]=0;
  		histogram[maxIndex]=0;
  		
  		// scan histogramm for its minimum X value
  		int min=0;
  		while( (histogram[min]==0) && (min < maxIndex) ) min++;
  		int max=maxIndex;
  		while( (histogram[max]==0) && (max > 0) ) max--;	
  		
  		// cost function
  		double result        = 0.0 ;
  		
  		int movingIndex = min;
		
  		do
		{
			double sum1=0.0;
			double sum2=0.0;
			double sum3=0.0;
			double sum4=0.0;
			
			for (int i=min; i <= movingIndex; i++)
			{
				sum1= sum1+ i * histogram[i];
				sum2= sum2+     histogram[i];
			}

			for (int i=movingIndex+1; i <= max; i++)
			{
				sum3= sum3+ i * histogram[i];
				sum4= sum4+     histogram[i];
			}
			
			result = ((sum1/sum2) + (sum3/sum4))/2;
  			movingIndex = movingIndex + 1;
  		
		}
		while( ((movingIndex+1) <= result) && (movingIndex < (max-1)) );
  		
		// The level is the average between average values of two classes (rounded to closest integer)
		int level = (int)Math.round(result);
		
		// Values above the level give 255, all others 0; the output keeps the input order and
		// length.
		for (Integer val:values)
			if (val>level) {binary.add(255);}
			else {binary.add(0);}
		
		return binary;
	}

	// compute histogram for an Int list of values
		public static int[] getHistogramme(List<Integer> values)
		{			
			// compute histogram
			int[] histo =  new int[256];
			for(int i=0;i<histo.length;i++) histo[i]=0;
			for (Integer val:values) histo[val]=histo[val]+1;
			
			return histo;
		}
	
	// >> MOUNTAIN HEIGHT
	
	/**
	 * compute for each position the height of the local rise or descent
	 * @param values altitude list
	 * @return height values
	 */
	public static int[] localHeight(int[] values)
	{
		int[] height = new int[values.length];
		
		int up=0;
		int down=0;
		// Forward pass: height[i] is the run of rise (positive) or fall (negative) ending at i,
		// e.g. values 1,3,6 give 2 then 5.
		for (int i=1;i<=values.length-1;i++)
		{
			int delta = values[i]-values[i-1];
			
			if( delta>0 )
			{
				down=0;
				up+=delta;
			}
			if( delta<0 )
			{
				up=0;
				down+=delta;
			}
			height[i]= (up>-down)? up : down;
		}
		up=0;
		down=0;
		// Backward pass from the right: the forward value is limited by the run seen from the
		// other side; the first and last positions get only one of the two passes.
		for (int i=values.length-2;i>=0;i--)
		{
			int delta = values[i] -values[i+1];
			
			if( delta>0 )
			{
			    down=0;
				up+=delta;
			}
			if( delta<0 )
			{
				up=0;
				down+=delta;
			}
			if(up < height[i]) height[i]=up;
			if(down> height[i]) height[i]=down;
		}
		return height;
	}
	
	
	//----------------
	// >> REGRESSIONS
	//----------------
	
	/** 
	 * compute linear regression of the thread and return a straight line object
	 */
	public static void regression(XFile thread,Vector2d direction)
	{
		LinkedList<XBasin> cellList = thread.getCellList();
		
		// new center for linear regression
		double  b  = direction.x;
		double  a  = direction.y;		
						
		// compute value for  sum_{x_i}  sum_{y_i} 
		int sumaX=0;
		int sumbY=0;
		for(XBasin cell:cellList)
		{
			Point p= cell.getCenter();
			// Each term is truncated to int as it is added, so the sums are rounded down step by
			// step.
			sumaX = (int) (sumaX + (p.x * a / (a * a + b * b) ));
			sumbY = (int) (sumbY + (p.y * b / (a * a + b * b) ));
		}		
		// The offset is the mean of -(a x + b y)/(a^2+b^2) over the cells, using the thread length
		// as the count.
		double c= (-sumaX - sumbY)/ thread.getLength();
		
		// compute position of ends of the line
		Point start = cellList.getFirst().getCenter();
		Point end   = cellList.getLast().getCenter();
		
		// Orthogonal projection of the first cell centre onto the line a x + b y + c = 0; the same
		// formula gives the end point from the last cell.
		int xstart = (int)((b * b * start.x - a * b * start.y - a * c) / (a * a + b * b));
		int ystart = (int)((-a * b * start.x + a * a * start.y - b * c) / (a * a + b * b));
		
		int xend = (int)((b * b * end.x - a * b * end.y - a * c) / (a * a + b * b));
		int yend = (int) ((- a * b *   end.x + a * a *   end.y - b * c) / (a * a + b * b));

		Line reg  = new Line(xstart,ystart,xend,yend);
		thread.regressionLine_head=reg;
		thread.regressionLine_queue=reg;
		
		thread.C_head=c;
		thread.C_queue=c;
	}
	
	/** 
	 * compute linear regression of the file and return a straight line object
	 */
	public static void regression(XFile thread,Vector2d direction, int length)
	{
		// new center for linear regression
		double  b  = direction.x;
		double  a  = direction.y;		
						
		// compute value for  sum_{x_i}  sum_{y_i} 
		int sumaX1=0;
		int sumaX2=0;
		int sumbY1=0;
		int sumbY2=0;
		List<XBasin> cellList = thread.getCellList();
		
		List<XBasin> headList = new ArrayList<XBasin>(length);
		List<XBasin> queueList = new ArrayList<XBasin>(length);
		
		// Head uses the first length cells and queue the last length cells (queue in reverse
		// order); length must not exceed the thread size.
		for (int i=0;i<length;i++) headList.add(cellList.get(i));
		for (int j=thread.size()-1;j>=thread.size()-length;j--) queueList.add(cellList.get(j));

		// tete d'archive
		for(XBasin cell:headList)
		{
			Point p= cell.getCenter();
			sumaX1 = (int) (sumaX1 + (p.x * a / (a * a + b * b) ));
			sumbY1 = (int) (sumbY1 + (p.y * b / (a * a + b * b) ));
		}		
		double c_head= (-sumaX1 - sumbY1)/ (double) headList.size();
		
		// queue d'archive
		for(XBasin cell:queueList)
		{
			Point p= cell.getCenter();
			sumaX2 = (int) (sumaX2 + (p.x * a / (a * a + b * b) ));
			sumbY2 = (int) (sumbY2 + (p.y * b / (a * a + b * b) ));
		}		
		double c_queue= (-sumaX2 - sumbY2)/ (double) queueList.size();
		
		// head
		// compute position of ends of the line
		Point start1 = headList.get(0).getCenter();
		Point end1   = headList.get(length-1).getCenter();
		
		int xstart1 = (int)((b * b * start1.x - a * b * start1.y - a * c_head) / (a * a + b * b));
		int ystart1 = (int)((-a * b * start1.x + a * a * start1.y - b * c_head) / (a * a + b * b));
		
		int xend1 = (int)((b * b * end1.x - a * b * end1.y - a * c_head) / (a * a + b * b));
		int yend1 = (int) ((- a * b *   end1.x + a * a *   end1.y - b * c_head) / (a * a + b * b));

		Line reg1  = new Line(xstart1,ystart1,xend1,yend1);
		
		thread.regressionLine_head=reg1;
		thread.C_head=c_head;
		
		// queue
		// compute position of ends of the line
		Point start2 = queueList.get(0).getCenter();
		Point end2   = queueList.get(length-1).getCenter();
		
		int xstart2 = (int)((b * b * start2.x - a * b * start2.y - a * c_queue) / (a * a + b * b));
		int ystart2 = (int)((-a * b * start2.x + a * a * start2.y - b * c_queue) / (a * a + b * b));
		
		int xend2 = (int)((b * b * end2.x - a * b * end2.y - a * c_queue) / (a * a + b * b));
		int yend2 = (int) ((- a * b *   end2.x + a * a *   end2.y - b * c_queue) / (a * a + b * b));

		Line reg2  = new Line(xstart2,ystart2,xend2,yend2);
		thread.regressionLine_queue=reg2;
		thread.C_queue=c_queue;
	}

	// ------------------------------
	// >> GEOMETRY	
	// ------------------------------
	
	/** returns the distance between the two linear regressions of direction (a,b) 
	 * af x + bf y +c_f =0 et ar x + br y +c_y =0
	 */
	public static int getDistanceFiles(Vector2d director,double c1, double c2)
	{
		double a=director.x;
		double b=director.y;

		// trouver point de l'un des droites 
		// point de ax + by + c = 0 
		int xO = 0;
		// A point on the first line is taken at x=0; if b is near zero the point is taken at y=0
		// instead. The distance is from that point to its projection on the second line.
		int yO = (int) (- c1 / b);

		if ( Math.abs(a) < 0.001 )
		{
			yO = (int) (- c1 / b);
			xO = 0;
		}
		else if ( Math.abs(b) < 0.001 ) 
		{
			xO = (int) (- c1 / a );
			yO = 0;
		}  

		Point O = new Point (xO,yO);
		
		// trouver projection orthog de O sur l'autre fichier
		int xA = (int) ((b * b * xO - a * b * yO - a * c2) / (a * a + b * b));
		int yA = (int) ((-a * b * xO + a * a * yO - b * c2) / (a * a + b * b));

		Point A = new Point (xA,yA);
		
		// calculer la distance OA
		return (int)O.distance(A);
	}
	
	// ------------------------------
	// >> COLOR	TOOLS
	// ------------------------------
	
	// generate a color based on random RGB values
	public static Color generateColor()
	{
		// coloree aleatoire
		int r = (int)(Math.random()*255);
		int g = (int)(Math.random()*255);
		int b = (int)(Math.random()*255);
		Color col = new Color(r,g,b);
		
		return col;
	}
	
	// ------------------------------
	// >> MORPHOLOGY
	// ------------------------------

	/** 
	 * Compute particule characteristics [circularity, perimeter] on mask:
	 * uses method analyzeparticles
	 * @param dataDisplay mask
	 * @return resultMask
	 */
	public static double[] analyseMask(ImageProcessor dataDisplay)
	{
		// the particle is the 0-valued basin on white, whatever ImageJ's black background setting
		dataDisplay.setThreshold(0, 0, ImageProcessor.NO_LUT_UPDATE);
		ImagePlus temp = new ImagePlus("temp",dataDisplay);

		double[] resultMask = new double[2];		
		// area, perimeter and circularity
		int measurements = 8321;

		ResultsTable rt = new ResultsTable();
	
		// Definire l'analyseur de particules
		ParticleAnalyzer analyzerp= new ParticleAnalyzer(0, // pas d'affichage
				measurements,
				rt,
				0.0,
				Double.POSITIVE_INFINITY);

		// l'appliquer au masque
		analyzerp.analyze(temp);
		// recuperer circularity et perimeter
		resultMask[0]=rt.getValue("Circ.",0);
		resultMask[1]=rt.getValue("Perim.",0);

		temp=null;
		rt=null;
		analyzerp=null;
		
		return resultMask;
	}
	
		
	//------------------------------

	/**
	 * Return the chain code encoding of the lumen of a given basin
	 * (in contrast with getContour that return the chain code encoding of the border of a given basin).
	 * Each step along the contour is coded with one of the four directions 0, 1, 2, 3,
	 * starting from the lowest leftmost pixel.
	 * @param  basin XBasin for which the lumen is encoded
	 * @param  lumen true to encode the pixels of value 255, false for the pixels of value 0
	 * @return String, code for this lumen
	 */
	public static String codeL(XBasin basin, boolean lumen)
	{
		int value = 0;
		if (lumen) {value=255;}
		
		String code;
		code="";
		
		int width  = basin.getWidth();      
		int height = basin.getHeight();
		int sx = basin.getEdgeX();
		int sy = basin.getEdgeY();
		
		// The grid gets a one-pixel false border on every side so the neighbour tests px[i-1],
		// px[i+1], px[j-1], px[j+1] never leave the array while tracing.
		int W  = width  + 2;
		int H = height + 2;		
		
		boolean[][] px = new boolean[W][H];
		
		// initialiser les points
		for (int i=0; i<W; i++)
			for (int j=0; j<H; j++)
			px[i][j]=false;
		
		XMask mask= basin.getMask(2);

		for (int n = 0;n<basin.getPixelList().size();n++)
		{
			Point p = basin.getPixelList().get(n);
			int i = p.x - sx;
			int j = p.y - sy;
			
			// The mask values are read by the same index n as the pixel list, so both lists must
			// have the same order and length.
			if(mask.getValues().get(n)==value) px[i+1][j+1]=true;

			}
		
		// Find the lowest leftmost point
		codeF_i = 0;
		codeF_j = 0;
		// Scans rows from the bottom (largest j) and, within a row, from the left; setting j=0 and
		// i=W ends both loops at the first set pixel found.
		for (int j=H; j>0; j--) 
			for (int i=0; i<W; i++) 
				if (px[i][j-1] == true) 
				{
					codeF_i = i;
					codeF_j = j-1;
					j = 0;
					i = W;
				}
		
		int i=codeF_i;
		int j=codeF_j;
		// Location of the initial point
		codeL_i = codeF_i-0.5;
		codeL_j = codeF_j+0.5;
		
		// the current direction and associated code
		code += "3";
		int from=3;
		double li   = codeL_i;
		double lj   = codeL_j-1;
		double d=0;
		
		do
			{
			// from is the last direction taken: 0 right, 1 down (j grows), 2 left, 3 up (j
			// shrinks). Each case tries the diagonal turn first, then straight on, else turns the
			// other way without moving the pixel.
			switch (from) 
			{
				case 3:
				if (px[i-1][j-1] == true) 
				{
					from = 2;
					code += "2";
					
					i--;
					j--;
					li--;
				}
				else
					if (px[i][j-1] == true)
					{
						from = 3;
						code += "3";
						
						j--;
						lj--;
					}
					else
					{
						from = 0;
						code += "0";
						
						li++;
					}
				break;

				case 2:
				if (px[i-1][j+1] == true)
				{
					from = 1;
					code += "1";
					
					i--;
					j++;
					lj++;						
				}
				else
					if (px[i-1][j] == true)
					{
						from = 2;
						code += "2";
						
						i--;
						li--;						
					}
					else 
					{
						from =3;
						code += "3";
						
						lj--;						
					}
				break;

				case 1:
				if (px[i+1][j+1] == true)
				{
					from = 0;
					code += "0";
					
					i++;
					j++;
					li++;						
				}
				else
					if (px[i][j+1] == true)
					{
						from = 1;
						code += "1";
						
						j++;
						lj++;						
					}
					else
					{
						from = 2;
						code += "2";
						
						li--;						
					}
				break;

				case 0:
				if (px[i+1][j-1] == true)
				{
					from = 3;
					code += "3";
					
					i++;
					j--;
					lj--;						
				}
				else
					if (px[i+1][j] == true)
					{
     					from = 0;
     					code += "0";

     					i++;
  						li++;						
				   }
					else 
					{
						from = 1;
						code += "1";
				
						lj++;		
					}
				break;
			}


			//  [The test to know when to finish is when the current
			//         point is at a distance <= 0.7 from the first point.]
			d = (li-codeL_i)*(li-codeL_i)+(lj-codeL_j)*(lj-codeL_j);
		}
			while (d > 0.5); 
		
			// restore codeF_i, codeF_j
			codeF_i = codeF_i + sx-1;
			codeF_j = codeF_j + sy-1;
			codeL_i = codeF_i-0.5;
			codeL_j = codeF_j+0.5;

		
		return code;

	}
	
	
	/**
	 * Same as codeL, but returns the keycode (a la Freeman)
	 * @param  basin XBasin for which the keycode is computed
	 * @param  lumen true to encode the pixels of value 255, false for the pixels of value 0
	 * @return String, keycode for this lumen
	 */
	public static String codeF(XBasin basin, boolean lumen)
	{
		String codeL=codeL(basin,lumen);

		String codeF = codeLtocodeF(codeL);
		return codeF;
	}

	
	/** Returns the starting point (x position)  
	 * for the keycode computed by CodeF
	 */
  public static double codeOriginX()
  {
    return codeF_i;
  }
  
	/** Returns the starting point (y position) 
	 * for the keycode computed by CodeF
	 */
  public static double codeOriginY()
	{
		return codeF_j;
	}

  /** 
	* Returns a Freeman keycode (eight directions, 0 to 7) from a four-direction
	* lumen code, by reading each pair of consecutive directions:
	* 00->0, 03->7, 10->1, 11->2, 21->3, 22->4, 32->5, 33->6.
	* Other pairs produce nothing.
	*/
	public static String codeLtocodeF(String codeL)
	{
		String codeF;
		String subcode;	
		int lL;
		

		codeF ="";
		lL = codeL.length()-1;
		
		// Reads every overlapping pair, so a code of length n gives at most n-1 output symbols; a
		// code of length 0 or 1 gives "".
		for(int l=0;l<lL;l++)
		{
			subcode=codeL.substring(l,l+2);

			if (subcode.equals("00")) 
				{codeF += "0";}
			else
				if (subcode.equals("03")) 
					{codeF += "7";}
				
			else
				if (subcode.equals("10")) 
					{ codeF += "1"; }
				else
				if (subcode.equals("11")) 
					{ codeF += "2"; }
				else
				if (subcode.equals("21")) 
					{ codeF += "3"; }
				else
				if (subcode.equals("22")) 
					{ codeF += "4"; }
				else
				if (subcode.equals("32")) 
					{ codeF += "5"; }
				else
				if (subcode.equals("33")) 
					{ codeF += "6"; }
		}
		return codeF;
	}		
	
	
	
	// private variables for storing the keycode measure parameters
	private static double codeL_i;
	private static double codeL_j;
	private static int codeF_i;
	private static int codeF_j;

	
	// ------------------------------
	// >> FOR TESTING PURPOSE ONLY
	// ------------------------------
	public static String test_codeL()
	{
		String code = "";
		
		int width=10;	
		int height=10;			
		boolean[][] bpx = new boolean[width][height];
					
		// clean bpx
		for(int i=0;i<width;i++)
			for(int j=0;j<height;j++)
				bpx[i][j]=false;			
		
		// l'init
		bpx[4][0]=true;bpx[5][0]=true;
		bpx[3][1]=true;bpx[4][1]=true;bpx[5][1]=true;
		bpx[2][2]=true;bpx[3][2]=true;bpx[4][2]=true;bpx[5][2]=true;bpx[6][2]=true;
		bpx[2][3]=true;bpx[6][3]=true;bpx[7][3]=true;
		bpx[0][4]=true;bpx[1][4]=true;bpx[6][4]=true;bpx[7][4]=true;bpx[8][4]=true;bpx[9][4]=true;
		bpx[0][5]=true;bpx[1][5]=true;bpx[7][5]=true;bpx[8][5]=true;bpx[9][5]=true;
		bpx[1][6]=true;bpx[2][6]=true;bpx[3][6]=true;bpx[8][6]=true;bpx[9][6]=true;
		bpx[2][7]=true;bpx[4][7]=true;bpx[5][7]=true;bpx[8][7]=true;
		bpx[4][8]=true;bpx[5][8]=true;
		bpx[3][9]=true;bpx[4][9]=true;bpx[5][9]=true;bpx[6][9]=true;
				
		// clean px
		int W  = width  + 2;
		int H = height + 2;		
		
		boolean[][] px = new boolean[W][H];
		
		// initialiser les points
		for (int i=0; i<W; i++)
			for (int j=0; j<H; j++)
			px[i][j]=false;

		
		for (int i=0; i<width; i++)
			for (int j=0; j<height; j++)
				if(bpx[i][j]) px[i+1][j+1]=true;
		
		
		// Find the lowest leftmost point
		codeF_i = 0;
		codeF_j = 0;
		for (int j=H; j>0; j--) 
			for (int i=0; i<W; i++) 
				if (px[i][j-1] == true) 
				{
					codeF_i = i;
					codeF_j = j-1;
					j = 0;
					i = W;
				}
		
		int i=codeF_i;
		int j=codeF_j;
		// Location of the initial point
		codeL_i = codeF_i-0.5;
		codeL_j = codeF_j+0.5;
		
		// the current direction and associated code
		code += "3";
		int from=3;
		double li   = codeL_i;
		double lj   = codeL_j-1;
		double d=0;
		
		do
			{
			switch (from) 
			{
				case 3:
				if (px[i-1][j-1] == true) 
				{
					from = 2;
					code += "2";
					
					i--;
					j--;
					li--;
				}
				else
					if (px[i][j-1] == true)
					{
						from = 3;
						code += "3";
						
						j--;
						lj--;
					}
					else
					{
						from = 0;
						code += "0";
						
						li++;
					}
				break;

				case 2:
				if (px[i-1][j+1] == true)
				{
					from = 1;
					code += "1";
					
					i--;
					j++;
					lj++;						
				}
				else
					if (px[i-1][j] == true)
					{
						from = 2;
						code += "2";
						
						i--;
						li--;						
					}
					else 
					{
						from =3;
						code += "3";
						
						lj--;						
					}
				break;

				case 1:
				if (px[i+1][j+1] == true)
				{
					from = 0;
					code += "0";
					
					i++;
					j++;
					li++;						
				}
				else
					if (px[i][j+1] == true)
					{
						from = 1;
						code += "1";
						
						j++;
						lj++;						
					}
					else
					{
						from = 2;
						code += "2";
						
						li--;						
					}
				break;

				case 0:
				if (px[i+1][j-1] == true)
				{
					from = 3;
					code += "3";
					
					i++;
					j--;
					lj--;						
				}
				else
					if (px[i+1][j] == true)
					{
     					from = 0;
     					code += "0";

     					i++;
  						li++;						
				   }
					else 
					{
						from = 1;
						code += "1";
			
						lj++;		
					}
				break;
			}


			//  [The test to know when to finish is when the current
			//         point is at a distance <= 0.7 from the first point.]
			d = (li-codeL_i)*(li-codeL_i)+(lj-codeL_j)*(lj-codeL_j);
		}
			while (d > 0.5); 		
		
		// test
		String acode = "3033212323233003303030011010100111212332323322212110010011012222";
		
		// correct position lost paramaters
		codeL_i = codeL_i -1;
		codeL_j = codeL_j -1;

		codeF_i = codeF_i -1;
		codeF_j = codeF_j -1;

		System.out.println("   test_codeL - orig " + codeL_i + " " + codeL_j);				
		System.out.println("              - code " + code);
		System.out.println("              - ok ? " + code.equals(acode));

		return code;			
	}
	
	public static void test_codeF()
	{
		String codeL = test_codeL();
		String codeF = codeLtocodeF(codeL);
		
		String acode = "7653556076770211102236556544332101021444";
		
		System.out.println("   test_codeF - orig " + codeF_i + " " + codeF_j);				
		System.out.println("              - code " + codeF);
		System.out.println("              - ok ? " + codeF.equals(acode));
	}

}
