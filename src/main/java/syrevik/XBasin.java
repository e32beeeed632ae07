/*
 * Holds one image region as a list of pixel coordinates, with values derived from it and slots
 * filled in from outside. Area (the pixel count) and center (the integer mean position) are
 * computed at construction and again after fuse, which absorbs another region and the pixels of
 * the edge between them. Perimeter comes from a walk over the boundary pixels and circularity from
 * perimeter and area, so setPerimeter() must run before setCircularity(). Lumen and wall
 * statistics, codes and per-image masks keyed by integer are stored as given, with -1 marking
 * statistics not yet set.
 */
package syrevik;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description : Classe d'objet recueuillant les points des cellules  
 */
public class XBasin {
	/**
	 * The constructor stores the caller's list itself, so addPixel, setPixelList and fuse change
	 * that same list.
	 */
	private List<Point> pixelList;
	private int id;
	private Point center;
	/**
	 * Pixel count; addPixel and setPixelList do not refresh it, only setAera, the constructor and
	 * fuse.
	 */
	private int aera;
	private double perimeter;
	private int neighborsCount;

	/*
	 * Lumen parameters
	 */
	private int lumen_aera;
	private int lumen_min;
	private int lumen_max;
	private double lumen_avg;
	private double lumen_var;
	/*
	 * Wall parameters
	 */
	private int wall_area;
	private int wall_min;
	private int wall_max;
	private double wall_avg;
	private double wall_var;

	/*
	 * General parameters
	 */
	private int status;
	private double circularity;
	private double ratio_lumenwall;
	
	/*
	 * Lumen and wall codes
	 */
	private double lumen_codex;
	private double lumen_codey;
	private String lumen_code;
	private double wall_codex;
	private double wall_codey;
	private String wall_code;
	
	/*
	 * Classification
	 */
	public int file;
	public boolean seed;
	public double hit;
	private XEnumTypeFile.CellType type;

	private HashMap<Integer, XMask> masks;
	
	/**
	 * Values for status; a new basin starts as CELL.
	 */
	public static final int CELL = 1;
	public static final int NOTCELL = 2;

	public XBasin(int id, List<Point> listpixel) {
		pixelList = listpixel;
		this.id = id;
		masks = new HashMap<Integer, XMask>();
		neighborsCount = 0;
		status = CELL;
		setType(XEnumTypeFile.CellType.UNDEFINED);
		lumen_min = -1;
		lumen_max = -1;
		lumen_avg = -1;
		lumen_var = -1;
		wall_min = -1;
		wall_max = -1;
		wall_avg = -1;
		wall_var = -1;
		circularity = -1;
		ratio_lumenwall = -1;
		file = -1;
		hit = 999.0;
		seed = false;
		updateAttributes();
	}

	public List<Point> getPixelList() {
		return pixelList;
	}

	/**
	 * Copies the given points into the existing list in place, so every holder of that list sees
	 * the change; area and center are not recomputed here.
	 */
	public void setPixelList(List<Point> pixelList) {
		this.pixelList.clear();
		this.pixelList.addAll(pixelList);
	}
	
	public void setType(XEnumTypeFile.CellType type) {
		this.type = type;
		
	}

	public XEnumTypeFile.CellType getType() {
		return type;
	}	
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * Integer division truncates: pixels (0,0), (1,0) and (3,1) sum to (4,1) and give center
	 * (1,0). An empty list makes the division throw ArithmeticException.
	 */
	public void setCenter() {		
		int sumX=0, sumY=0;
		int numpix = pixelList.size();
		
		for(int i=0; i < numpix; i++) {
			Point p = pixelList.get(i);
			sumX = sumX + p.x;
			sumY = sumY + p.y;
		}
		
		center = new Point(sumX/numpix,sumY/numpix);
	}
		
	public void setCenter(Point pt) {
		center = pt;
	}
	
	public Point getCenter() {
		return center;
	}
	
	public void addPixel(Point e) {
		pixelList.add(e);
	}

