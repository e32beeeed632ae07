/*
 * Holds one segmented cell as two pixel sets, a lumen and a surrounding wall, together with
 * per-region box, intensity and border-chain features that callers fill in through setters. The
 * pixel lists and per-region boxes must be set before setCellSizes, which merges the two boxes
 * into the cell box used by both mask builders. setLumenBorderCode and setWallBorderCode turn the
 * pixels into an 8-direction chain code plus origin, and setThickness later walks the wall chain,
 * or scans the wall pixels, to read values from a caller-supplied mask. The thickness array is
 * then sorted and summarised, and setSharpness compares the two region averages.
 */
package lanvidor;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import utilities.BoundaryCoder;

public class Cell {
	// cell features
	private int cellMinX;
	private int cellMinY;
	private int cellHeight;
	private int cellWidth;
	
	// lumen features
	private List<Point> lumenPixels = new ArrayList<Point>();
	private int lumenMinX;
	private int lumenMinY;
	private int lumenHeight;
	private int lumenWidth;
	private Point lumenCenter;
	private int lumenArea;
	private int lumenPerimeter;
	private int lumenMin;
	private int lumenMax;
	private double lumenAve;
	private double lumenDev;
	private Point lumenBorderOrig;
	/**
	 * Chain code of the lumen border, one character per step; it starts as an empty string so
	 * length checks work before any coding.
	 */
	private String lumenBorderCode;
	
	// wall features
	private List<Point> wallPixels = new ArrayList<Point>();
	private int wallMinX;
	private int wallMinY;
	private int wallHeight;
	private int wallWidth;
	private Point wallCenter;
	private int wallArea;
	private int wallPerimeter;
	private int wallMin;
	private int wallMax;
	private double wallAve;
	private double wallDev;
	private Point wallBorderOrig;
	private String wallBorderCode;
	
	// thickness features
	private double[] thickness;
	private double thicknessAve;
	private double thicknessMax;
	private double thicknessMed;
	private double thicknessMin;
	private double thicknessDev;
	
	// sharpness feature
	private double sharpness;
	
	/**
	 * Empty codes make setThickness choose the pixel scan when setWallBorderCode was never called.
	 */
	public Cell() {
		lumenBorderCode = "";
		wallBorderCode = "";
	}
	
	public void addPointToLumen(int x, int y) {
		Point pt = new Point(x, y);
		lumenPixels.add(pt);
	}
	
	public void addPointToWall(int x, int y) {
		Point pt = new Point(x, y);
		wallPixels.add(pt);
	}
	
	/**
	 * Compares doubles within 0.000001, used to test mask entries against the -2 background mark
	 * without exact floating equality.
	 */
	private boolean areEquals(double v1, double v2) {
		if (Math.abs(v1 - v2) < 0.000001) 
			return true;

		return false;
	}

	/**
	 * Last column inside the box: a box starting at 8 with width 10 ends at 17, not 18.
	 */
	public int getCellMaxX() {
		 return this.cellMinX + this.cellWidth - 1;
	}
	
	public int getCellMaxY() {
		int mx = this.cellMinY + this.cellHeight - 1;
		return mx;
	}
	
	public int getCellMinX() {
		return this.cellMinX;
	}
	
	public int getCellMinY() {
		return this.cellMinY;
	}
	
	public double getSharpness() {
		return this.sharpness;
	}
	
	public int getLumenArea() {
		return this.lumenArea;
	}
	
	public double getLumenAverage() {
		return this.lumenAve;
	}
	
	public String getLumenBorderCode() { 
		return lumenBorderCode;
	}
	
