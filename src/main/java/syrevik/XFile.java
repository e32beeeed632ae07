/*
 * Holds an ordered chain of basins (cells) with the edges linking them, grown from either end.
 * threadHead and threadQueue add a cell and its edge only when the cell is not already present,
 * fuse splices another file onto one end, and the remove methods cut cells off one end and reset
 * their file, hit and seed fields. The length field is what size, isSingle and compareTo read; the
 * add, thread, fuse and remove methods keep it equal to the cell count.
 */
package syrevik;

import ij.gui.Line;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class XFile implements Comparable<XFile>{
	

	/** id of file */
	private int id;
	
	/** length of file */
	private int length;
	
	/** List of cells which is containing by the file */
	private LinkedList<XBasin> cellList;
	
	/** List of the edge inside the file */
	private LinkedList<XEdge> edgeList;
	
	/** Ratio , number of cells on the cells number of external ellipse */
	private int cell_ratio;
	
	/** Ratio , Length of Line on the length of external ellipse */
	private int length_ratio;
	
	/** Type of the file : Undefined , Good, Bad.... */
	private XEnumTypeFile.TypeFile type;
	
	/** PCA regression Line for All cells */
	public Line regressionLine = null;
	
	/** PCA regression Line for Half Head */
	public Line regressionLine_head = null;
	
	/** PCA regression Line for Half queue */
	public Line regressionLine_queue = null;
	
	/** PCA Coeff (vec.y / vec.x) for Head */
	public double C_head;
	
	/** PCA coeff (vec.y / vec.x) for queue */
	public double C_queue;
		
	/**
	 * A new file is empty and UNDEFINED until cells and a type are set.
	 */
	public XFile(int id) {
		this.id = id;
		this.length = 0;
		type = XEnumTypeFile.TypeFile.UNDEFINED;
		cellList = new LinkedList<XBasin>();
		edgeList = new LinkedList<XEdge>();
	}
	
	/**
	 * Copies the reconstructed cells in order and takes their count as length; the edge list
	 * starts empty.
	 */
	public XFile(XFileReconstructed fFileReconstructed) {
		this.id = fFileReconstructed.getId();
		this.length = fFileReconstructed.getListReconstructed().size();
		this.type = fFileReconstructed.getType();
		this.cellList = new LinkedList<XBasin>();
		castLinkedListToList(fFileReconstructed.getListReconstructed());
		this.edgeList = new LinkedList<XEdge>();
	}
	
	

	public void setType(XEnumTypeFile.TypeFile type) {
		this.type = type;
	}

	public XEnumTypeFile.TypeFile getType() {
		return type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public LinkedList<XBasin> getCellList() {
		return cellList;
	}

	public void setCellList(LinkedList<XBasin> cellList) {
		this.cellList = cellList;
	}
	
	/**
	 * Duplicates are skipped through contains, so length counts distinct cells only.
	 */
	public void addQueueCell(XBasin cell){
		if(!cellList.contains(cell)){
			cellList.addLast(cell);
			length++;
		}
	}
	
	public void addHeadCell(XBasin cell){
		if(!cellList.contains(cell)){
			cellList.addFirst(cell);
			length++;
		}
	}
	
	public void addQueueEdge(XEdge edge){
		edgeList.addLast(edge);
	}
	
	public void addHeadEdge(XEdge edge){
		edgeList.addFirst(edge);
	}
	
	/**
	 * Each new cell brings exactly one edge, so a file started with one cell keeps one edge fewer
	 * than its cells.
	 */
	public void threadQueue(XBasin cell, XEdge edge) {
		if(!cellList.contains(cell)){
			addQueueCell(cell);
			addQueueEdge(edge);
		}
	}
	
	public void threadHead(XBasin cell, XEdge edge) {
		if(!cellList.contains(cell)){
			addHeadCell(cell);
			addHeadEdge(edge);
		}
	}
	
	/**
	 * Throws when the file has no edges, e.g. a single-cell file.
	 */
	public XEdge getFirstEdge(){
		return edgeList.get(0);
	}

	public Line getRegressionLine() {
		return regressionLine;
	}

	public void setRegressionLine(Line regressionLine) {
		this.regressionLine = regressionLine;
	}

	public int size() {
		return length;
	}

	

	public XBasin getCellHead() {
		return cellList.getFirst();
	}
	
	public XBasin getCellQueue(){
		return cellList.getLast();
	}

	public XEdge getEdgeHead() {
		return edgeList.getFirst();
	}
	
	public XEdge getEdgeQueue() {
		return edgeList.getLast();
	}

	public LinkedList<XEdge> getEdgeList() {
		return edgeList;
	}
	
	public int getCell_ratio() {
		return cell_ratio;
	}

	public void setCell_ratio(int cell_ratio) {
		this.cell_ratio = cell_ratio;
	}

	public int getLength_ratio() {
		return length_ratio;
	}

	public void setLength_ratio(int length_ratio) {
		this.length_ratio = length_ratio;
	}

	@Override
	public String toString(){
		StringBuffer ret = new StringBuffer();
		ret.append("File " + id + " - ");
		for(int i = 0 ; i < cellList.size(); i++ ){
			ret.append("[" + cellList.get(i).toString() );
			ret.append("] -> ");
		}
		ret.append("\t // ");
		for(int i = 0 ; i < edgeList.size(); i++ ){
			ret.append("[" + edgeList.get(i).toString() );
			ret.append("] -> ");
		}
		return ret.toString();
	}

	/**
	 * Reads length, so both an empty file and a one-cell file count as single.
	 */
	public boolean isSingle(){
		if(length > 1){
			return false;
		}
		return true;
	}

	/**
	 * Orders by size only, so sorting puts shorter files first and files of equal size compare as
	 * 0.
	 */
	@Override
	public int compareTo(XFile thread) {
		if(this.size() < thread.size() )
			return -1;
		if(this.size() > thread.size()){
			return 1;
		}
		return 0;
	}

	/**
	 * start chooses which end of this file receives the other file, and end the order its cells
	 * are read in; with this [A,B] and other [C,D]: head/head gives [D,C,A,B], tail/head gives
	 * [A,B,C,D], head/tail gives [C,D,A,B], tail/tail gives [A,B,D,C]. Moved cells take this
	 * file's id.
	 */
	public void fuse(XFile file, String start , String end) {
		List<XBasin> cellToAdd = file.cellList;
		List<XEdge> edgeToAdd = file.edgeList;
		
		if(end.equals("head")){ // si le point d'intersection est au head
			for(XBasin cell: cellToAdd){
				cell.file = id;
				if(start.equals("head"))
					cellList.addFirst(cell);
				else
					cellList.addLast(cell);
			}
		}
		else{
			for(int i = cellToAdd.size()-1 ; i >= 0 ; i--){
				cellToAdd.get(i).file = id;
				if(start.equals("head"))
					cellList.addFirst(cellToAdd.get(i));
				else
					cellList.addLast(cellToAdd.get(i));
			}
		}
		
		
		// A file of length 0 or 1 contributes cells only, no edges.
		if(file.isSingle() == false){
			if(end.equals("head")){ // si le point d'intersection est au head
				for(XEdge edge: edgeToAdd){
					if(start.equals("head")){
						edgeList.addFirst(edge);
					}
					else
						edgeList.addLast(edge);
				}
			}
			else{
						
				for(int i = edgeToAdd.size()-1 ; i >= 0 ; i--){
					if(start.equals("head")){
						edgeList.addFirst(edgeToAdd.get(i));
					}
					else
						edgeList.addLast(edgeToAdd.get(i));
				}
			}
		}
		this.length = cellList.size();
	}

	/**
	 * Compute average of the adjacency distance of the edges of the file
	 * @return
	 */
	public double getAverageGap() {
		int sum = 0;
		for(XEdge edge: this.edgeList){
			sum += edge.getDistanceAdjacence();
		}
		// The int sum is divided as a double, e.g. gaps 3 and 4 give 3.5; with no edges it is
		// 0.0/0, which is NaN.
		return (double) sum/ this.edgeList.size();
	}
	
	/**
	 * Two files match on id alone, whatever cells they hold.
	 */
	public boolean equals(XFile thread){
		if(this.id == thread.id){
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * Appends without touching length, so callers set length themselves, as the constructor above
	 * does.
	 */
	public void castLinkedListToList(List<XBasin> list) {
		for(XBasin fBasin : list){
			this.cellList.add(fBasin);
		}
	}

	/**
	 * Removes every cell before the first cell sharing the basin's id and keeps that cell; e.g.
	 * [A,B,C,D] with C returns [A,B] and leaves [C,D]. If no cell matches, nothing is removed.
	 */
	public List<XBasin> removeAllFromLeft(XBasin basin) {
		int nb = 0;
		List<XBasin> listB = new ArrayList<XBasin>();
		for(int i = 0 ; i < cellList.size() ; i++){
			if(cellList.get(i).getId() == basin.getId()){
				nb = i;
				// Pushing i past the end stops the search at the first match.
				i =  cellList.size()+1;
			}
		}
		for(int i =  nb ; i > 0 ; i--){
			listB.add(cellList.getFirst());
			cellList.getFirst().file = -1;
			cellList.getFirst().hit = 180;
			// Takes the head nb times: the cells before the basin.
			cellList.remove(0);
		}
		length = cellList.size();
		return listB;
		
	}

	/**
	 * Counts from the tail up to and including the matching cell, then removes that many; e.g.
	 * [A,B,C,D] with B returns [D,C,B] and leaves [A]. If no cell matches, all cells are removed.
	 */
	public List<XBasin> removeAllFromRight(XBasin basin) {
		int nb = 0;
		List<XBasin> listB = new ArrayList<XBasin>();
		for(int i = cellList.size()-1 ; i >= 0 ; i--){
			nb++;
			if(cellList.get(i).getId() == basin.getId()){
				i =  -10;
			}
		}
		for(int i = nb ; i > 0 ; i--){
			cellList.getLast().file = -1;
			cellList.getLast().hit = 180;
			cellList.getLast().seed = false;
			listB.add(cellList.getLast());
			cellList.remove(cellList.getLast());
		}
		length = cellList.size();
		return listB;
	}
	
	/**
	 * Cuts on the side of the basin away from the first seed cell: with [A,B,S,D] and seed S, B
	 * removes A, while D removes D only. Without a seed iSeed stays 0, so the right-hand cut is
	 * always taken.
	 */
	public List<XBasin> removeFrom(XBasin basin){
		int iSeed = 0;
		boolean bSeed = false;
		int iBasin = 0;
		boolean bBasin = false;
		List<XBasin> listB = new ArrayList<XBasin>();
		for(int i = 0 ; i < cellList.size(); i++){
			if(bSeed == false && cellList.get(i).seed == true){
				iSeed = i;
				bSeed = true;
			}
			if(bBasin == false && cellList.get(i).getId() == basin.getId()){
				iBasin = i;
				bBasin = true;
			}
			if(bBasin == true && bSeed == true)
				i = cellList.size()+1;
		}
		if(iBasin < iSeed){
			listB = removeAllFromLeft(basin);
		}
		else{
			listB = removeAllFromRight(basin);
		}
		return listB;
	}

	/**
	 * Halves each cell's hit, e.g. 180 becomes 90.
	 */
	public void hitFile() {
		for(XBasin basin : cellList){
			basin.hit -= basin.hit * 0.5;
		}
	}

	/**
	 * Appends the cells in order and claims them for this file by setting their file to this id.
	 */
	public void addListcell(List<XBasin> listBasinFile) {
		for(int i = 0 ; i < listBasinFile.size() ; i++){
			listBasinFile.get(i).file = id;
			cellList.addLast(listBasinFile.get(i));
		}
		length = cellList.size();
	}

	public void renameAll() {
		for(XBasin fBasin : cellList){
			fBasin.file = id;
		}
	}

	/**
	 * Resets the cells' fields but leaves them in cellList and leaves length unchanged.
	 */
	public void removeAll() {
		for(XBasin fBasin : cellList){
			fBasin.file = -1;
			fBasin.hit = 360;
			fBasin.seed = false;
		}
		
	}
}
