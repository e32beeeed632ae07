package dordaza;

import ij.gui.Line;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The class <tt>FEdge</tt> implement a edge in the Dual Graph
 */
public class FEdge implements Comparable<FEdge> {

	/**
	 * List of points that is between the two connected nodes of the edge
	 */
	private List<Point> adjacentLine;
	/**
	 * List of point that is a natural boundary which separate the two basins
	 * connected by nodes of the edge.
	 */
	private List<Point> separationLine;
	/**
	 * 
	 * value which identify the edge
	 */
	private int id;
	/**
	 * id of one basin connected by the edge.
	 */
	private int idBasin1;
	/**
	 * id of the second basin connected by the edge.
	 */
	private int idBasin2;
	/**
	 * size of the adjacence line of the edge.
	 */
	private int distanceAdjacence;
	/**
	 * angulation between the adjacence line and the separation line.
	 */
	private int angulation;
	/**
	 * status is 0 after every constructor: the default one sets it, and the others leave the int
	 * field at its default.
	 */
	private int status;
	/**
	 * ADJACENT and SEPARATION are also the inner keys of the mask maps. ORIENTED and FIX share
	 * their values with other constants, so the meaning depends on where the value is read.
	 */
	static final public int ADJACENT = 1;
	static final public int SEPARATION = 2;

	static final public int ORIENTED = 1;
	static final public int NONEORIENTED = 2;

	static final public int FIX = 3;
	static final public int STICK = 4;

	/**
	 * The outer key is a mask index; the inner key is ADJACENT or SEPARATION.
	 */
	private HashMap<Integer, HashMap<Integer, FMask>> masks;

	/**
	 * 
	 * constructor of FEdge, value are initialize by default.
	 */
	public FEdge() {
		id = -1;
		idBasin1 = -1;
		idBasin2 = -1;
		distanceAdjacence = -1;
		separationLine = new ArrayList<Point>();
		adjacentLine = new ArrayList<Point>();
		angulation = -1;
		status = 0;

		// create the map of mask, shared by the keys 1 and 0
		this.masks = new HashMap<Integer, HashMap<Integer, FMask>>();
		// One inner map object is stored under both keys 1 and 0, so a change made through one key
		// is seen through the other.
		HashMap<Integer, FMask> mapmask = new HashMap<Integer, FMask>();
		mapmask.put(FEdge.ADJACENT, new FMask(new ArrayList<Integer>()));
		mapmask.put(FEdge.SEPARATION, new FMask(new ArrayList<Integer>()));
		this.masks.put(FEdge.ADJACENT, mapmask);
		this.masks.put(0, mapmask);

	}

	/**
	 * create an edge with his separation line, and initialize others values by
	 * default.
	 * 
	 * @param id
	 *            value which identify the edge.
	 * @param sep
	 *            List of point that is a natural boundary which separate the
	 *            two basins connected by nodes of the edge.
	 */
	public FEdge(int id, List<Point> sep) {
		this.id = id;
		this.separationLine = sep;
		this.adjacentLine = new ArrayList<Point>();
		idBasin1 = -1;
		idBasin2 = -1;
		// Here distanceAdjacence starts at 0 rather than -1, and masks starts empty, so getmask
		// throws NullPointerException until addMasks is called.
		distanceAdjacence = 0;
		angulation = -1;

		this.masks = new HashMap<Integer, HashMap<Integer, FMask>>();

	}

	/**
	 * create an edge with his separation and adjacent line.
	 * 
	 * @param id
	 *            value which identify the edge.
	 * @param adj
	 *            List of points that is between the two connected nodes of the
	 *            edge
	 * @param sep
	 *            List of point that is a natural boundary which separate the
	 *            two basins connected by nodes of the edge.
	 */
	public FEdge(int id, List<Point> adj, List<Point> sep) {
		// This constructor leaves masks empty and the basin ids, distance and angulation at 0. The
		// distance is not derived from adj.size().
		this.id = id;
		adjacentLine = adj;
		separationLine = sep;
		this.masks = new HashMap<Integer, HashMap<Integer, FMask>>();
	}

	/**
	 * Return the adjacence line
	 * 
	 * @return the adjacence line
	 */
	public List<Point> getAdjacentLine() {
		return adjacentLine;
	}

	/**
	 * Modify the adjacence line
	 * 
	 * @param adjacentLine
	 *            the list od points of the adjacence line.
	 */
	public void setAdjacentLine(List<Point> adjacentLine) {
		this.adjacentLine = adjacentLine;
		// This keeps distanceAdjacence equal to the line length. Adding points through
		// getAdjacentLine() does not update it.
		setDistanceAdjacence(adjacentLine.size());
	}

	/**
	 * Return the separation line.
	 * 
	 * @return the separation line.
	 */
	public List<Point> getSeparationLine() {
		return separationLine;
	}

	/**
	 * Modify the separation line.
	 * 
	 * @param separationLine
	 *            the separation line.
	 */
	public void setSeparationLine(List<Point> separationLine) {
		this.separationLine = separationLine;
	}