	/**
	 * Rebuilds the border path by starting at the origin and applying each code as one step, with
	 * 0 meaning +x, 2 meaning +y, 4 meaning -x, 6 meaning -y and odd codes the diagonals between
	 * them. For example origin (5,5) with code "02" yields (5,5), (6,5), (6,6). Characters outside
	 * 0 to 7 add no point, and the origin must already be set.
	 */
	public List<Point> getLumenBorderPoints() {
		List<Point> lumenBorderPoints = new ArrayList<Point>();
		int x = (int) this.lumenBorderOrig.getX();
		int y = (int) this.lumenBorderOrig.getY();
		lumenBorderPoints.add(new Point(x, y));
		for (int n =0 ; n < this.lumenBorderCode.length(); n++) {
			Character code = new Character(this.lumenBorderCode.charAt(n));
			if (code.equals('0')) {
				x = x + 1;
				lumenBorderPoints.add(new Point(x, y));
			}
			else if (code.equals('1')) {
				x = x + 1;
				y = y + 1;
				lumenBorderPoints.add(new Point(x, y));
			}
			else if (code.equals('2')) {
				y = y + 1;
				lumenBorderPoints.add(new Point(x, y));
			}
			else if (code.equals('3')) {
				x = x - 1;
				y = y + 1;
				lumenBorderPoints.add(new Point(x, y));
			}
			else if (code.equals('4')) {
				x = x - 1;
				lumenBorderPoints.add(new Point(x, y));
			}
			else if (code.equals('5')) {
				x = x - 1;
				y = y - 1;
				lumenBorderPoints.add(new Point(x, y));
			}
			else if (code.equals('6')) {
				y = y - 1;
				lumenBorderPoints.add(new Point(x, y));
			}
			else if (code.equals('7')) {
				x = x + 1;
				y = y - 1;
				lumenBorderPoints.add(new Point(x, y));			
			}
		}
		return lumenBorderPoints;
	}
	
	public Point getLumenBorderOrig() {
		return this.lumenBorderOrig;
	}
	
	public Point getLumenCenter() {
		return this.lumenCenter;
	}
	
	public double getLumenDeviation() {
		return this.lumenDev;
	}
	
	public int getLumenHeight() {
		return this.lumenHeight;
	}
	
	public int getLumenMaximal() {
		return this.lumenMax;
	}
	
	public int getLumenMaxX() {
		return this.lumenMinX + this.lumenWidth - 1;
	}
	
	public int getLumenMaxY() {
		return this.lumenMinY + this.lumenHeight - 1;
	}
	
	public int getLumenMinimal() {
		return this.lumenMin;
	}
	
	public int getLumenMinX() {
		return this.lumenMinX;
	}
	
	public int getLumenMinY() {
		return this.lumenMinY;
	}
	
	public int getLumenPerimeter() {
		return this.lumenPerimeter;
	}
	
	public List<Point> getLumenPoints() {
		return this.lumenPixels;
	}
	
	public int getLumenWidth() {
		return this.lumenWidth;
	}

	public double[] getThickness() {
		return this.thickness;
	}
	
	public double getThicknessAve() {
		return this.thicknessAve;
	}
	
	public double getThicknessDev() {
		return this.thicknessDev;
	}
	
	public double getThicknessMax() {
		return this.thicknessMax;
	}
	
	public double getThicknessMed() {
		return this.thicknessMed;
	}
	
	public double getThicknessMin() {
		return this.thicknessMin;
	}
	
	public int getWallArea() {
		return this.wallArea;
	}
	
	public double getWallAverage() {
		return this.wallAve;
	}
	
	public String getWallBorderCode() {
		return this.wallBorderCode;
	}
	
	public Point getWallBorderOrig() {
		return this.wallBorderOrig;
	}
	
	public Point getWallCenter() {
		return this.wallCenter;
	}
	
	public double getWallDeviation() {
		return this.wallDev;
	}
	
	public int getWallHeight() {
		return this.wallHeight;
	}
	
	public int getWallMaximal() {
		return this.wallMax;
	}
	
	public int getWallMaxX() {
		return this.wallMinX + this.wallWidth - 1;
	}
	
	public int getWallMaxY() {
		return this.wallMinY + this.wallHeight - 1;
	}
	
	public int getWallMinimal() {
		return this.wallMin;
	}
	
	public int getWallMinX() {
		return this.wallMinX;
	}
	
	public int getWallMinY() {
		return this.wallMinY;
	}
	
	public int getWallPerimeter() {
		return this.wallPerimeter;
	}
	