	public int getAera() { return aera; }

	public void setAera() { aera = pixelList.size(); }

	public String toString() {
		return "Basin" + id;
	}

	public int getStatus() { 
		return status; 
	}
	
	public void setStatus(int status) { 
		this.status = status; 
	}

	public double getPerimeter() { 
		return perimeter; 
	}

	public void setPerimeter(double perim) { 
		perimeter = perim; 
	}

	/**
	 * Measures the perimeter along the ordered contour pixels.
	 */
	public void setPerimeter() {

		List<Point> listp;
		List<Point> listContour = new ArrayList<Point>();
		
		// A pixel is on the contour when any of its four direct neighbours is missing from the
		// region; in a 3×3 square only the middle pixel is interior, leaving eight.
		for (Point p : pixelList) {
			int nb = 0;
			
			if (pixelList.contains(new Point(p.x,p.y+1))) {nb++;}
			if (pixelList.contains(new Point(p.x,p.y-1))) {nb++;}
			if (pixelList.contains(new Point(p.x+1,p.y))) {nb++;}
			if (pixelList.contains(new Point(p.x-1,p.y))) {nb++;}
			
			if (nb!=4) {
				listContour.add(p);
			}
		}
		// Ordering comes first because distances are summed between consecutive entries.
		listp = ordonateList(listContour);
		perimeter = measurePerimeter(listp);
		
	}
	
	/**
	 * Same sum as measurePerimeter, written with products instead of Math.pow.
	 */
	public double measurePerim(List<Point> listp) {
		double perim = 0.0;
		
		for (int i = 0; i < listp.size()-1; i++) {
			perim += Math.sqrt((listp.get(i+1).x-listp.get(i).x)*(listp.get(i+1).x-listp.get(i).x) + (listp.get(i+1).y-listp.get(i).y)*(listp.get(i+1).y-listp.get(i).y));
		}
		return perim;
	}


	/**
	 * Adds the Euclidean distance between each pair of consecutive points, with no closing step
	 * from the last point back to the first: the 3×3 ring ordered into a chain of eight points
	 * gives seven unit steps, so 7. Fewer than two points give 0.
	 */
	public double measurePerimeter(List<Point> listp) {
		double perim = 0.0;
		
		for (int i = 0; i < listp.size()-1; i++) {
			perim += Math.sqrt(Math.pow(listp.get(i+1).x-listp.get(i).x, 2) + Math.pow(listp.get(i+1).y-listp.get(i).y, 2));
		}
		return perim;
	}
	
