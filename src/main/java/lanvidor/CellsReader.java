/*
 * Segments a labelled basin image into cells and measures them. It flood-fills each zero-valued
 * basin region, splits its pixels into lumen and wall using a binary image, and gathers intensity
 * and bounding-box statistics from a native image. process hands the three processors to
 * makeCells, which builds every cell, orders the cells by sharpness and drops those near the
 * border or with too much thickness deviation. Each kept cell's row is appended to the results
 * file. initResultsFile truncates that file and writes the header, so it must run before process
 * or the appended rows are lost. The basin processor is modified in place: every visited pixel
 * becomes 128.
 */
package lanvidor;

import ij.ImagePlus;
import ij.process.ByteProcessor;
import ij.process.ImageProcessor;
import ij.process.ShortProcessor;

import java.awt.Point;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import utilities.MapDistance;

public class CellsReader {

	private List<Cell> cellsList;
	private ImagePlus nativeImp;
	private ImagePlus basinImp;
	private ImagePlus binaryImp;
	private int width;
	private int height;
	private int depth;
	/**
	 * Compared against a kept-cell count that starts at zero and is checked after each examined
	 * cell, so 0 stops the scan as soon as a cell is rejected before any cell is kept, and a
	 * negative value never stops it.
	 */
	private int bestBasins; // select n best cells
	private int maxDev; // maximal allowed deviation in the cell wall (for thickness calculation) 
	/**
	 * 0 writes average and deviation, 1 minimum, 2 maximum, 3 median; any other value writes every
	 * thickness sample of the cell.
	 */
	private int thickness; // 0 -> average
	private double scalefactor;
	/**
	 * Reused by every makeCell call as the flood-fill queue of pixel addresses y*width+x; it is
	 * cleared at the start of each call.
	 */
	private List<Integer> adrList; // for limited flooding of lumens

	// results file
	private String resultsfilename;
	private boolean merged;

	/**
	 * Leaves the images null and the dimensions zero, so only the full constructor prepares an
	 * instance that process can use.
	 */
	public CellsReader() {
		cellsList = new ArrayList<Cell>();
		basinImp = null;
		binaryImp = null;
		nativeImp = null;
		scalefactor = 0.0;
		adrList = new ArrayList<Integer>();
		thickness = 0;
		bestBasins = 0;
		maxDev = 0;

		// results file
		resultsfilename = null;
		merged = false;

	}

	public CellsReader(
			ImagePlus nativeImp,
			ImagePlus basinImp,
			ImagePlus binaryImp,
			double scalefactor,
			int bestBasins, 
			int maxDev, 
			int thickness,
			String resultsfilename,
			boolean merged) {

		cellsList = new ArrayList<Cell>();

		this.basinImp = basinImp;
		this.binaryImp = binaryImp;
		this.nativeImp = nativeImp;
		this.scalefactor = scalefactor;
		this.thickness = thickness;
		this.bestBasins = bestBasins;
		this.maxDev = maxDev;
		adrList = new ArrayList<Integer>();

		// results file
		this.resultsfilename = resultsfilename;
		this.merged = merged;

		// Dimensions come from the native image only; all pixel addresses use this width, so the
		// basin and binary images are read as if they had the same size.
		height = nativeImp.getHeight();
		width = nativeImp.getWidth();
		depth = nativeImp.getStackSize();		
	}

	//-------------------------------------------------------------//

	//public recurrent operation
	public List<Cell> process(String shortname) {

		// getProcessor gives the current slice only, so for a stack just that slice is segmented.
		ImageProcessor natip = nativeImp.getProcessor();	
		ImageProcessor basip = basinImp.getProcessor();	
		ImageProcessor binip = binaryImp.getProcessor();	

		return makeCells(natip,basip,binip, shortname);		
	}

	/**
	 * Builds an 8-bit image where only the lumen border points of the given cells are 255 and
	 * everything else is 0.
	 */
	public ImagePlus drawLumens(List<Cell> cellslist) {

		ImageProcessor lip = new ByteProcessor(width,height);

		// a black background
		for(int x=0;x<width;x++)
			for(int y=0;y<height;y++) {
				lip.set(x, y,0);
			}

		// Now deal with the main loop
		for(int n=0;n<cellslist.size();n++) {

			Cell c = (cellslist.get(n));	

			List<Point> pts = c.getLumenBorderPoints();
			for(int k=0;k<pts.size();k++) {
				Point pt = pts.get(k);
				lip.set((int)pt.getX(),(int)pt.getY(),255);
			}
		}

		return (new ImagePlus("kept lumens",lip));
	}


