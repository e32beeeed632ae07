package dordaza;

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

public class FUtils {
	private static double codeL_i, codeL_j;
	private static int codeF_i, codeF_j;
/**
 * Give an array list of points which belongs to the line between (x1,y1) and (x2,y2)
 * @param x1, y1, x2, y2
 * @return List
 */
public static List<Point> getLine(int x1, int y1, int x2, int y2){
	double dx = x2-x1;
	double dy = y2-y1;
	// The number of steps is the rounded Euclidean length. For (0,0) to (3,4) that gives n=5, so x
	// grows by 0.6 and y by 0.8 each step, and 6 points are returned. When both ends are the same
	// point, n=0 and the increments become NaN.
	int n = (int)Math.round(Math.sqrt(dx*dx+dy*dy)); // nb of points between (x1,y1) and (x2,y2)
   	double xinc = dx/(double)n;
    double yinc = dy/(double)n;
    n++; // should include the end point
	List<Point> line = new ArrayList<Point>(n);
	double rx=x1;
	double ry=y1;
	for (int i=0;i<n;i++) {
		// Adding 0.5 and casting rounds to the nearest pixel only for non-negative coordinates,
		// because the cast truncates toward zero.
		line.add(new Point((int)(rx+.5),(int)(ry+.5)));
		rx += xinc;
		ry += yinc;
	}
	return line;
}

/**
 * Give the maximum of a list
 * @param list of int
 * @return int
 */
public static int max(List<Integer> listvalue){
	// Throws if the list is empty.
	int max = listvalue.get(0);
	for(int i = 1; i< listvalue.size();i++)
		if(listvalue.get(i) > max)
			max = listvalue.get(i);
	return max;
	
}

/**
 * Give the minimum of a list
 * @param list of int
 * @return int
 */
public static int min(List<Integer> listvalue){
	int min = listvalue.get(0);
	for(int i = 1; i< listvalue.size();i++)
		if(listvalue.get(i) < min)
			min = listvalue.get(i);
	return min;
}

/**
 * Give the variance of a serie of value
 * @param list List of value
 * @return double variance
 */
public static double variance(List<Double> values){
	double somcar = 0;
	double moyenne = average(values);
	for(int i = 0; i < values.size(); i++)
		somcar += (values.get(i) - moyenne) * (values.get(i) - moyenne);
	// This is the population variance (divided by N, not N-1). An empty list gives NaN.
	return somcar/values.size();
}
/**
 * Give the average of a serie of value
 * @param list List of value
 * @return double average
 */
public static double average(List<Double> values){
	double sum = 0;
	for(int i = 0; i < values.size(); i++)
		sum += values.get(i);
	return sum/values.size();
}

/**
 * Give the standard deviation of a serie of value
 * @param list List of value
 * @return double stddev
 */
public static double stddev(List<Double> values){
	return Math.sqrt(variance(values));
}

/**
 * Give the norm of 2 points
 * @param a	Point 1
 * @param b	Point 2
 * @return double norm 
 */
public static double norm(Point a, Point b){
	return  Math.sqrt((a.x-b.x)*(a.x-b.x)+(a.y-b.y)*(a.y-b.y));
}

/**
 * Give the angle of the Edge with the horizontal
 * @param edge FEdge
 * @return angle in degree
 */
public static int getAngle(FEdge edge){
	Point a = edge.getFirstPointOfAdjacence();
	Point b = edge.getLastPointOfAdjacence();
	int dy = b.y - a.y;
	// For a vertical edge the sine is ±1. For an edge whose two ends are the same point, it is
	// NaN, and the cast to int then gives 0.
	double sinalpha = (double)dy/norm(a,b);
	int alpha = (int) (180 * Math.asin(sinalpha)/Math.PI);
	// The sign is flipped when b is to the right of a, because image y grows downward. Both
	// vertical directions are reported as 90.
	if (b.x > a.x) alpha = -alpha;
	if (alpha == -90) alpha = 90;
	return alpha;
}

/**
 * Give the angle between two edge
 * @param e1 FEdge 1
 * @param e2 FEdge 2
 * @return angle in degree
 */
public static int getAngle(FEdge e1, FEdge e2){
	int angle = -1;
	try{
		Point e1A = e1.getFirstPointOfAdjacence();
		Point e1B = e1.getLastPointOfAdjacence();
		
		Point e2A = e2.getFirstPointOfAdjacence();
		Point e2B = e2.getLastPointOfAdjacence();
		Point a = null;
		Point b = null;
		Point o = null;
		// The two edges must share one end point. If they do not, o stays null, the exception is
		// caught, and -1 is returned. The result is the unsigned angle between 0 and 180.
		if (e1A.equals(e2A)) {
			o = e1A;
			a = e1B;
			b = e2B;
		}else if (e1A.equals(e2B)) {
			o = e1A;
			a = e1B;
			b = e2A;
		}else if (e1B.equals(e2A)) {
			o = e1B;
			a = e1A;
			b = e2B;
		}else if (e1B.equals(e2B)) {
			o = e1B;
			a = e1A;
			b = e2A;
		}
		double v1x = a.x - o.x;
		double v1y = a.y - o.y;
		Vector2d v1 = new Vector2d(v1x,v1y);
		double v2x = b.x - o.x;
		double v2y = b.y - o.y;
		Vector2d v2 = new Vector2d(v2x,v2y);
		angle = (int) Math.toDegrees(v1.angle(v2));
	}catch(Exception e){
		System.err.println("erreur : les arrete n ont pas de point commun");
		e.printStackTrace();
	}
	return angle;
}

/**
 * Normalise a serie of values
 * @param values
 * @return Double table
 */
public static Double[] normalizeArray(Double[] values){
	Double[] normalize_values = new Double[values.length];
	try{
		List<Double> valuesList = new ArrayList<Double>(Arrays.asList(values));
		double avg = FUtils.average(valuesList);
		double stdev = FUtils.stddev(valuesList);
		for(int i = 0; i < values.length; i++){
			// A constant series gives stdev 0, so the results are NaN or infinite. The catch only
			// guards against failures such as null elements; if one happens, the remaining slots
			// stay null.
			normalize_values[i] = (values[i] - avg)/stdev;
		}
	}catch(Exception e){}
	return normalize_values;
}
/**
 * Transform an Integer list to a Double List 
 * @param values	Integer List
 * @return Double List
 */
public static List<Double> IntegerToDouble(List<Integer> values){
	List<Double> doubleList = new ArrayList<Double>(values.size());
	for (Integer v : values) {
		doubleList.add((double)v);
	}
	return doubleList;
}

/**
 * Gray level detection with k-means algorithm
 * @param values	Gray level image (list)
 * @return level
 */
public static double kmeans(List<Integer> values){
	int[] histogram = FUtils.getHistogramm(values);
	int maxValue=histogram.length-1;
	// The lowest and highest bins are cleared so that pure 0 or pure max pixels do not pull the
	// threshold.
	histogram[0]=0;
	histogram[maxValue]=0;
	int min=0;
	  while (histogram[min]==0 && min<maxValue)
		  min++;
	  int max=maxValue;
	  while (histogram[max]==0 && max>0)
		  max--;
	  int movingIndex=min;
	  double result;
	// This is iterative intermeans thresholding. The split index moves up until it passes the
	// midpoint of the two class means. If one side is empty, its mean is NaN and the loop ends.
	do {
	   double sum4=0.0;
	   double sum3 = 0.0; 
	   double sum2 = 0.0;
	   double sum1 = 0.0;
	   for (int i=min; i<=movingIndex; i++) {
	       sum1 += (double)(i*histogram[i]);
	       sum2 += (double)histogram[i];
	   }
	   for (int i=movingIndex+1; i<=max; i++) {
	       sum3 += (double)(i*histogram[i]);
	       sum4 += (double)histogram[i];
	   }
	   result = (sum1/sum2+sum3/sum4)/2.0;	
	   movingIndex++;
	 } while ((movingIndex+1)<=result && movingIndex<max-1);
	  // The level is rounded to a whole value but returned as a double.
	  double level =(int) Math.round(result);

	return level;
}
  /**
   * Give the histogramm of a list of gray level image
   * @param values	
   * @return table histogramm
   */
  public static int[] getHistogramm(List<Integer> values){
	  int max = values.get(0);
		for (int i = 0; i< values.size(); i++){
			if(max <= values.get(i)){
				max = values.get(i);
			}
		}
		// The array size comes from the largest value, so every value must be at least 0.
		int [] histo = new int[max+1];
		for (int i = 0; i< histo.length; i++) histo[i] = 0;
		for (Integer val : values) {
			 histo[val]++;
	    }
		return histo;

	}
  /**
   * Convert a gray level image in list containing only 0 or 255 values
   * Use K-means algorithm
   * @param values	Gray level image (list)
   * @return List of 0 or 255 value
   */
  public static List<Integer> makeBinary(List<Integer> values){
	  List<Integer> binary = new ArrayList<Integer>(values.size());
		int[] histogram = FUtils.getHistogramme(values);
		int maxValue=histogram.length-1;
		histogram[0]=0;
		histogram[maxValue]=0;
		int min=0;
		  while (histogram[min]==0 && min<maxValue)
			  min++;
		  int max=maxValue;
		  while (histogram[max]==0 && max>0)
			  max--;
		  int movingIndex=min;
		  double result;
		do {
		   double sum4=0.0;
		   double sum3 = 0.0; 
		   double sum2 = 0.0;
		   double sum1 = 0.0;
		   for (int i=min; i<=movingIndex; i++) {
		       sum1 += (double)(i*histogram[i]);
		       sum2 += (double)histogram[i];
		   }
		   for (int i=movingIndex+1; i<=max; i++) {
		       sum3 += (double)(i*histogram[i]);
		       sum4 += (double)histogram[i];
		   }
		   result = (sum1/sum2+sum3/sum4)/2.0;	
		   movingIndex++;
		 } while ((movingIndex+1)<=result && movingIndex<max-1);
		  int level =(int) Math.round(result);

		  for (Integer val : values) {
			  // Values equal to the level go to 0. Only values strictly above it become 255.
			  if(val > level) binary.add(255);
			  else binary.add(0);
			 
		    }
		return binary;
	}
  /**
   * Give the histogramm of a list of gray level image
   * @param values	List of int
   * @return table histogramm
   */
  public static int[] getHistogramme(List<Integer> values){
		// Unlike getHistogramm, this has 256 fixed bins, so the values must be between 0 and 255.
		// Because of that, makeBinary always clears bin 255 and not the actual maximum.
		int [] histo = new int[256];
		for (int i = 0; i< histo.length; i++) histo[i] = 0;
		for (Integer val : values) {
			 histo[val]++;
	    }
		return histo;

	}
  