	/**
	 * Appends at each step the first unlisted neighbour among eight directions, so the result is
	 * one chain. For the 3×3 ring starting at (0,0) it goes (0,0) to (2,0), (2,2), (0,2), then
	 * (0,1), and stops because every neighbour of (0,1) is listed. Points the chain never reaches
	 * are left out; an empty input throws on get(0).
	 */
	public List<Point> ordonateList(List<Point> listp) {
		List<Point> listTemp = new ArrayList<Point>();
		
		listTemp.add(listp.get(0));
		
		// The list grows while it is scanned, so each newly added point is visited in turn. At
		// most one neighbour not yet visited is appended per point, tried in a fixed clockwise
		// order starting to the right.
		for (int i = 0; i < listTemp.size(); i++) {
			if (listp.contains(new Point(listTemp.get(i).x+1,listTemp.get(i).y)) && !listTemp.contains(new Point(listTemp.get(i).x+1,listTemp.get(i).y))) {
				listTemp.add(new Point(listTemp.get(i).x+1,listTemp.get(i).y));
			} else if (listp.contains(new Point(listTemp.get(i).x+1,listTemp.get(i).y+1)) && !listTemp.contains(new Point(listTemp.get(i).x+1,listTemp.get(i).y+1))) {
				listTemp.add(new Point(listTemp.get(i).x+1,listTemp.get(i).y+1));
			} else if (listp.contains(new Point(listTemp.get(i).x,listTemp.get(i).y+1)) && !listTemp.contains(new Point(listTemp.get(i).x,listTemp.get(i).y+1))) {
				listTemp.add(new Point(listTemp.get(i).x,listTemp.get(i).y+1));
			} else if (listp.contains(new Point(listTemp.get(i).x-1,listTemp.get(i).y+1)) && !listTemp.contains(new Point(listTemp.get(i).x-1,listTemp.get(i).y+1))) {
				listTemp.add(new Point(listTemp.get(i).x-1,listTemp.get(i).y+1));
			} else if (listp.contains(new Point(listTemp.get(i).x-1,listTemp.get(i).y)) && !listTemp.contains(new Point(listTemp.get(i).x-1,listTemp.get(i).y))) {
				listTemp.add(new Point(listTemp.get(i).x-1,listTemp.get(i).y));
			} else if (listp.contains(new Point(listTemp.get(i).x-1,listTemp.get(i).y-1)) && !listTemp.contains(new Point(listTemp.get(i).x-1,listTemp.get(i).y-1))) {
				listTemp.add(new Point(listTemp.get(i).x-1,listTemp.get(i).y-1));
			} else if (listp.contains(new Point(listTemp.get(i).x,listTemp.get(i).y-1)) && !listTemp.contains(new Point(listTemp.get(i).x,listTemp.get(i).y-1))) {
				listTemp.add(new Point(listTemp.get(i).x,listTemp.get(i).y-1));
			} else if (listp.contains(new Point(listTemp.get(i).x+1,listTemp.get(i).y-1)) && !listTemp.contains(new Point(listTemp.get(i).x+1,listTemp.get(i).y-1))) {
				listTemp.add(new Point(listTemp.get(i).x+1,listTemp.get(i).y-1));
			}
		}
		
		return listTemp;
	}
	
	public int getNeighborsCount() {return neighborsCount;}

	public void setNeighborsCount(int neighborsCount) {	this.neighborsCount = neighborsCount; }

	public HashMap<Integer, XMask> getMasks() { return masks; }

	public void setMasks(HashMap<Integer, XMask> masks) { this.masks = masks; }

	public XMask getMask(Integer img) { return masks.get(img); }

	public void addMask(Integer img, XMask maskvalue) { masks.put(img, maskvalue); }
	
	/**
	 * Area is set before center; the constructor and fuse both rely on this refresh.
	 */
	private void updateAttributes() {
		setAera();
		setCenter();
	}

	public int getLumen_area() {return lumen_aera;}

	/**
	 * Also derives wall area as the rest of the region: area 120 with lumen 45 gives wall 75, so
	 * area must be current before this call.
	 */
	public void setLumen_area(int lumen_area) {
		this.lumen_aera = lumen_area;
		wall_area = aera - lumen_area;
	}

	public int getLumen_min() {	return lumen_min; }

	public void setLumen_min(int lumen_min) { this.lumen_min = lumen_min;}

	public int getLumen_max() {	return lumen_max; }

	public void setLumen_max(int lumen_max) { this.lumen_max = lumen_max; }

	public double getLumen_avg() { return lumen_avg; }

	public void setLumen_avg(double lumen_avg) { this.lumen_avg = lumen_avg; }

	public double getLumen_var() { return lumen_var; }

	public void setLumen_var(double lumen_var) { this.lumen_var = lumen_var; }

	public int getWall_area() { return wall_area; }

	public void setWall_area(int wall_area) { this.wall_area = wall_area; }

	public int getWall_min() { return wall_min; }

	public void setWall_min(int wall_min) { this.wall_min = wall_min; }

	public int getWall_max() { return wall_max; }

	public void setWall_max(int wall_max) { this.wall_max = wall_max; 	}

	public double getWall_avg() { return wall_avg; }

	public void setWall_avg(double wall_avg) { this.wall_avg = wall_avg; }

	public double getWall_var() { return wall_var; }

	public void setWall_var(double wall_var) { this.wall_var = wall_var; }

