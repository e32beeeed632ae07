/*
 * Holds one basin as a list of points together with the measures taken on it. Area and an integer
 * centre come from the pixels, lumen and wall values are set from outside, and a sorted sample of
 * wall thicknesses yields a median, mean and deviation. Most measures start at -1 until a setter
 * fills them. fuse merges another basin and their separating line into this one, fuses the
 * per-image masks and recomputes area and centre. The box getters scan all pixels on each call.
 */
package dordaza;

import java.awt.Point;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Description : Classe d'objet recueuillant les points des cellules (files de cellules), avec
 * l'épaisseur de paroi et les mesures du lumen.
 */
public class FBasin {
	/**
	 * Shared with the caller: fuse appends to this same list, so the list given to the constructor
	 * grows too.
	 */
	private List<Point> pixelList;
	private int id;
	/**
	 * Mean of the pixel coordinates using integer division, so (0,0), (1,0) and (2,1) give (1,0).
	 */
	private Point center;
	private int area;
	private double perimeter;
	private int neighborsCount;

	/*
	 * Lumen parameters
	 */
	private int lumen_area;
	private int lumen_min;
	private int lumen_max;
	private double lumen_avg;
	private double lumen_var;
	private double lumen_perimeter;
	private double lumen_circularity;
	/*
	 * Wall parameters
	 */
	private int wall_area;
	private int wall_min;
	private int wall_max;
	private double wall_avg;
	private double wall_var;
	private double[] wall_thickness;

	/*
	 * General parameters
	 */
	private int status;
	private double circularity;
	private double ratio_lumenwall;

	/*
	 * Classification
	 */
	public int file;
	public boolean seed;
	/**
	 * Starts at 999.0, with file at -1 and seed at false.
	 */
	public double hit;
	private FEnumTypeFile.CellType type;

	/**
	 * Keyed by image number; fuse reads the keys 0 to size-1.
	 */
	private HashMap<Integer, FMask> masks;

	public static final int CELL = 1;

	/**
	 * The list is kept by reference, not copied. It must be non-empty, because setCenter divides
	 * by its size.
	 */
	public FBasin(int id, List<Point> listpixel) {
		pixelList = listpixel;
		this.id = id;
		masks = new HashMap<Integer, FMask>();
		neighborsCount = 0;
		status = CELL;
		setType(FEnumTypeFile.CellType.UNDEFINED);
		lumen_min = -1;
		lumen_max = -1;
		lumen_avg = -1;
		lumen_var = -1;
		lumen_perimeter = -1;
		lumen_circularity = -1;
		wall_min = -1;
		wall_max = -1;
		wall_avg = -1;
		wall_var = -1;
		wall_thickness = new double[0];
		circularity = -1;
		ratio_lumenwall = -1;
		file = -1;
		hit = 999.0;
		seed = false;
		updateAttributes();
	}

	public List<Point> getPixels() { return pixelList; }

	public void setType(FEnumTypeFile.CellType type) { this.type = type; }

	public FEnumTypeFile.CellType getType() { return type; }

	public int getId() { return id; }

	private void setCenter() {
		int sumX = 0, sumY = 0;
		int numpix = pixelList.size();
		for (int i = 0; i < numpix; i++) {
			Point p = pixelList.get(i);
			sumX = sumX + p.x;
			sumY = sumY + p.y;
		}
		// The divisions truncate, and an empty list would throw an ArithmeticException here.
		center = new Point(sumX / numpix, sumY / numpix);
	}

	public Point getCenter() { return center; }

	public int getArea() { return area; }

	public String toString() { return "Basin" + id; }

	public int getStatus() { return status; }

	public void setStatus(int status) { this.status = status; }

	public double getPerimeter() { return perimeter; }

	public void setPerimeter(double perim) { perimeter = perim; }

	public int getNeighborsCount() { return neighborsCount; }

	public void setNeighborsCount(int neighborsCount) { this.neighborsCount = neighborsCount; }

	public FMask getMask(Integer img) { return masks.get(img); }

	public void addMask(Integer img, FMask maskvalue) { masks.put(img, maskvalue); }

	private void updateAttributes() {
		area = pixelList.size();
		setCenter();
	}

	public int getLumen_area() { return lumen_area; }

	/**
	 * Wall area is derived from the current area.
	 */
	public void setLumen_area(int lumen_area) {
		this.lumen_area = lumen_area;
		// Example: an area of 120 and a lumen of 80 give a wall of 40. The wall is not recomputed
		// when fuse later changes the area.
		wall_area = area - lumen_area;
	}

	public int getLumen_min() { return lumen_min; }

	public int getLumen_max() { return lumen_max; }

	public double getLumen_avg() { return lumen_avg; }

