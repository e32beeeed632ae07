/*
 * Turns a watershed image into a region graph: 4-connected areas of zero-valued pixels become
 * basins, and 255-valued line pixels become edges grouped by the basins they touch. The
 * constructor first runs extractBasins, which floods each basin, drops basins that touch the image
 * border or are smaller than 10, and builds the pixel-to-id map. It then runs extractEdges, which
 * reads that map and ends by calling tagEdges to reassign each edge's basin ids. Callers can then
 * merge basins and edges through the fuse methods, while indexBasin records which surviving id
 * each original id now belongs to. Measurements from mask images are attached to basins and edges
 * afterwards.
 */
package dordaza;

import edu.uci.ics.jung.graph.util.Pair;

import ij.process.ByteProcessor;
import ij.process.ImageProcessor;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import syrevik.XBasinFIFO;

import utilities.MapDistance;

// IN: watershed image, tiles mask list
// STORED: basin list, edge list, pixel mapping, mask list (for analysis and display)
public class FData {
	/**
	 * Source image: pixels equal to 0 are basin interiors and pixels equal to 255 are separation
	 * lines; any other value belongs to neither.
	 */
	private ImageProcessor watershedIProcessor = null;

	/**
	 * setMasks reads keys 0 to size-1 in turn, so the keys must run from 0 without gaps.
	 */
	private HashMap<Integer, ImageProcessor> maskImgMap;

	private ImageProcessor dataDisplay = null;

	private List<FBasin> listOfBasin = null;

	private List<FEdge> listOfEdge = null;

	/**
	 * Maps each pixel of a kept basin to its id. Pixels of removed basins and line pixels have no
	 * entry, which extractEdges sees as null. Point equality by coordinates lets lookups use new
	 * Point objects.
	 */
	private Map<Point, Integer> pixelVsIdBassin = null;

	/**
	 * Visited flags for the flood fill, indexed [x][y] like the image coordinates.
	 */
	private boolean[][] read;

	/**
	 * Basin id per pixel, or -1 for none; rebuilt by tagEdges.
	 */
	private int[][] pixmap;

	public int W;

	public int H;

	/**
	 * indexBasin[originalId] gives the id of the basin that now holds it after merges. It is sized
	 * to the basin count before filtering, so removed ids keep entries that point to themselves.
	 */
	public int[] indexBasin;

	/**
	 * Only stored and returned; nothing in this class derives it.
	 */
	public int averageEdgeLength;

	public FData() {
	}

	/**
	 * The order matters: extractEdges looks up basin ids through the map that extractBasins
	 * builds, so basins must be extracted first.
	 */
	public FData(ImageProcessor watershedIP, HashMap<Integer, ImageProcessor> maskImgMap) {
		watershedIProcessor = watershedIP;
		this.maskImgMap = maskImgMap;
		listOfBasin = new ArrayList<FBasin>();
		listOfEdge = new ArrayList<FEdge>();
		W = watershedIProcessor.getWidth();
		H = watershedIProcessor.getHeight();
		read = new boolean[W][H];
		pixmap = new int[W][H];

		extractBasins();
		extractEdges();
	}

	public List<FBasin> getListOfBasin() {
		return listOfBasin;
	}

	public ImageProcessor getWatershedIProcessor() {
		return watershedIProcessor;
	}

	public Map<Point, Integer> getPixelVsIdBassin() {
		return pixelVsIdBassin;
	}

	public List<FEdge> getListOfEdge() {
		return listOfEdge;
	}

	public HashMap<Integer, ImageProcessor> getMaskImgMap() {
		return maskImgMap;
	}

	public int getAverageEdgeLength() {
		return averageEdgeLength;
	}

	public void setAverageEdgeLength(int averageEdgeLength) {
		this.averageEdgeLength = averageEdgeLength;
	}