	/**
	 * The first loop keeps the run of rises or falls that ends at each index. The second loop
	 * clamps that with the run going the other way, so each entry is limited by both sides. The
	 * last index is never set by either loop, so it stays 0.
	 */
	public static int[] localHeight(int[] values) {
		int[] height = new int[values.length];
		int up=0, down=0;
		for (int i=1; i<=values.length-2; i++) {
			int delta = values[i] - values[i-1];
			if (delta>0) {
				down = 0;
				up += delta;
			}
			if (delta<0) {
				up = 0;
				down  += delta;
			}
			height[i] = (up>-down) ? up : down;
		}
		up=0; down=0;
		for (int i=values.length-2; i>=0; i--) {
			int delta = values[i] - values[i+1];
			if (delta>0) {
				down = 0;
				up += delta;
			}
			if (delta<0) {
				up = 0;
				down  += delta;
			}
			if (up<height[i]) height[i] = up;
			if (down>height[i]) height[i] = down;
		}
		return height;
	}
	
/**
 * Compute the line which minimize the dinstance with all basins.
 * Set the value of the line in the FFile class
 * @param thread FFile
 * @param direction Vector2d
 * @return nothing
 */
public static void regression(FFile thread, Vector2d direction){
	LinkedList<FBasin> cellList = thread.getCellList();
	double b = direction.x, a = direction.y;
	int sumaX = 0;
	int sumbY = 0;
	for (FBasin cell : cellList) {
		Point p = cell.getCenter();
		// The sums are int, so every += truncates that term. The result c is the mean of
		// -(a·x+b·y)/(a²+b²) over the cell centers.
		sumaX += p.x*a/(a*a+b*b);
		sumbY += p.y*b/(a*a+b*b);
	}
	// The divisor is thread.getLength(). It is assumed to equal the number of cells in the list.
	double c = (-sumaX-sumbY)/thread.getLength();
	Point start = cellList.getFirst().getCenter();
	Point end = cellList.getLast().getCenter();
	// The first and last centers are projected onto the line a·x+b·y+c=0 to get its end points.
	// Both the head and the queue get this one line.
	int xstart = (int)((b*b*start.x-a*b*start.y-a*c)/(a*a+b*b));
	int ystart = (int)((-a*b*start.x+a*a*start.y-b*c)/(a*a+b*b));
	int xend = (int)((b*b*end.x-a*b*end.y-a*c)/(a*a+b*b));
	int yend = (int)((-a*b*end.x+a*a*end.y-b*c)/(a*a+b*b));
	Line reg = new Line(xstart,ystart,xend,yend);
	thread.regressionLine_head = reg;
	thread.regressionLine_queue = reg;
	thread.C_head = c;
	thread.C_queue = c;
}

/**
 * 
 * Compute the line which minimize the dinstance with the basins in the tip.
 * The number of basins is given by length.
 * @param thread FFile
 * @param direction Vector2d
 * @param length int
 * @return nothing
 */
public static void regression(FFile thread, Vector2d direction, int length){
	double b = direction.x, a = direction.y;
	int sumaX1 = 0, sumaX2 = 0;
	int sumbY1 = 0, sumbY2 = 0;
	List<FBasin> cellList = thread.getCellList();
	List<FBasin> headList = new ArrayList<FBasin>(length);
	List<FBasin> queueList = new ArrayList<FBasin>(length);
	// Needs length to be no more than thread.size() and no more than the cell list size. The queue
	// list is filled from the end backward, so queueList.get(0) is the last cell.
	for (int i=0; i < length; i++)
		headList.add(cellList.get(i));
	for (int j=thread.size()-1; j >= thread.size()-length ; j--)
		queueList.add(cellList.get(j));
	for (FBasin cell : headList) {
		Point p = cell.getCenter();
		sumaX1 += p.x*a/(a*a+b*b);
		sumbY1 += p.y*b/(a*a+b*b);
	}
	double c_head = (-sumaX1-sumbY1)/(double) headList.size();
	for (FBasin cell : queueList) {
		Point p = cell.getCenter();
		sumaX2 += p.x*a/(a*a+b*b);
		sumbY2 += p.y*b/(a*a+b*b);
	}
	double c_queue = (-sumaX2-sumbY2)/(double) queueList.size();
	Point start1 = headList.get(0).getCenter();
	Point end1 = headList.get(length-1).getCenter();
	int xstart1 = (int)((b*b*start1.x-a*b*start1.y-a*c_head)/(a*a+b*b));
	int ystart1 = (int)((-a*b*start1.x+a*a*start1.y-b*c_head)/(a*a+b*b));
	int xend1 = (int)((b*b*end1.x-a*b*end1.y-a*c_head)/(a*a+b*b));
	int yend1 = (int)((-a*b*end1.x+a*a*end1.y-b*c_head)/(a*a+b*b));
	Line reg1 = new Line(xstart1,ystart1,xend1,yend1);
	thread.regressionLine_head = reg1;
	thread.C_head = c_head;
	
	Point start2 = queueList.get(0).getCenter();
	Point end2 = queueList.get(length-1).getCenter();
	int xstart2 = (int)((b*b*start2.x-a*b*start2.y-a*c_queue)/(a*a+b*b));
	int ystart2 = (int)((-a*b*start2.x+a*a*start2.y-b*c_queue)/(a*a+b*b));
	int xend2 = (int)((b*b*end2.x-a*b*end2.y-a*c_queue)/(a*a+b*b));
	int yend2 = (int)((-a*b*end2.x+a*a*end2.y-b*c_queue)/(a*a+b*b));
	Line reg2 = new Line(xstart2,ystart2,xend2,yend2);
	thread.regressionLine_queue = reg2;
	thread.C_queue = c_queue;
}

/**
 * 
 *Compute the distance between 2 files thanks to their linear regression coefficient
 * and the orthonorm vector of the regression line
 * @param director
 * @param c1
 * @param c2
 * @return distance in pixel
 */
public static int getDistanceFiles(Vector2d director, double c1, double c2){
	double a = director.x;
	double b = director.y;
	int xO = 0;
	// O is a point on line 1 and A is its projection onto line 2, so the distance from O to A is
	// the gap between the lines. If b is about 0, the y-intercept is replaced by the x-intercept.
	int yO = (int)(-c1/b);
	if(Math.abs(a) < 0.001){
		xO = 0;
		yO = (int)(-c1/b);
	}else if(Math.abs(b) < 0.001){
		xO = (int)(-c1/a);
		yO = 0;
	}
	Point O = new Point(xO, yO);
	int xA = (int)((b*b*xO-a*b*yO-a*c2)/(a*a+b*b));
	int yA = (int)((-a*b*xO+a*a*yO-b*c2)/(a*a+b*b));
	Point A = new Point(xA, yA);
	return (int)O.distance(A);
}



/**
 * Automatically generate a color
 * @return color
 */
public static Color generateColor(){
	// Multiplying by 255 and casting means a channel never reaches 255; the range is 0 to 254.
	int r = (int)(Math.random()*255);
	int g = (int)(Math.random()*255);
	int b = (int)(Math.random()*255);
	Color col = new Color(r,g,b);
	return col;
}

/**
 * Analyse a mask with imageJ
 * Give circularity and perimeter
 * @param dataDisplay
 */
public static double[] analyseMask(ImageProcessor dataDisplay){
		
		// the particle is the 0-valued basin on white, whatever ImageJ's black background setting
		dataDisplay.setThreshold(0, 0, ImageProcessor.NO_LUT_UPDATE);
		ImagePlus temp = new ImagePlus("temp", dataDisplay);
		
		double[] resultMask = new double[2];
		// Analyze particle
				int measurements = 8321;
				ResultsTable rt = new ResultsTable();
				ParticleAnalyzer analyzerp = new ParticleAnalyzer(0,measurements,rt,0,Double.POSITIVE_INFINITY);
				analyzerp.analyze(temp);
				resultMask[0] = rt.getValue("Circ.",0);
				resultMask[1] = rt.getValue("Perim.", 0);
				temp = null;
				rt = null;
				analyzerp = null;
		
		return resultMask;
		}

/**
  
code coding for wall basins:
code1.0
  ----- i : 0 .. width  (0 .. width-1: pixels; width: right wall) 
| | | | |
| + + + +j
| + + + +
|   ^ searching direction (=0 1 2 3)
code1.1
    i: 0 .. width  (0 .. width-1: pixels; width: right wall) 
    ----
  1 | + +
j   | ^ +    (+=look around; 0=move left; 3=move down)
    | + +
    ----
code1.2
    i: 0 .. width  (0 .. width-1: pixels; width: right wall) 
    ----
  0 + + |
j   + ^ |
    + + |
    ----
code1.3
     i: 0 .. width (0 .. width-1: pixels; width: right wall) 
    + + + +
  1 | | | |j
    ----
code1.4
     i: 0 .. width (0 .. width-1: pixels; width: right wall) 
    + + + |
  1 | | | |j
    ----
code2
computes for a given basin
- the lumen coding 
if lumen = True => the contour of the mask pixels valued 255 is coded
otherwise => the contour of the mask pixels valued 0 is coded
*
*/
public static String codeL(FBasin basin, boolean lumen){
	int value = 0;
	if(lumen) value = 255;
	String code="";
	
	int width = basin.getWidth();
	int height= basin.getHeight();
	int sx = basin.getEdgeX();
	int sy = basin.getEdgeY();
	int W = width+2;
	int H = height+2;
	boolean[][] px = new boolean[W][H];
	for (int i=0; i<W; i++)
		for (int j=0; j<H; j++)
			px[i][j] = false;
	FMask mask = basin.getMask(2);
	for (int n=0; n<basin.getPixels().size(); n++) {
		Point p = basin.getPixels().get(n);
		int i = p.x-sx;
		int j = p.y-sy;
		// Pixel n is matched with mask value n, so the mask's value list must be in the same order
		// as basin.getPixels(); the pixel coordinates must also fall inside width by height
		// measured from the edge point.
		if(mask.getValues().get(n).intValue() == value) px[i+1][j+1] = true;
	}
	// search the first pixel to start
	codeF_i = 0;
	codeF_j = 0;
	// The scan runs from the bottom row upward and from left to right, and keeps the first set
	// pixel it finds. If no pixel matches the chosen value, the start stays at (0,0), which is
	// padding.
	scan:
		for (int j=H; j>0; j--)
			for (int i=0; i<W; i++)
				if (px[i][j-1]) { // px coordinate = pixel coordinate + (+1,+1)
					codeF_i = i;
					codeF_j = j-1;
					break scan;
				}
	int i=codeF_i;
	int j=codeF_j;
	// The tracer follows cell corners placed at half-pixel offsets. This start corner is the
	// lower-left corner of the start pixel, and the loop ends when the moving corner comes back to
	// it.
	codeL_i = codeF_i-0.5;
	codeL_j = codeF_j+0.5;
	// Each output digit is the step just taken (0, 1, 2 or 3). The string begins with a 3 because
	// the moving corner starts one unit above the start corner, so it is as if a first move in
	// direction 3 had already been made.
	code += "3";
	int from = 3;
	double li = codeL_i;
	double lj = codeL_j-1;
	double d = 0;
	// In each step, "from" is the last direction moved. The tracer first tests the diagonal
	// neighbour, then the straight neighbour, and turns on the spot if neither is set. This keeps
	// the set pixels on one side of the path, so 8-connected pixels stay in one contour.
	do {
		switch (from){
			case 0 : if (px[i+1][j-1]) { code += "3"; from=3; i++; j--; lj-=1; }
					else                 { if (px[i+1][j]) { code += "0"; from=0; li+=1; i++; }
					                       else            { code += "1"; from=1; lj+=1     ; } }
					break;  	
			case 1 : if (px[i+1][j+1]) { code += "0"; from=0; li+=1; i++; j++; }
			         else              { if (px[i][j+1]) { code += "1"; from=1;      j++; lj+=1; }
			                             else            { code += "2"; from=2; li-=1       ; } }
			         break;               
			case 2 : if (px[i-1][j+1]) { code += "1"; from=1;      j++; lj+=1; i--; } 
			         else              { if (px[i-1][j]) { code += "2"; from=2; li-=1; i--; }
			                             else            { code += "3"; from=3; lj-=1     ; } }
			         break;               
			case 3 : if (px[i-1][j-1]) { code += "2"; from=2; li-=1; i--; j--; }
			         else              { if (px[i][j-1]) { code += "3"; from=3;      j--; lj-=1; }
			                             else            { code += "0"; from=0; li+=1       ; } }
			         break;               
		}
		// Corners always lie on a grid of whole units, so the squared distance is either 0 or at
		// least 1. The 0.5 limit therefore only stops the loop when the corner is exactly back at
		// the start.
		d = (li-codeL_i)*(li-codeL_i)+(lj-codeL_j)*(lj-codeL_j);
	} while (d>0.5); //we have finish to parcour the contour
	// originX, originY:
	// now computes absolute position
	codeF_i += (+sx-1);
	codeF_j += (+sy-1);
	codeL_i = codeF_i-0.5;
	codeL_j = codeF_j+0.5;
	return code;
}

/**
 * Give the code Frecman of a basin
 * @param basin FBasin
 * @param lumen boolean lumen form image
 * @return String code frecman
 */
public static String codeF(FBasin basin, boolean lumen){
	String codeL = codeL(basin, lumen);
	String codeF = codeLtocodeF(codeL);
	return codeF;
}

/**
 * 
 * @return code centerX of the last computed code
 */
public static double codeOriginX() { return codeF_i; }

/**
 * 
 * @return code centerY of the last computed code
 */
public static double codeOriginY() { return codeF_j; }

/**
 * Convert code begin a basin to a Frecman code
 * @param codeL String code1
 * @return String Frecman code
 */
public static String codeLtocodeF(String codeL){

	String codeF = "";
	int lL = codeL.length()-1;
	// Each overlapping pair of digits (previous step, next step) becomes one 8-direction Freeman
	// digit. Pairs that are not in the table are turns without a pixel move, so they add nothing.
	// The output is therefore never longer than the input length minus 1.
	for (int l=0; l<lL; l++) {
		String subcode = codeL.substring(l,l+2);
		if (subcode.equals("00")) codeF += "0";
		else if (subcode.equals("03")) codeF += "7";
		else if (subcode.equals("10")) codeF += "1";
		else if (subcode.equals("11")) codeF += "2";
		else if (subcode.equals("21")) codeF += "3";
		else if (subcode.equals("22")) codeF += "4";
		else if (subcode.equals("32")) codeF += "5";
		else if (subcode.equals("33")) codeF += "6";
	}
	return codeF;
}

/**
 * 
 * @return string result of the test
 */
public static String test_codeL(){
	String code="";
	//codeL
		int width = 10;
		int height= 10;
		boolean[][] bpx = new boolean[width][height];
		for (int i=0; i<width; i++)
			for (int j=0; j<height; j++)
				bpx[i][j] = false;
		bpx[4][0] = bpx[5][0] = true;
		bpx[3][1] = bpx[4][1] = bpx[5][1] = true;
		bpx[2][2] = bpx[3][2] = bpx[4][2] = bpx[5][2] = bpx[6][2] = true;
		bpx[2][3] = bpx[6][3] = bpx[7][3] = true;
		bpx[0][4] = bpx[1][4] = bpx[6][4] = bpx[7][4] = bpx[8][4] = bpx[9][4] = true;
		bpx[0][5] = bpx[1][5] = bpx[7][5] = bpx[8][5] = bpx[9][5] = true;
		bpx[1][6] = bpx[2][6] = bpx[3][6] = bpx[8][6] = bpx[9][6] = true;
		bpx[2][7] = bpx[4][7] = bpx[5][7] = bpx[8][7] = true;
		bpx[4][8] = bpx[5][8] = true;
		bpx[3][9] = bpx[4][9] = bpx[5][9] = bpx[6][9] = true;
		int W = width+2;
		int H = height+2;
		boolean[][] px = new boolean[W][H];
		for (int i=0; i<W; i++)
			for (int j=0; j<H; j++)
				px[i][j] = false;
		for (int i=0; i<width; i++)
			for (int j=0; j<height; j++)
				if (bpx[i][j]) px[i+1][j+1] = true;
		// search the first pixel to start
		codeF_i = 0;
		codeF_j = 0;
		scan:
			for (int j=H; j>0; j--)
				for (int i=0; i<W; i++)
					if (px[i][j-1]) { // px coordinate = pixel coordinate + (+1,+1)
						codeF_i = i;
						codeF_j = j-1;
						break scan;
					}
		int i=codeF_i;
		int j=codeF_j;
		codeL_i = codeF_i-0.5;
		codeL_j = codeF_j+0.5;
		code += "3";
		int from = 3;
		double li = codeL_i;
		double lj = codeL_j-1;
		double d = 0;
		do {
			switch (from){
				case 0 : if (px[i+1][j-1]) { code += "3"; from=3; i++; j--; lj-=1; }
						else                 { if (px[i+1][j]) { code += "0"; from=0; li+=1; i++; }
						                       else            { code += "1"; from=1; lj+=1     ; } }
						break;  	
				case 1 : if (px[i+1][j+1]) { code += "0"; from=0; li+=1; i++; j++; }
				         else              { if (px[i][j+1]) { code += "1"; from=1;      j++; lj+=1; }
				                             else            { code += "2"; from=2; li-=1       ; } }
				         break;               
				case 2 : if (px[i-1][j+1]) { code += "1"; from=1;      j++; lj+=1; i--; } 
				         else              { if (px[i-1][j]) { code += "2"; from=2; li-=1; i--; }
				                             else            { code += "3"; from=3; lj-=1     ; } }
				         break;               
				case 3 : if (px[i-1][j-1]) { code += "2"; from=2; li-=1; i--; j--; }
				         else              { if (px[i][j-1]) { code += "3"; from=3;      j--; lj-=1; }
				                             else            { code += "0"; from=0; li+=1       ; } }
				         break;               
			}
			d = (li-codeL_i)*(li-codeL_i)+(lj-codeL_j)*(lj-codeL_j);
		} while (d>0.5); //we have finish to parcour the contour
		// This is the expected chain code for the fixed test shape above.
		String acode     = "3033212323233003303030011010100111212332323322212110010011012222";
		// Subtracting 1 removes the padding, because the test shape has no edge offset.
		codeL_i -= 1;
		codeL_j -= 1;
		codeF_i -= 1;
		codeF_j -= 1;
		System.out.println("   test_codeL - orig "+codeL_i+" "+codeL_j);
		System.out.println("              - code "+code);
		System.out.println("              - ok ? "+code.equals(acode));
		return code;
}

/**
 * Test methods for codeL and codeF
 */
public static void test_codeF(){
	String codeL = test_codeL();
	String codeF = codeLtocodeF(codeL);
	String acode = "7653556076770211102236556544332101021444";
	System.out.println("   test_codeF - orig "+codeF_i+" "+codeF_j);
	System.out.println("              - code "+codeF);
	System.out.println("              - ok ? "+codeF.equals(acode));
}
}