	public List<Point> getWallPoints() {
		return this.wallPixels;
	}
	
	public int getWallWidth() {
		return this.wallWidth;
	}
	
	/**
	 * Takes the smaller of the two region left edges so the cell box covers both.
	 */
	private void setCellMinX() {
		if (this.getLumenMinX() > this.getWallMinX()) 
			this.cellMinX = this.getWallMinX();
		else
			this.cellMinX = this.getLumenMinX();
	}
	
	private void setCellMinY() {
		if (this.getLumenMinY() > this.getWallMinY()) 
			this.cellMinY = this.getWallMinY();
		else
			this.cellMinY = this.getLumenMinY();
	}
	
	/**
	 * Relies on cellMinX already holding the merged edge. Lumen 10..14 and wall 8..17 give a right
	 * edge of 17 and width 17 - 8 + 1 = 10.
	 */
	private void setCellWidth(){
		int cellMaxX = 0;
		if (this.getLumenMaxX() < this.getWallMaxX())
			cellMaxX = this.getWallMaxX();
		else
			cellMaxX = this.getLumenMaxX();
		
		this.cellWidth = cellMaxX - this.cellMinX + 1;	
	}
	
	private void setCellHeight(){
		int cellMaxY = 0;
		if (this.getLumenMaxY() < this.getWallMaxY())
			cellMaxY = this.getWallMaxY();
		else
			cellMaxY = this.getLumenMaxY();
		
		this.cellHeight = cellMaxY - this.cellMinY + 1;	
	}

	/**
	 * The minima must be set before width and height, since both size methods subtract cellMinX or
	 * cellMinY.
	 */
	public void setCellSizes() {
		this.setCellMinX();
		this.setCellMinY();
		this.setCellWidth();
		this.setCellHeight();
	}
	
	public void setLumenArea(int v) {
		this.lumenArea = v;
	}

	public void setLumenAverage(double v) {
		this.lumenAve = v;
	}
	
	/**
	 * Requires lumenPixels and the lumen box to be set; stores both the code and the start pixel
	 * reported by the coder so getLumenBorderPoints can replay it.
	 */
	public void setLumenBorderCode() {
		BoundaryCoder bc = new BoundaryCoder();
		this.lumenBorderCode = bc.codeF(lumenPixels, lumenMinX, lumenMinY, lumenWidth, lumenHeight);
		this.lumenBorderOrig = new Point((int)bc.getPixelOriginX(), (int)bc.getPixelOriginY());
	}
	
	public void setLumenBorderOrig(Point pt) {
		this.lumenBorderOrig = pt;
	}
	
	public void setLumenCenter(Point pt) {
		this.lumenCenter = pt;
	}

	public void setLumenCenter(int x, int y) {
		this.lumenCenter = new Point(x,y);
	}
		
	public void setLumenDeviation(double v) {
		this.lumenDev = v;
	}

	public void setLumenHeight(int v) {
		this.lumenHeight = v;
	}

	public void setLumenMaximal(int v) {
		this.lumenMax = v;
	}

	public void setLumenMinimal(int v) {
		this.lumenMin = v;
	}

	public void setLumenMinX(int v) {
		this.lumenMinX = v;
	}
	
	public void setLumenMinY(int v) {
		this.lumenMinY = v;
	}
	
	public void setLumenPerimeter(int v) {
		this.lumenPerimeter = v;
	}
	
	public void setLumenPoints(List<Point> pts) {
		this.lumenPixels = pts;
	}
	
	public void setLumenWidth(int v) {
		this.lumenWidth = v;
	}
	
	/**
	 * Needs both averages set first; the absolute value makes the result independent of which
	 * region is brighter.
	 */
	public void setSharpness() {
		// |lumenAverage - wallAverage|
		this.sharpness = Math.abs(this.getLumenAverage() - this.getWallAverage());
	}
	
	public void setWallArea(int v) {
		this.wallArea = v;
	}
	
	public void setWallAverage(double v) {
		this.wallAve = v;
	}
	