	private void extractBasins() {
		initReadArray();
		// Ids follow raster order (row by row, left to right) and start at 0, so a basin's id
		// equals its list index until selectRightBasin removes entries.
		int number = 0;
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++) {
				// An unvisited zero pixel starts a new basin; trackBasin marks all of that basin's
				// pixels as read, so the scan skips them afterwards.
				if (!read[x][y] && watershedIProcessor.getPixel(x, y) == 0) {
					List<Point> listpix = new ArrayList<Point>();
					trackBasin(x, y, listpix);
					FBasin currentBasin = new FBasin(number, listpix);
					listOfBasin.add(currentBasin);
					number++;
				}
			}
		// Each id starts as its own representative. At this point ids are dense 0..n-1, so they
		// index the array directly.
		indexBasin = new int[listOfBasin.size()];
		for (FBasin basin : listOfBasin) {
			indexBasin[basin.getId()] = basin.getId();
		}

		// Filtering runs before extractPixelBasin, so dropped basins get no map entries and their
		// border pixels later count as touching no basin.
		selectRightBasin();
		extractPixelBasin(listOfBasin);
		System.out.println(listOfBasin.size() + " basins detected (xxx)");
	}

	private void extractPixelBasin(List<FBasin> listOfBasin) {
		pixelVsIdBassin = new HashMap<>();
		for (FBasin fBasin : listOfBasin) {
			List<Point> listPoint = fBasin.getPixels();
			for (Point point : listPoint) {
				pixelVsIdBassin.put(point, fBasin.getId());
			}

		}

	}

	/**
	 * Breadth-first flood fill over the four direct neighbours. A pixel is marked read when it is
	 * queued rather than when it is dequeued, so no pixel enters the queue twice. Zero pixels that
	 * touch only at a corner are not joined this way.
	 */
	private void trackBasin(int xx, int yy, List<Point> curentBasin) {
		XBasinFIFO fifo = new XBasinFIFO();

		fifo.addPoint(new Point(xx, yy));
		read[xx][yy] = true;
		Point point = null;

		while (!fifo.isEmpty()) {
			point = fifo.remove();
			curentBasin.add(point);
			int x = point.x;
			int y = point.y;

			if ((x < (W - 1)) && !read[x + 1][y]
					&& (watershedIProcessor.getPixel(x + 1, y) == 0)) {
				read[x + 1][y] = true;
				fifo.addPoint(new Point(x + 1, y));
			}
			if ((y < (H - 1)) && !read[x][y + 1]
					&& (watershedIProcessor.getPixel(x, y + 1) == 0)) {
				read[x][y + 1] = true;
				fifo.addPoint(new Point(x, y + 1));
			}
			if ((x > 0) && !read[x - 1][y]
					&& (watershedIProcessor.getPixel(x - 1, y) == 0)) {
				read[x - 1][y] = true;
				fifo.addPoint(new Point(x - 1, y));
			}
			if ((y > 0) && !read[x][y - 1]
					&& (watershedIProcessor.getPixel(x, y - 1) == 0)) {
				read[x][y - 1] = true;
				fifo.addPoint(new Point(x, y - 1));
			}
		}
	}

	/**
	 * Linear search; returns null for ids of removed or merged basins.
	 */
	public FBasin getBasin(int id) {
		for (FBasin basin : listOfBasin) {
			if (basin.getId() == id)
				return basin;
		}
		return null;
	}

	/**
	 * Matches edges in either basin order. The & and | operators evaluate every operand but give
	 * the same result as && and || here. Returns null rather than an empty list when nothing
	 * matches, unlike getEdges(FBasin).
	 */
	public List<FEdge> getEdges(FBasin basin1, FBasin basin2) {
		List<FEdge> edgeList = new ArrayList<FEdge>();
		for (FEdge edge : listOfEdge) {
			if ((edge.getIdBasin1() == basin1.getId() & edge.getIdBasin2() == basin2
					.getId())
					| (edge.getIdBasin1() == basin2.getId() & edge.getIdBasin2() == basin1
							.getId()))
				edgeList.add(edge);
		}
		if (!edgeList.isEmpty())
			return edgeList;
		else
			return null;
	}

	/**
	 * Returns the first edge joining the two ids in either order, or null.
	 */
	public FEdge getEdge(int idBasin1, int idBasin2) {
		for (FEdge edge : listOfEdge) {
			if ((edge.getIdBasin1() == idBasin1 & edge.getIdBasin2() == idBasin2)
					| (edge.getIdBasin1() == idBasin2 & edge.getIdBasin2() == idBasin1))
				return edge;
		}
		return null;
	}

	/**
	 * The shared edge is found from the two current ids before anything is removed. basin1 absorbs
	 * basin2 along that edge, then the edge and basin2 leave their lists, and updateIndex
	 * redirects basin2's id, along with every id already merged into it, to basin1.
	 */
	public void fuseBasins(FBasin basin1, FBasin basin2) {
		FEdge temp = getEdge(basin1.getId(), basin2.getId());
		basin1.fuse(basin2, temp);
		removeEdge(temp);
		updateIndex(basin1.getId(), basin2.getId());
		removeBasin(basin2);
	}

	/**
	 * Every entry that points at id2 is redirected, so chains collapse. Example: fusing 3 into 1
	 * sets indexBasin[3]=1; fusing 1 into 0 then changes both indexBasin[1] and indexBasin[3] to
	 * 0.
	 */
	private void updateIndex(int id1, int id2) {
		for (int i = 0; i < indexBasin.length; i++) {
			if (indexBasin[i] == id2)
				indexBasin[i] = id1;
		}
		indexBasin[id2] = id1;

	}

	/**
	 * e1 takes in e2, and e2 is dropped from the list.
	 */
	public void fuseEdges(FEdge e1, FEdge e2) {
		e1.fuse(e2);
		removeEdge(e2);
	}

	/**
	 * Removes by equals, and only the first occurrence.
	 */
	public void removeEdge(FEdge edge) {
		listOfEdge.remove(edge);
	}

	public FEdge getEdge(int id) {
		for (FEdge edge : listOfEdge) {
			if (edge.getId() == id)
				return edge;
		}
		return null;
	}

	/**
	 * Collects every edge that has b on either side; returns an empty list, not null, when there
	 * are none.
	 */
	public List<FEdge> getEdges(FBasin b) {
		List<FEdge> listedge = new ArrayList<FEdge>();
		for (FEdge edge : listOfEdge) {
			if (edge.getIdBasin1() == b.getId() | edge.getIdBasin2() == b.getId())
				listedge.add(edge);
		}
		return listedge;
	}

	/**
	 * Removes only the first edge with this id. extractEdges assigns ids starting at 1.
	 */
	public void removeEdge(int id) {
		for (int i = 0; i < listOfEdge.size(); i++) {
			if (listOfEdge.get(i).getId() == id) {
				listOfEdge.remove(i);
				break;
			}
		}
	}

	public void removeEdges(List<FEdge> edgeList) {
		listOfEdge.removeAll(edgeList);
	}

	public void removeBasin(FBasin basin) {
		listOfBasin.remove(basin);
	}

	public ImageProcessor display() {
		ImageProcessor dataDisplay = new ByteProcessor(W, H);
		// A new ByteProcessor is filled with 0, so inverting it gives a white background before
		// the RGB conversion.
		dataDisplay.invert();
		dataDisplay = dataDisplay.convertToRGB();
		for (int i = 0; i < listOfBasin.size(); i++) {
			FBasin curentbasin = listOfBasin.get(i);
			Point center = curentbasin.getCenter();
			dataDisplay.putPixel(center.x, center.y, 150);
			List<Point> listpix = curentbasin.getPixels();
			for (int j = 0; j < listpix.size(); j++) {
				Point p = listpix.get(j);
				int[] couleur = { 200, 200, 200 };
				dataDisplay.putPixel(p.x, p.y, couleur);
			}
		}
		// Edges are painted after basins, so separation lines (grey 150) show over basin pixels
		// (grey 200) wherever the two overlap.
		for (FEdge edge : listOfEdge) {
			int[] couleur = { 150, 150, 150 };
			for (Point point : edge.getSeparationLine()) {
				dataDisplay.putPixel(point.x, point.y, couleur);
			}
		}
		return dataDisplay;
	}

	/**
	 * id must be below the basin count found before filtering, or the array access throws.
	 */
	public int getIndexOf(int id) {
		return indexBasin[id];
	}

	/**
	 * Iterates over a copy because removeBasin changes listOfBasin. Kept basins keep their
	 * original ids, so ids stop matching list positions.
	 */
	private void selectRightBasin() {
		List<FBasin> temp = new ArrayList<FBasin>(listOfBasin);
		for (FBasin basin : temp) {
			if (isBasinOnEdge(basin)) {
				removeBasin(basin);
			} else {
				if (basin.getArea() < 10) {
					removeBasin(basin);
				}
			}
		}
	}

	/**
	 * True as soon as any pixel lies in the first or last row or column.
	 */
	public boolean isBasinOnEdge(FBasin basin) {
		for (Point point : basin.getPixels()) {
			if (point.x == 0 | point.x == W - 1 | point.y == 0 | point.y == H - 1)
				return true;
		}
		return false;
	}

	/**
	 * The flags are already false after allocation; this resets them again before the scan.
	 */
	private void initReadArray() {
		for (int i = 0; i < W; i++)
			for (int j = 0; j < H; j++)
				read[i][j] = false;
	}

	/**
	 * In pixmap, -1 means no basin, since basin ids start at 0.
	 */
	private void tagEdges() {
		// Recomputes each edge's two basin ids from the 4-neighbours of its line pixels,
		// overwriting the pair that extractEdges set from the grouping key.
		for (int i = 0; i < pixmap.length; i++)
			for (int j = 0; j < pixmap[0].length; j++)
				pixmap[i][j] = -1;

		// tag every pixel of basins
		for (FBasin basin : listOfBasin) {
			for (Point point : basin.getPixels()) {
				pixmap[point.x][point.y] = basin.getId();
			}
		}

		// Neighbour ids are collected with repeats. b1 is the first id seen and b2 the last id
		// that differs from b1, or -1 if all are equal. Example: ids 4, 4, 7, 9 give b1=4 and
		// b2=9, so a third basin is dropped.
		for (FEdge edge : listOfEdge) {
			List<Integer> temp = new ArrayList<Integer>();
			for (Point point : edge.getSeparationLine()) {
				int x = point.x;
				int y = point.y;
				if (x != 0)
					if (pixmap[x - 1][y] != -1)
						temp.add(pixmap[x - 1][y]);
				if (x != W - 1)
					if (pixmap[x + 1][y] != -1)
						temp.add(pixmap[x + 1][y]);
				if (y != 0)
					if (pixmap[x][y - 1] != -1)
						temp.add(pixmap[x][y - 1]);
				if (y != H - 1)
					if (pixmap[x][y + 1] != -1)
						temp.add(pixmap[x][y + 1]);
			}
			// An edge whose line has no 4-neighbour in a kept basin keeps the ids from its key.
			if (temp.size() != 0) {
				int b1 = temp.get(0);
				int b2 = -1;
				for (int i = 1; i < temp.size(); i++)
					if (temp.get(i) != b1)
						b2 = temp.get(i);
				edge.setIdBasin1(b1);
				edge.setIdBasin2(b2);
			}
		}
	}

	/**
	 * Both ids must name basins still in listOfBasin. For an id such as -1 or -2, getBasin returns
	 * null and the center lookup throws a NullPointerException.
	 */
	public void setAdjacentLine(FEdge e) {
		FBasin b1 = getBasin(e.getIdBasin1());
		FBasin b2 = getBasin(e.getIdBasin2());
		List<Point> adjacentLineTemp = FUtils.getLine(b1.getCenter().x,
				b1.getCenter().y, b2.getCenter().x, b2.getCenter().y);
		e.setAdjacentLine(adjacentLineTemp);
	}

	/**
	 * For each mask index, samples the mask along every edge's separation line (key 2) and
	 * adjacent line (key 1), and over every basin's pixels. Adjacent lines come from
	 * setAdjacentLine, so call it for each edge beforehand.
	 */
	public void setMasks() {
		for (int i = 0; i < maskImgMap.size(); i++) {
			// convertToByte(true) scales the values into 0-255 before sampling.
			ImageProcessor mask = maskImgMap.get(i).convertToByte(true);
			for (FEdge edge : listOfEdge) {
				HashMap<Integer, FMask> mapmask = new HashMap<Integer, FMask>();
				List<Point> listPixSep = edge.getSeparationLine();
				List<Integer> maskValue = new ArrayList<Integer>(listPixSep.size());
				for (int j = 0; j < listPixSep.size(); j++) {
					Point p = listPixSep.get(j);
					maskValue.add(mask.getPixel(p.x, p.y));
				}
				// key 2: separation line, key 1: adjacent line
				mapmask.put(2, new FMask(maskValue));
				List<Point> listPixAdj = edge.getAdjacentLine();
				maskValue = new ArrayList<Integer>(listPixAdj.size());
				for (int j = 0; j < listPixAdj.size(); j++) {
					Point p = listPixAdj.get(j);
					maskValue.add(mask.getPixel(p.x, p.y));
				}
				mapmask.put(1, new FMask(maskValue));
				edge.addMasks(i, mapmask);
			}
			for (FBasin basin : listOfBasin) {
				List<Point> listpix = basin.getPixels();
				List<Integer> maskvalue = new ArrayList<Integer>(listpix.size());
				for (Point p : listpix) {
					maskvalue.add(mask.getPixel(p.x, p.y));
				}
				basin.addMask(i, new FMask(maskvalue));
			}
		}

	}

	/**
	 * Builds a grid over the basin's bounding box with a one-pixel margin on each side: -2 outside
	 * the basin, 0 for basin pixels valued 255 in ip, and -1 for its other pixels. Example: with
	 * imin=10 and jmin=20, pixel (12,21) lands at mask[3][2].
	 */
	public double[][] getDoubleMask(ImageProcessor ip, FBasin basin) {
		int w = basin.getWidth() + 2;
		int h = basin.getHeight() + 2;
		double[][] mask = new double[w][h];
		for (int i = 0; i < w; i++) {
			for (int j = 0; j < h; j++)
				mask[i][j] = -2; // outside the basin
		}
		int imin = basin.getImin();
		int jmin = basin.getJmin();
		for (Point p : basin.getPixels()) {
			int i = p.x - imin;
			int j = p.y - jmin;
			if (ip.get(p.x - 0, p.y - 0) == 255) // selection on white pixel
			{
				mask[i + 1][j + 1] = 0;
			} else {
				mask[i + 1][j + 1] = -1; // every other pixel from basin
			}
		}
		return mask;
	}

	/**
	 * For each basin, splits the pixels into lumen (value 255 in imgP) and wall (any other value)
	 * and stores both areas with their ratio. It also stores a distance map and shape values for
	 * the whole cell and for the lumen. cellMask and lumenMask start white and hold one basin at a
	 * time in black.
	 */
	public void setAttributesOnBinary2010(ImageProcessor imgP) {
		double[] resultCellMask = new double[2];
		ImageProcessor cellMask = new ByteProcessor(W, H);
		cellMask.invert();

		double[] resultLumenMask = new double[2];
		ImageProcessor lumenMask = new ByteProcessor(W, H);
		lumenMask.invert();

		int lumenArea = 0;
		int wallArea = 0;

		for (FBasin basin : listOfBasin) {
			lumenArea = 0;
			wallArea = 0;

			// add basin pixel to image cellMask and lumenMask
			List<Point> lps = basin.getPixels();
			for (int n = 0; n < lps.size(); n++) {
				Point p = lps.get(n);
				if (imgP.get(p.x, p.y) == 255) {
					lumenMask.set(p.x, p.y, 0);
					lumenArea++;
				} else {
					wallArea++;
				}
				cellMask.set(p.x, p.y, 0);
			}
			basin.setLumen_area(lumenArea);
			basin.setWall_area(wallArea);
			// Double division: a basin with no wall pixels gives Infinity rather than an
			// exception.
			double ratio = (double) lumenArea / (double) wallArea;
			basin.setRatio_lumenwall(ratio);

			// compute distance to borders for each pixel on the basin
			double[][] tab = getDoubleMask(imgP, basin);
			// The distance map is computed on the padded grid from getDoubleMask, using the same
			// padded dimensions.
			double[][] tabd = new MapDistance().compute(tab, (basin.getWidth() + 2),
					(basin.getHeight() + 2));

			basin.setThickness(tabd);

			cellMask.getMask();
			// The result of analyseMask is read as [0] circularity and [1] perimeter.
			resultCellMask = FUtils.analyseMask(cellMask);

			basin.setCircularity(resultCellMask[0]);
			basin.setPerimeter(resultCellMask[1]);

			// A lumen of 10 pixels or fewer is not analysed and gets -1 for both values.
			resultLumenMask[1] = -1;
			resultLumenMask[0] = -1;
			if (lumenArea > 10) {
				lumenMask.getMask();
				resultLumenMask = FUtils.analyseMask(lumenMask);
			}
			basin.setLumenCircularity(resultLumenMask[0]);
			basin.setLumenPerimeter(resultLumenMask[1]);

			// Repainting the basin white restores both images before the next basin, so each shape
			// analysis sees only one region.
			for (Point point : basin.getPixels()) {
				cellMask.set(point.x, point.y, 255);
				lumenMask.set(point.x, point.y, 255);
			}

		}
	}

	/**
	 * A line pixel that touches more than two distinct neighbour values, together with its
	 * neighbouring line pixels.
	 */
	private class FJunctionPixel extends Point {
		List<Point> neighbours;

		public FJunctionPixel(int x, int y) {
			super(x, y);

			neighbours = new ArrayList<Point>();
		}

		public FJunctionPixel(int x, int y, List<Point> juncNeighbor) {
			super(x, y);
			setNeighbours(juncNeighbor);
		}

		public List<Point> getNeighbours() {
			return neighbours;
		}

		public void setNeighbours(List<Point> neighbours) {
			this.neighbours = neighbours;
		}

		public void addNeighbour(Point p) {
			neighbours.add(p);
		}

	}

	/**
	 * Scans every 255 pixel and collects the distinct basin ids of its eight non-line neighbours,
	 * then groups pixels by the basins they separate. One kept basin gives the key (id, -1), two
	 * give (smaller, larger), and more than two mark a junction. This method needs
	 * pixelVsIdBassin, so it runs after extractBasins.
	 */
	public void extractEdges() {
		ImageProcessor imp = watershedIProcessor;

		int W = imp.getWidth();
		int H = imp.getHeight();
		Map<Point, Integer> mapPixelBasin = getPixelVsIdBassin();
		HashMap<Pair<Integer>, List<Point>> edgePixelsByBasins = new HashMap<Pair<Integer>, List<Point>>();
		List<Point> listOfPixel = new ArrayList<Point>();

		List<FJunctionPixel> listOfJunction = new ArrayList<FJunctionPixel>();
		List<Point> juncNeighbor = new ArrayList<Point>();

		List<Integer> listTemp = new ArrayList<Integer>();

		Set<Integer> listNumberBasin = new HashSet<Integer>();

		Pair<Integer> keyPair = new Pair<Integer>(-8, -8);

		// condition for arcs and junction points
		for (int x = 0; x < W; x++) {
			for (int y = 0; y < H; y++) {
				if (imp.get(x, y) == 255) {
					juncNeighbor.clear();
					listNumberBasin.clear();

					// check the 8-connectivity
					if (x != W - 1) {
						if (imp.getPixel(x + 1, y) != 255) {
							// A neighbour that is neither a line pixel nor in a kept basin yields
							// null, which the set keeps as one distinct element.
							listNumberBasin.add(mapPixelBasin.get(new Point(x + 1, y)));
						} else {
							juncNeighbor.add(new Point(x + 1, y));
						}
					}
					if (y != H - 1) {
						if (imp.getPixel(x, y + 1) != 255) {
							listNumberBasin.add(mapPixelBasin.get(new Point(x, y + 1)));
						} else {
							juncNeighbor.add(new Point(x, y + 1));
						}
					}
					if ((x != 0) && (y != 0)) {
						if (imp.getPixel(x - 1, y - 1) != 255) {
							listNumberBasin
									.add(mapPixelBasin.get(new Point(x - 1, y - 1)));
						} else {
							juncNeighbor.add(new Point(x - 1, y - 1));
						}
					}
					if (x != 0) {
						if (imp.getPixel(x - 1, y) != 255) {
							listNumberBasin.add(mapPixelBasin.get(new Point(x - 1, y)));
						} else {
							juncNeighbor.add(new Point(x - 1, y));
						}
					}
					if (y != 0) {
						if (imp.getPixel(x, y - 1) != 255) {
							listNumberBasin.add(mapPixelBasin.get(new Point(x, y - 1)));
						} else {
							juncNeighbor.add(new Point(x, y - 1));
						}
					}
					if ((x != W - 1) && (y != 0)) {
						if (imp.getPixel(x + 1, y - 1) != 255) {
							listNumberBasin
									.add(mapPixelBasin.get(new Point(x + 1, y - 1)));
						} else {
							juncNeighbor.add(new Point(x + 1, y - 1));
						}
					}
					if ((x != 0) && (y != H - 1)) {
						if (imp.getPixel(x - 1, y + 1) != 255) {
							listNumberBasin
									.add(mapPixelBasin.get(new Point(x - 1, y + 1)));
						} else {
							juncNeighbor.add(new Point(x - 1, y + 1));
						}
					}
					if ((x != W - 1) && (y != H - 1)) {
						if (imp.getPixel(x + 1, y + 1) != 255) {
							listNumberBasin
									.add(mapPixelBasin.get(new Point(x + 1, y + 1)));
						} else {
							juncNeighbor.add(new Point(x + 1, y + 1));
						}
					}

					// pixel touching a single basin
					if (listNumberBasin.size() == 1) {
						listTemp = new ArrayList<Integer>(listNumberBasin);
						if (listTemp.get(0) != null) {
							keyPair = new Pair<Integer>(listTemp.get(0), -1);

							if (edgePixelsByBasins.containsKey(keyPair)) {
								edgePixelsByBasins.get(keyPair).add(new Point(x, y));
							} else {
								listOfPixel = new ArrayList<Point>();
								listOfPixel.add(new Point(x, y));
								edgePixelsByBasins.put(keyPair, listOfPixel);
							}
						}
					}
					if (listNumberBasin.size() == 2) {
						listTemp = new ArrayList<Integer>(listNumberBasin);

						// handle a null element (neighbour in no kept basin)
						if (listTemp.get(0) == null) {
							int nb = -5;
							if (listTemp.get(1) != null)
								nb = listTemp.get(1);
							listTemp = new ArrayList<Integer>();
							listTemp.add(nb);
							listTemp.add(-2);
						}
						if (listTemp.get(1) == null) {
							int nb = -5;
							if (listTemp.get(0) != null)
								nb = listTemp.get(0);
							listTemp = new ArrayList<Integer>();
							listTemp.add(nb);
							listTemp.add(-2);
						}

						// Ordering the pair makes (3,7) and (7,3) the same key.
						keyPair = new Pair<Integer>(
								Math.min(listTemp.get(0), listTemp.get(1)),
								Math.max(listTemp.get(0), listTemp.get(1)));
						if (edgePixelsByBasins.containsKey(keyPair)) {
							edgePixelsByBasins.get(keyPair).add(new Point(x, y));
						} else {
							listOfPixel = new ArrayList<Point>();
							listOfPixel.add(new Point(x, y));
							edgePixelsByBasins.put(keyPair, listOfPixel);
						}
					}
					// Junction pixels join no edge.
					if (listNumberBasin.size() > 2) {
						listOfJunction.add(new FJunctionPixel(x, y, juncNeighbor));
					}

				}
			}
		}

		// to set up the list of edges
		int number = 0;
		// Edge ids start at 1 and follow HashMap iteration order, not image position.
		for (Map.Entry<Pair<Integer>, List<Point>> listedge : edgePixelsByBasins.entrySet()) {
			number++;
			FEdge edge = new FEdge(number, listedge.getValue());
			edge.setIdBasin1(listedge.getKey().getFirst());
			edge.setIdBasin2(listedge.getKey().getSecond());
			listOfEdge.add(edge);
		}

		System.out.println(listOfEdge.size() + " edges detected (xxx)");

		// tagEdges replaces the basin ids that were just copied from the keys.
		tagEdges();

	}

}