	public ImagePlus drawCells(List<Cell> cellslist) {

		ShortProcessor processor = new ShortProcessor(width,height);

		// a "white" background for easy contrast positive/negative
		for(int x=0;x<width;x++)
			for(int y=0;y<height;y++) {
				processor.set(x, y,65535);
			}

		// Now deal with the main loop
		for(int n=0;n<cellslist.size();n++) {

			// Stored into a 16-bit pixel, so only the low 16 bits of this value reach the image.
			int topcolor = 16711680;

			Cell c = (cellslist.get(n));		

			List<Point> pts = c.getLumenPoints();
			for(int k=0;k<pts.size();k++) {
				Point pt = pts.get(k);
				processor.set((int)pt.getX(),(int)pt.getY(),topcolor);
			}		

			pts = c.getWallPoints();
			for(int k=0;k<pts.size();k++) {
				Point pt = pts.get(k);
				processor.set((int)pt.getX(),(int)pt.getY(),topcolor);
			}

		}

		// The float copy is what is returned; the 16-bit processor is discarded.
		ImageProcessor lipf = processor.convertToFloat(); 

		return (new ImagePlus("kept cells",lipf));
	}



	//-------------------------------------------------------------//

	//private cell-related operations
	// must manage allocation and initialization (unoccupied cells!)

	private Cell makeCell(ImageProcessor natip, ImageProcessor basip, ImageProcessor binip, int adr) {

		// Each pixel dequeued from adrList is classified, added to the statistics of its class and
		// then used to queue its unvisited 4-connected neighbours.
		Cell c = new Cell();

		// for computing the cell sizes	
		int larea = 0; 			double lave = 0;
		int lmin = Integer.MAX_VALUE;		int lmax = Integer.MIN_VALUE;
		int lminx = Integer.MAX_VALUE;		int lminy = Integer.MAX_VALUE;	
		int lmaxx = Integer.MIN_VALUE;		int lmaxy = Integer.MIN_VALUE;
		int lsx = 0;			int lsy = 0;

		int warea = 0; 			double wave = 0;
		int wmin = Integer.MAX_VALUE;		int wmax = Integer.MIN_VALUE;
		int wminx = Integer.MAX_VALUE;		int wminy = Integer.MAX_VALUE;		
		int wmaxx = Integer.MIN_VALUE;		int wmaxy = Integer.MIN_VALUE;		
		int wsx = 0;			int wsy = 0;	

		// initialization
		adrList.clear(); 
		adrList.add(new Integer(adr));
		int y = adr/width; int x = adr%width;
		// Flagging before queuing, here and for each neighbour, guarantees that a pixel enters
		// adrList at most once.
		basip.set(x, y, 128); // flag the seed pixel

		// deal with the cell in tissue
		for(int n=0;n<adrList.size();n++) {

			int radr = adrList.get(n);
			y = radr / width;	x = radr % width;

			// pixels values
			int vbin = binip.get(x, y);
			int vnat = natip.get(x, y);

			// Binary 0 pixels are first assumed to be lumen; the roles can be swapped below.
			if (vbin == 0) {

				// region analisis
				if (vnat<lmin) lmin = vnat;
				if (vnat>lmax) lmax = vnat;
				if (x<lminx) lminx = x;
				if (x>lmaxx) lmaxx = x;
				if (y<lminy) lminy = y;
				if (y>lmaxy) lmaxy = y;
				larea++; lave+=vnat; lsx+=x; lsy+=y;

				// remember the coordinates
				c.addPointToLumen(x, y);

			} else {
				// region analisi
				if (vnat<wmin) wmin = vnat;
				if (vnat>wmax) wmax = vnat;
				if (x<wminx) wminx = x;
				if (x>wmaxx) wmaxx = x;
				if (y<wminy) wminy = y;
				if (y>wmaxy) wmaxy = y;
				warea++; wave+=vnat; wsx+=x; wsy+=y;

				// remember the coordinates
				c.addPointToWall(x, y);
			}

			// aggregation of contigous pixels (same flag = same cell/not classified...)
			if (x > 0) {
				int vbas = basip.get(x-1, y);
				if (vbas == 0) {
					adrList.add(new Integer(y*width+x-1));
					basip.set(x-1, y, 128); // flag processed
				}
			}
			if (x < width-1) {
				int vbas = basip.get(x+1, y);
				if (vbas == 0) {
					adrList.add(new Integer(y*width+x+1));
					basip.set(x+1, y, 128); // flag processed
				}
			}
			if (y > 0) {
				int vbas = basip.get(x, y-1);
				if (vbas == 0) {
					adrList.add(new Integer((y-1)*width+x));
					basip.set(x, y-1, 128); // flag processed
				}
			}
			if (y < height-1) {
				int vbas = basip.get(x, y+1);
				if (vbas == 0) {
					adrList.add(new Integer((y+1)*width+x));
					basip.set(x, y+1, 128); // flag processed
				}
			}			

		}

		//fill the Cell object
		if (larea != 0 && warea != 0) {
			// first decide which one is the lumen region
			if (lminx<=wminx && lmaxx>=wmaxx && lminy<=wminy && lmaxy>=wmaxy) {

				// When the binary-0 box encloses the other box, the binary-0 pixels are the outer
				// ring and are treated as wall. For example, a box x 10..40, y 5..35 around one at
				// 15..30, 10..25 causes this swap. The point lists are exchanged and every
				// statistic is written crosswise.
				List<Point> pts = c.getLumenPoints();
				c.setLumenPoints(c.getWallPoints());
				c.setWallPoints(pts);

				c.setLumenArea(warea); c.setLumenAverage(wave/warea);
				// Centres are rounded means; for example, a coordinate sum of 25 over an area of 2
				// gives 12.5+0.5, truncated to 13.
				c.setLumenCenter((int)((double)wsx/warea+0.5),(int)((double)wsy/warea+0.5)); 
				c.setLumenMinX(wminx); c.setLumenMinY(wminy); c.setLumenWidth(wmaxx-wminx+1); c.setLumenHeight(wmaxy-wminy+1);
				c.setLumenMinimal(wmin); c.setLumenMaximal(wmax);

				c.setWallArea(larea); c.setWallAverage(lave/larea); 
				c.setWallCenter((int)((double)lsx/larea+0.5),(int)((double)lsy/larea+0.5)); 
				c.setWallMinX(lminx); c.setWallMinY(lminy); c.setWallWidth(lmaxx-lminx+1); c.setWallHeight(lmaxy-lminy+1);
				c.setWallMinimal(lmin); c.setWallMaximal(lmax);

				c.setCellSizes();

				c.setSharpness();

			} else {

				c.setLumenArea(larea); c.setLumenAverage(lave/larea);
				c.setLumenCenter((int)((double)lsx/larea+0.5),(int)((double)lsy/larea+0.5)); 
				c.setLumenMinX(lminx); c.setLumenMinY(lminy); c.setLumenWidth(lmaxx-lminx+1); c.setLumenHeight(lmaxy-lminy+1);
				c.setLumenMinimal(lmin); c.setLumenMaximal(lmax);

				c.setWallArea(warea); c.setWallAverage(wave/warea); 
				c.setWallCenter((int)((double)wsx/warea+0.5),(int)((double)wsy/warea+0.5));  
				c.setWallMinX(wminx); c.setWallMinY(wminy); c.setWallWidth(wmaxx-wminx+1); c.setWallHeight(wmaxy-wminy+1);
				c.setWallMinimal(wmin); c.setWallMaximal(wmax);

				c.setCellSizes();

				c.setSharpness();

			}

		} else {

			// twisted basin -> skip it
			c = null;
		}


		// Null when the region had only one of the two pixel classes, because the statistics need
		// both areas to be non-zero.
		return c;
	}