	/**
	 * Same as the lumen version but over the wall pixels and wall box; setThickness depends on the
	 * code and origin stored here.
	 */
	public void setWallBorderCode() {
		BoundaryCoder bc = new BoundaryCoder();
		this.wallBorderCode = bc.codeF(wallPixels, wallMinX, wallMinY, wallWidth, wallHeight);
		this.wallBorderOrig = new Point((int)bc.getPixelOriginX(), (int)bc.getPixelOriginY());
	}

	public void setWallBorderOrig(Point pt) {
		this.wallBorderOrig = pt;
	}
	
	public void setWallCenter(Point pt) {
		this.wallCenter = pt;
	}

	public void setWallCenter(int x, int y) {
		this.wallCenter = new Point(x,y);
	}

	public void setWallDeviation(double v) {
		this.wallDev = v;
	}

	public void setWallHeight(int v) {
		this.wallHeight = v;
	}

	public void setWallMaximal(int v) {
		this.wallMax = v;
	}

	public void setWallMinimal(int v) {
		this.wallMin = v;
	}

	public void setWallMinX(int v) {
		this.wallMinX = v;
	}
	
	public void setWallMinY(int v) {
		this.wallMinY = v;
	}
	
	public void setWallPerimeter(int v) {
		this.wallPerimeter = v;
	}
	
	public void setWallPoints(List<Point> pts) {
		this.wallPixels = pts;
	}
	
	public void setWallWidth(int v) {
		this.wallWidth = v;
	}
	
	/**
	 * Indexed [x][y] relative to the cell box, so setCellSizes must run first and every pixel must
	 * lie inside the box or an index goes out of range.
	 */
	public boolean[][] getBinaryMask() {
		boolean[][] mask  = new boolean[this.cellWidth][this.cellHeight];
		for (int i = 0; i < this.cellWidth ; i++) {
			for (int j = 0; j < this.cellHeight; j++) {
				mask[i][j] = true;
			}
		}
		
		// Wall pixels are cleared first and lumen pixels set afterwards, so a pixel listed in both
		// regions ends up true.
		for (int n = 0; n < this.wallPixels.size(); n++) {
			Point p = this.wallPixels.get(n);
			mask[(int)p.getX() - this.cellMinX][(int)p.getY() - this.cellMinY] = false;
		}
		for (int n = 0; n < this.lumenPixels.size(); n++) {
			Point p = this.lumenPixels.get(n);
			mask[(int)p.getX() - this.cellMinX][(int)p.getY() - this.cellMinY] = true;
		}
		return mask;
	}
	
	/**
	 * Same layout as the binary mask but with three labels; lumen is written last, so it overrides
	 * wall on shared pixels.
	 */
	public double[][] getDoubleMask() {
		double[][] mask  = new double[this.cellWidth][this.cellHeight];
		for (int i = 0; i < this.cellWidth ; i++) {
			for (int j = 0; j < this.cellHeight; j++) {
				mask[i][j] = -2; // background
			}
		}
		
		for (int n = 0; n < this.wallPixels.size(); n++) {
			Point p = this.wallPixels.get(n);
			mask[(int)p.getX() - this.cellMinX][(int)p.getY() - this.cellMinY] = -1; // wall
		}
		for (int n = 0; n < this.lumenPixels.size(); n++) {
			Point p = this.lumenPixels.get(n);
			mask[(int)p.getX() - this.cellMinX][(int)p.getY() - this.cellMinY] = 0; // lumen
		}
		return mask;
	}

