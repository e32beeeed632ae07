/*
 * Models the border between two basins as two point lists, an adjacency line and a separation
 * line, plus masks of values keyed first by basin and then by ADJACENT or SEPARATION. Setters fill
 * in the basin ids and lines, and setAdjacentLine keeps the adjacency distance equal to the point
 * count. fuse merges another edge's points and masks into this one, and compareTo treats two edges
 * as equal when they join the same pair of basins.
 */
package syrevik;

import ij.gui.Line;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class XEdge implements Comparable<XEdge>{
	
	/** Adjacent line between two basins */
	private List<Point> adjacentLine;
	
	/** Separation line between two basins */
	private List<Point> separationLine;
	
	private int id;
	private int idBasin1;
	private int idBasin2;
	/**
	 * Number of adjacency points once setAdjacentLine has run; it is -1 after the default
	 * constructor and 0 after the id and separation constructor.
	 */
	private int distanceAdjacence;
	private int angulation;  // verifier si elle est necessaire
	/**
	 * Zero until setStatus is called; ORIENTED to STICK below are the named values it can take.
	 */
	private int status;
	/**
	 * ADJACENT and SEPARATION are the inner keys of masks, as the default constructor and fuse use
	 * them.
	 */
	public static final int ADJACENT = 1;
	public static final int SEPARATION  = 2;
	
	public static final int ORIENTED = 1;
	public static final int NONEORIENTED = 2;
	public static final int FIX = 3;
	public static final int STICK= 4;
	
	/** First value represente the id of basin, second represent ADJACENT or not ADJACENT and after there is the map of value inside the basin */
	private HashMap<Integer, HashMap<Integer, XMask> > masks;
	
	
	/**
	 * Outer keys 0 and 1 map to one and the same inner map, so a mask changed through key 0 also
	 * shows under key 1.
	 */
	public XEdge(){
		this.id = -1;
		this.idBasin1 = -1;
		this.idBasin2 = -1;
		this.distanceAdjacence = -1;
		separationLine = new ArrayList<Point>();
		adjacentLine = new ArrayList<Point>();
		angulation = -1;
		status = 0;
		masks = new HashMap<Integer, HashMap<Integer,XMask> >();
		HashMap<Integer, XMask> mapmask = new HashMap<Integer, XMask> ();
		mapmask.put(2, new XMask(new ArrayList<Integer>()));
		mapmask.put(1, new XMask(new ArrayList<Integer>()));
		masks.put(1, mapmask);
		masks.put(0, mapmask);
	}
	
	/**
	 * Masks start empty here, so getmask and fuse need addMasks calls first.
	 */
	public XEdge(int id, List<Point> sep){
		this.id = id;
		this.separationLine = sep;
		this.adjacentLine = new ArrayList<Point>();
		this.idBasin1 = -1;
		this.idBasin2 = -1;
		this.distanceAdjacence = 0;
		this.angulation = -1;
		masks = new HashMap<Integer, HashMap<Integer,XMask> >();
	}	
	
	/**
	 * Basin ids, distance, angulation and status keep Java's zero defaults and masks stays null.
	 */
	public XEdge(int id, List<Point> adj, List<Point> sep){
		this.id = id;
		this.adjacentLine = adj;
		this.separationLine = sep;
	}

	

	public List<Point> getAdjacentLine() {
		return adjacentLine;
	}

	/**
	 * Keeps distanceAdjacence in step with the list, e.g. a line of 12 points sets it to 12.
	 */
	public void setAdjacentLine(List<Point> adjacentLine) {
		this.adjacentLine = adjacentLine;
		this.setDistanceAdjacence(adjacentLine.size());
	}

	public List<Point> getSeparationLine() {
		return separationLine;
	}

	public void setSeparationLine(List<Point> separationLine) {
		this.separationLine = separationLine;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIdBasin1() {
		return idBasin1;
	}

	public void setIdBasin1(int idBasin1) {
		this.idBasin1 = idBasin1;
	}

	public int getIdBasin2() {
		return idBasin2;
	}

	public void setIdBasin2(int idBasin2) {
		this.idBasin2 = idBasin2;
	}

	public int getDistanceAdjacence() {
		return distanceAdjacence;
	}

	public void setDistanceAdjacence(int distanceAdjacence) {
		this.distanceAdjacence = distanceAdjacence;
	}

	public HashMap<Integer, HashMap<Integer, XMask>> getMasks() {
		return masks;
	}

	public void setMasks(HashMap<Integer, HashMap<Integer, XMask>> masks) {
		this.masks = masks;
	}
	
	public void addMasks(Integer mask, HashMap<Integer, XMask> mapmaskValue){
		masks.put(mask, mapmaskValue);
	}
	
	/**
	 * A missing outer key makes HashMap.get return null, so the second get throws
	 * NullPointerException.
	 */
	public XMask getmask(Integer mask, int type){
		return masks.get(mask).get(type);
	}
	
	/**
	 * Throws IndexOutOfBoundsException on an empty adjacency line, as getLastPointOfAdjacence
	 * does.
	 */
	public Point getFirstPointOfAdjacence(){
		return adjacentLine.get(0);
	}

	public Point getLastPointOfAdjacence(){
		return adjacentLine.get(adjacentLine.size()-1);
	}

	public int getAngulation() {
		return angulation;
	}

	public void setAngulation(int angulation) {
		this.angulation = angulation;
	}
	
	public String toString(){
		StringBuffer ret = new StringBuffer();
		ret.append("Edge " + id + " idb1 : " + idBasin1 + " idb2 : " + idBasin2);
		return ret.toString();
	}
	
	public String toWrite() {
		String s = "";
		return s;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Appends the other edge's points and merges its masks key by key for outer keys 0 to
	 * masks.size()-1, so both edges need those same keys; distanceAdjacence is left unchanged.
	 */
	public void fuse(XEdge edge) {
		this.adjacentLine.addAll(edge.adjacentLine);
		this.separationLine.addAll(edge.separationLine);
		for(int i = 0 ; i < masks.size() ; i++){
			masks.get(i).get(SEPARATION).fuseMask(edge.masks.get(i).get(SEPARATION));
			masks.get(i).get(ADJACENT).fuseMask(edge.masks.get(i).get(ADJACENT));
		}
	}

	/**
	 * Straight ImageJ line from the first to the last adjacency point, ignoring any bend between
	 * them.
	 */
	public Line getLineAdj() {
		Point p = this.getFirstPointOfAdjacence();
		Point end = this.getLastPointOfAdjacence();
		Line l = new Line(p.x, p.y, end.x, end.y);
		return l;
	}

	/**
	 * Returns 0 when both edges join the same two basins in either order, e.g. (3,7) against
	 * (7,3), and 1 otherwise.
	 */
	@Override
	public int compareTo(XEdge e) {
		if(((idBasin1 == e.getIdBasin1()) &  ( idBasin2 == e.getIdBasin2())) == false){
			if(((idBasin1 == e.getIdBasin2()) &  ( idBasin2 == e.getIdBasin1())) == false){
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Index size/2 picks the centre point: 5 points give index 2, and 4 points also give index 2.
	 */
	public Point getMiddle() {
		Point p = null;
		p = adjacentLine.get(adjacentLine.size()/2);
		return p;
	}

}