	private void makeChamfer(Cell c) {

		// compute a Chamfer Distance Map of the custom cell mask
		double[][] tab = c.getDoubleMask();
		// The distance map covers the wall's bounding box, so the mask from getDoubleMask must be
		// indexed over the wall width and height.
		double[][] tabd = (new MapDistance()).compute(tab, c.getWallWidth(),c.getWallHeight());
		c.setThickness(tabd);		

	}

	private List<Cell> makeCells(ImageProcessor natip, ImageProcessor basip, ImageProcessor binip, String _shortname) {		

		// create all possible cell
		for(int y=0;y<height;y++) 
			for(int x=0;x<width;x++) {

				// Regions that makeCell has already filled read 128, so each zero region is
				// expanded once, from its first pixel in row-major order.
				int v = basip.get(x,y);		

				if (v == 0) {					
					Cell c = makeCell(natip, basip, binip, y*width+x);
					if (c != null) cellsList.add(c);				
				}
			}	

		// sorting all cells as a function of their sharpness (equal sharpness keeps both cells)
		List<Cell> sortedcells = new ArrayList<Cell>(cellsList);
		// Ascending order; the loop below walks from the end, so cells are examined from highest
		// to lowest sharpness.
		Collections.sort(sortedcells, new Comparator<Cell>() {
			public int compare(Cell c1, Cell c2) {
				return Double.compare(c1.getSharpness(), c2.getSharpness());
			}
		});

		// compute thickness and keep the best cells
		List<Cell> keptCellsList = new ArrayList<Cell>();
		int n = cellsList.size() - 1;
		int N = 0;

		while (n > -1) {
			Cell c = sortedcells.get(n);

			// border artefacts removal
			if (c.getCellMinX()>2 && c.getCellMaxX()<width-3 && c.getCellMinY()>2 && c.getCellMaxY()<height-3) {					

				// compute thickness
				makeChamfer(c);

				// homogeneity criterium (deviation), on a cell that has thickness samples
				if (c.getThickness().length > 0 && c.getThicknessDev() <= (double)maxDev) {

					// prepare polygon sequence writing
					c.setLumenBorderCode();

					//keep that cell
					keptCellsList.add(c);	
					// save its results in a file
					saveResults(_shortname,c);

					N++;

				}
			}

			n--;

			// Stops once bestBasins cells have been kept; otherwise every sorted cell is examined.
			if (N==bestBasins) n=-1; // done !

		}			

		return keptCellsList;

	}