	/**
	 * Produces one value per chain step: at each step the mask value at the current position is
	 * stored, then the position moves by the code. Start and walk are taken relative to the wall
	 * box, so the mask must be indexed that way.
	 */
	public void setQuickerThickness(double[][] mask) {
		this.thickness = new double[this.wallBorderCode.length()];
		int x = (int) this.wallBorderOrig.getX() - this.wallMinX;
		int y = (int) this.wallBorderOrig.getY() - this.wallMinY;
		this.thickness[0] = mask[x][y];
		for (int n =0 ; n < this.wallBorderCode.length(); n++) {
			this.thickness[n] = mask[x][y];
			Character code = new Character(this.wallBorderCode.charAt(n));
			if (code.equals('0')) {
				x = x + 1;
			}
			else if (code.equals('1')) {
				x = x + 1;
				y = y + 1;
			}
			else if (code.equals('2')) {
				y = y + 1;
			}
			else if (code.equals('3')) {
				x = x - 1;
				y = y + 1;
			}
			else if (code.equals('4')) {
				x = x - 1;
			}
			else if (code.equals('5')) {
				x = x - 1;
				y = y - 1;
			}
			else if (code.equals('6')) {
				y = y - 1;
			}
			else if (code.equals('7')) {
				x = x + 1;
				y = y - 1;			
			}
		}
	}
	
	/**
	 * Keeps the mask value of each wall pixel with a 4-neighbour marked background (-2) or outside
	 * the box. Only the first wallArea entries of wallPixels are read, so wallArea must not exceed
	 * the list size. Coordinates are relative to the wall box.
	 */
	public void setSlowerThickness(double[][] mask) {
		// Counts collected border values; the scratch array is sized for the worst case of every
		// wall pixel qualifying.
		int t = 0;
		double[] thick = new double[this.wallArea]; 
		for (int n = 0; n < wallArea; n++) {
			Point px = this.wallPixels.get(n);
			int x = (int) px.getX() - this.wallMinX;
			int y = (int) px.getY() - this.wallMinY;
			
			// Outside the box is background too, so pixels on the box edge are border pixels
			// and never read outside the mask.
			if ((x == 0 || areEquals(mask[x - 1][y], -2)) || 
					(x == this.wallWidth - 1 || areEquals(mask[x + 1][y], -2)) || 
					(y == 0 || areEquals(mask[x][y - 1], -2)) || 
					(y == this.wallHeight - 1 || areEquals(mask[x][y + 1], -2))){
				thick[t] = mask[x][y];
				t++;
			}
		}
		// keep only the collected border values
		this.thickness = new double[t];
		
		for (int n = 0; n < t; n++) {
			this.thickness[n] = thick[n];
		}
	}

	/**
	 * Whichever path runs, thickness is replaced before the statistics; an empty result returns
	 * early and leaves the previous average, deviation and extremes unchanged.
	 */
	public void setThickness(double[][] mask) {
		// follow the border code when there is one
		if (this.wallBorderCode.length() > 0)
			setQuickerThickness(mask);
		// otherwise scan the wall pixels next to the background
		else 
			setSlowerThickness(mask);
		
		// calculate thickness features
		if (this.thickness.length == 0) return;
		// Sorting lets max, median and min be read directly by position instead of searched.
		Arrays.sort(this.thickness);
		setThicknessAve();
		setThicknessDev();
		setThicknessMax();
		setThicknessMed();
		setThicknessMin();
	}
	
	private void setThicknessAve() {
		// get the sum of thickness values
		double st = 0;
		for (int n = 0; n < this.thickness.length; n++)
			st = st + this.thickness[n];
		// store the average of values
		this.thicknessAve = st / this.thickness.length;
	}

	/**
	 * Population deviation, dividing by the count rather than count minus one; it uses
	 * thicknessAve, so setThicknessAve must run before this.
	 */
	private void setThicknessDev() {
		double st = 0;
		for (int n = 0; n < this.thickness.length; n++)
			st = st + ((this.thickness[n] - this.thicknessAve) * (this.thickness[n] - this.thicknessAve));
		this.thicknessDev = Math.sqrt(st/this.thickness.length);
	}

	private void setThicknessMax() {
		this.thicknessMax = this.thickness[this.thickness.length - 1];
	}

	/**
	 * Takes index length / 2 of the sorted array, so with four values it returns the third, the
	 * upper of the two middle ones; with an odd count it is the exact middle.
	 */
	private void setThicknessMed() {
		this.thicknessMed = this.thickness[this.thickness.length / 2];
	}
	
	private void setThicknessMin() {
		this.thicknessMin = this.thickness[0];
	}

}