	public double getLumen_var() { return lumen_var; }

	public double getLumenPerimeter() { return lumen_perimeter; }

	public void setLumenPerimeter(double perimeter) { lumen_perimeter = perimeter; }

	public double getLumenCircularity() { return lumen_circularity; }

	public void setLumenCircularity(double circularity) { lumen_circularity = circularity; }

	public int getWall_area() { return wall_area; }

	public void setWall_area(int wall_area) { this.wall_area = wall_area; }

	public int getWall_min() { return wall_min; }

	public int getWall_max() { return wall_max; }

	public double getWall_avg() { return wall_avg; }

	public double getWall_var() { return wall_var; }

	public double getCircularity() { return circularity; }

	public void setCircularity(double circularity) { this.circularity = circularity; }

	public void setRatio_lumenwall(double ratio_lumenwall) { this.ratio_lumenwall = ratio_lumenwall; }

	/**
	 * Keeps, sorted, the distance to the lumen of each wall pixel on the outer border of the wall
	 * (a 4-neighbour outside the basin). The map is the basin's box framed by one pixel: -2
	 * outside the basin, 0 on the lumen, the distance to the lumen on wall pixels.
	 */
	public void setThickness(double[][] map) {
		// One slot per basin pixel bounds the sample, and copyOf then trims it to the n values
		// found.
		double[] samples = new double[area];
		int n = 0;
		// The one-pixel frame keeps the four neighbour lookups inside the array.
		for (int i = 1; i < map.length - 1; i++)
			for (int j = 1; j < map[i].length - 1; j++)
				if (map[i][j] > 0 && (map[i - 1][j] == -2 || map[i + 1][j] == -2
						|| map[i][j - 1] == -2 || map[i][j + 1] == -2))
					samples[n++] = map[i][j];
		wall_thickness = Arrays.copyOf(samples, n);
		Arrays.sort(wall_thickness);
	}

	public double[] getWall_Thickness() { return wall_thickness; }

	/**
	 * Upper middle value on even counts, 0 with no sample.
	 */
	public double getWall_ThicknessMedian() {
		if (wall_thickness.length == 0) return 0;
		// Example: the sorted values 1, 2, 3, 4 have length 4, so index 2 gives 3.
		return wall_thickness[wall_thickness.length / 2];
	}

	public double getWall_ThicknessAverage() {
		if (wall_thickness.length == 0) return 0;
		double sum = 0;
		for (double t : wall_thickness) sum += t;
		return sum / wall_thickness.length;
	}

	/**
	 * Population deviation, divided by n.
	 */
	public double getWall_ThicknessDeviation() {
		if (wall_thickness.length == 0) return 0;
		double average = getWall_ThicknessAverage();
		double sum = 0;
		for (double t : wall_thickness) sum += (t - average) * (t - average);
		// Example: for 1 and 3 the mean is 2 and the squared deviations are 1 and 1, giving sqrt(2
		// / 2) = 1.
		return Math.sqrt(sum / wall_thickness.length);
	}

	/*
	 * Fusionne 2 bassins
	 */
	public void fuse(FBasin basin, FEdge edge) {
		pixelList.addAll(basin.getPixels());
		pixelList.addAll(edge.getSeparationLine());
		// The loop counter serves as the map key, so masks are expected under keys 0 to size-1.
		// Each image's mask is fused with the other basin's mask and the edge's getmask(i, 2).
		for (int i = 0; i < masks.size(); i++) {
			masks.get(i).fuseMask(basin.getMask(i), edge.getmask(i, 2));
		}
		// Area and centre follow the grown pixel list, while lumen and wall values stay as they
		// were.
		updateAttributes();
	}

	public int getWidth() {
		// The width counts both ends: x from 3 to 7 gives 5.
		return getMaxX() - getEdgeX() + 1;
	}

	public int getHeight() {
		return getMaxY() - getEdgeY() + 1;
	}

	public int getImin() { return getEdgeX(); }

	public int getJmin() { return getEdgeY(); }

	public int getEdgeX() {
		// On an empty list the minimum stays at Integer.MAX_VALUE.
		int min = Integer.MAX_VALUE;
		for (Point p : pixelList) if (p.x < min) min = p.x;
		return min;
	}

	public int getEdgeY() {
		int min = Integer.MAX_VALUE;
		for (Point p : pixelList) if (p.y < min) min = p.y;
		return min;
	}

	private int getMaxX() {
		// Starting from 0 means the result is never below 0.
		int max = 0;
		for (Point p : pixelList) if (p.x > max) max = p.x;
		return max;
	}

	private int getMaxY() {
		int max = 0;
		for (Point p : pixelList) if (p.y > max) max = p.y;
		return max;
	}
}