	public void initResultsFile() {
		// merging macros results
		initResultsFile(resultsfilename, thickness, merged);
	}

	public void initResultsFile(String _resultsfilename, int _thickness, boolean _merged) {

		// writting results
		try {	
			// Opened without append, so any earlier content of the file is erased.
			BufferedWriter out = new BufferedWriter(
					new FileWriter(_resultsfilename));

			// Adds the leading column only when merged; the header fields follow the same order as
			// the values in saveResults.
			if (_merged) out.write(" Image ;");
			out.write(" Sharpness ; cell Area ; Wall Area ; Lumen Area ;");
			switch(_thickness) {
			case 0:
				out.write(" Thickness (ave) ; Thickness (dev) ;"); // measurements
				break;
			case 1:
				out.write(" Thickness (min) ;"); // measurements
				break;
			case 2:
				out.write(" Thickness (max) ;"); // measurements
				break;
			case 3:
				out.write(" Thickness (med) ;"); // measurements
				break;
			default:
				out.write(" Thickness measurements.... ;" ); // measurements
				break;
			}
			out.newLine();
			out.close();

		} catch (IOException e) {
			System.err.println("Lanvidor/CellsReader/saveResults : not done");
		}
	}

	private void saveResults(String _currentfilename, Cell c) {

		// writting results
		try {	
			// Opened in append mode, one line per kept cell, so the file grows across calls.
			BufferedWriter out = new BufferedWriter(
					new FileWriter(resultsfilename, true));

			// The image name is written whenever one is given, independently of merged.
			if (_currentfilename != null) {
				String fname = _currentfilename + " ; ";
				out.write(fname);
			}

			// add unit (and scale factor)
			double sf = scalefactor; double sf2 = sf*sf;

			//results
			String data = c.getSharpness()+" ; "; out.write(data);
			// Areas are scaled by the squared factor and thicknesses by the factor; for example,
			// with scalefactor 0.5 a 400-pixel area is written as 100.
			data = sf2*(c.getLumenArea()+c.getWallArea())+" ; "+sf2*(c.getWallArea())+" ; "+sf2*(c.getLumenArea())+" ; "; out.write(data);
			switch(thickness) {
			case 0:
				data = sf*(c.getThicknessAve()) +" ; "+sf*(c.getThicknessDev())+" ; "; // measurements
				break;
			case 1:
				data = sf*(c.getThicknessMin())+" ; "; // measurements
				break;
			case 2:
				data = sf*(c.getThicknessMax())+" ; "; // measurements
				break;
			case 3:
				data = sf*(c.getThicknessMed())+" ; "; // measurements
				break;
			default:
				data = "";			
				// This local array hides the thickness field for the rest of this branch.
				double[] thickness = c.getThickness();
				for(int n=0;n<thickness.length;n++) {
					data += sf*(thickness[n])+" ; ";
				}
				break;
			}
			out.write(data);

			out.newLine();
			out.close();

		} catch (IOException e) {
			System.err.println("Lanvidor/CellsReader/saveResults : not done");
		}
	}

	private void saveThickness(String _currentfilename, Cell c) {

		// writting thickness
		try {	
			// Writes one cell's scaled thickness samples to a sibling file whose name ends in "+";
			// it is truncated on every call, so only the last cell remains.
			String fname = resultsfilename+"+";
			BufferedWriter out = new BufferedWriter(
					new FileWriter(fname));

			if (_currentfilename != null) {
				fname = _currentfilename + " ; ";
				out.write(fname);
			}

			// add unit (and scale factor)
			double sf = scalefactor;
			double[] thickness = c.getThickness();
			for(int n=0;n<thickness.length;n++) {
				String data = sf*(thickness[n])+" ; ";
				out.write(data);
			}

			out.newLine();
			out.close();

		} catch (IOException e) {
			System.err.println("Lanvidor/CellsReader/saveThickness : not done");
		}
	}

}