	/**
	 * Return the id of the edge.
	 * 
	 * @return the id.
	 */
	public int getId() {
		return id;
	}

	/**
	 * modify the value of the id of the edge.
	 * 
	 * @param id
	 *            the value to set.
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Return the id of a node of the edge.
	 * 
	 * @return the id of the node basin
	 */
	public int getIdBasin1() {
		return idBasin1;
	}

	/**
	 * modify the id of a node of the edge.
	 * 
	 * @param idBasin1
	 *            the id of a node of the edge.
	 */
	public void setIdBasin1(int idBasin1) {
		this.idBasin1 = idBasin1;
	}

	/**
	 * Return the id of a node of the edge.
	 * 
	 * @return the id of the node basin.
	 */
	public int getIdBasin2() {
		return idBasin2;
	}

	/**
	 * modify the id of a node of the edge.
	 * 
	 * @param idBasin2
	 *            the id of a node of the edge.
	 */
	public void setIdBasin2(int idBasin2) {
		this.idBasin2 = idBasin2;
	}

	/**
	 * Return the size of the adjacence line of the edge.
	 * 
	 * @return the size of the adjacence line of the edge.
	 */
	public int getDistanceAdjacence() {
		return distanceAdjacence;
	}

	/**
	 * modify the size of the adjacence line of the edge.
	 * 
	 * @param distanceAdjacence
	 *            the size of the adjacence line of the edge.
	 */
	public void setDistanceAdjacence(int distanceAdjacence) {
		this.distanceAdjacence = distanceAdjacence;
	}

	/**
	 * @return the masks
	 */
	public HashMap<Integer, HashMap<Integer, FMask>> getMasks() {
		return masks;
	}

	/**
	 * @param masks
	 *            the masks to set
	 */
	public void setMasks(HashMap<Integer, HashMap<Integer, FMask>> masks) {
		this.masks = masks;
	}

	public void addMasks(Integer mask, HashMap<Integer, FMask> mapmaskValue) {
		this.masks.put(mask, mapmaskValue);
	}

	public FMask getmask(Integer mask, int type) {
		// This throws NullPointerException when nothing is stored under mask.
		return this.masks.get(mask).get(type);
	}

	/**
	 * Return the first point of an adjacence line of the edge.
	 * 
	 * @return the first point of an adjacence line of the edge.
	 */
	public Point getFirstPointOfAdjacence() {
		// This throws IndexOutOfBoundsException on an empty adjacent line, as do the last-point
		// and middle lookups.
		return adjacentLine.get(0);
	}

	/**
	 * Return the last point of an adjacence line of the edge.
	 * 
	 * @return the last point of an adjacence line of the edge.
	 */
	public Point getLastPointOfAdjacence() {
		return adjacentLine.get(adjacentLine.size() - 1);
	}

	/**
	 * Return the angulation.
	 * 
	 * @return the angulation.
	 */
	public int getAngulation() {
		return angulation;
	}

	/**
	 * modify the angulation.
	 * 
	 * @param angulation
	 *            the angulation.
	 */
	public void setAngulation(int angulation) {
		this.angulation = angulation;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer ret = new StringBuffer();
		ret.append("Edge " + this.id + " idb1 : " + this.idBasin1 + " idb2 : " + this.idBasin2);
		return ret.toString();
	}

	/**
	 * This always returns an empty string.
	 */
	public String toWrite() {
		String s = "";
		return s;
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * The other edge's points are appended to this edge's lists in place. Masks are walked by
	 * integer keys 0 to size-1, so both edges need keys numbered from 0. With the default
	 * constructor, keys 0 and 1 hold the same inner map, so it is fused twice.
	 */
	public void fuse(FEdge edge) {
		adjacentLine.addAll(edge.adjacentLine);
		separationLine.addAll(edge.separationLine);
		for (int i = 0; i < this.masks.size(); i++) {
			masks.get(i).get(FEdge.SEPARATION).fuseMask(edge.masks.get(i).get(FEdge.SEPARATION));
			masks.get(i).get(FEdge.ADJACENT).fuseMask(edge.masks.get(i).get(FEdge.ADJACENT));
		}
		setDistanceAdjacence(adjacentLine.size());

	}

	public Line getLineAdj() {
		Point start = getFirstPointOfAdjacence();
		Point end = getLastPointOfAdjacence();
		Line line = new Line(start.x, start.y, end.x, end.y);
		return line;
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(FEdge e) {
		// This gives 0 when the two edges join the same pair of basins in either order: (3,5)
		// matches (5,3). Any other pair gives 1 and never -1, so it acts as an equality test, not
		// an ordering.
		if ((this.idBasin1 == e.getIdBasin1()) & (this.idBasin2 == e.getIdBasin2())) {
		} else if ((this.idBasin1 == e.getIdBasin2()) & (this.idBasin2 == e.getIdBasin1())) {
		} else {
			return 1;
		}
		return 0;
	}

	public Point getMiddle() {
		Point p = null;
		// The middle index is size/2: 5 points give index 2, and 4 points also give index 2.
		p = adjacentLine.get(adjacentLine.size() / 2);
		return p;
	}
}