	public double getCircularity() { return circularity; }

	/**
	 * Perimeter squared over 4π times area, which is 1 for an ideal circle (P = 2πr, A = πr²); the
	 * 3×3 square with perimeter 7 and area 9 gives 49/113.1 ≈ 0.43.
	 */
	public void setCircularity() { circularity = (Math.pow(perimeter,2)/(4*Math.PI*aera)); }
	
	public void setCircularity(double circularity) { this.circularity = circularity; }

	public String getLumenCode() { return lumen_code; }

	public void setLumenCode(String code) { lumen_code = code; }

	public double getLumenCodeX() { return lumen_codex; }

	public void setLumenCodeX(double x) { lumen_codex = x; }

	public double getLumenCodeY() { return lumen_codey; }

	public void setLumenCodeY(double y) { lumen_codey = y; }

	public String getWallCode() { return wall_code; }

	public void setWallCode(String code) { wall_code = code; }

	public double getWallCodeX() { return wall_codex; }

	public void setWallCodeX(double x) { wall_codex = x; }

	public double getWallCodeY() { return wall_codey; }

	public void setWallCodeY(double y) { wall_codey = y; }

	public double getRatio_lumenwall() { return ratio_lumenwall; }

	public void setRatio_lumenwall(double ratio_lumenwall) { this.ratio_lumenwall = ratio_lumenwall; }

	/**
	 * Compares ids only. Its parameter is XBasin, so it overloads rather than overrides
	 * Object.equals, and collection lookups do not call it.
	 */
	public boolean equals(XBasin basin) {
		if (this.id == basin.id) {
			return true;
		}
		return false;
	}
	
	/**
	 * Produces "id,area,neighborsCount," followed by the text of the mask under key 1; without
	 * that key, mask.toWrite() throws NullPointerException.
	 */
	public String toWrite() {
		String s ="" ;
		s = s + this.id + "," + aera + "," + neighborsCount + ",";
		XMask mask = masks.get(1);
		s = s + mask.toWrite();
		return s;
	}

	/*
	 * Fusionne 2 bassins
	 */
	public void fuse(XBasin basin, XEdge edge) {
		// The merged region covers both basins and the separation line between them.
		pixelList.addAll(basin.getPixelList());
		pixelList.addAll(edge.getSeparationLine());
		
		// Masks are looked up by keys 0 up to size-1, each merged with the other basin's mask and
		// the edge's mask under the same key.
		for (int i=0;i < masks.size();i++) {
			masks.get(i).fuseMask(basin.getMask(i), edge.getmask(i,2));
		}
		// Only area and center are refreshed; perimeter, circularity, lumen and wall values keep
		// their old values until set again.
		updateAttributes();
	}
	
	/**
	 * Inclusive span of x: pixels from x=4 to x=9 give width 6; getHeight does the same with y.
	 */
	public int getWidth() {
		int min = Integer.MAX_VALUE;
		int max = 0;
		
		for (Point p : pixelList) {
			if (p.x > max) {
				max = p.x;
			}
			if (p.x < min) {
				min = p.x;
			}
		}
		return max - min + 1;
	}

	public int getHeight() {
		int min = Integer.MAX_VALUE;
		int max = 0;
		
		for (Point p : pixelList) {
			if (p.y > max) {
				max = p.y;
			}
			if (p.y < min) {
				min = p.y;
			}
		}
		return max - min + 1;
	}

	/**
	 * Smallest x of any pixel, the left edge of the bounding box; getEdgeY finds the smallest y
	 * the same way.
	 */
	public int getEdgeX() {
		int min = Integer.MAX_VALUE;
		
		for (Point p : pixelList) {
			if (p.x < min) {
				min = p.x;
			}
		}

		return min;
	}

	public int getEdgeY() {
		int min = Integer.MAX_VALUE;
		
		for (Point p : pixelList) {
			if (p.y < min) {
				min = p.y;
			}
		}

		return min;
	}

}
