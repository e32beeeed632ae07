package dordaza;

import ij.gui.Line;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The class <tt>FFile</tt> implements a single edge like a thread relation
 * between the head and the queue.
 * 
 *
 */
public class FFile implements Comparable<FFile> {
	/**
	 * value used to identify the file
	 */
	private int id;
	/**
	 * Length of the file
	 */
	private int length;
	/**
	 * list of cells in the file
	 */
	private LinkedList<FBasin> cellList;
	/**
	 * List of the edges in the file
	 */
	private LinkedList<FEdge> edgeList;

	private int cell_ratio;

	private int length_ratio;

	private FEnumTypeFile.TypeFile type;

	/**
	 * The regression lines are public and stay null until assigned.
	 */
	public Line regressionLine = null;
	public Line regressionLine_head = null;
	public Line regressionLine_queue = null;

	public double C_head, C_queue;

	/**
	 * Create a file.
	 * 
	 * @param id
	 *            Id of the file to identify
	 */
	public FFile(int id) {
		this.id = id;
		this.length = 0;
		type = FEnumTypeFile.TypeFile.UNDEFINED;
		cellList = new LinkedList<FBasin>();
		edgeList = new LinkedList<FEdge>();
	}
	
	public FFile(FFileReconstructed fFileReconstructed) {
		this.id = fFileReconstructed.getId();
		// The length comes from the reconstructed list, but the edge list starts empty, so the
		// edge count does not follow the cell count.
		this.length = fFileReconstructed.getListReconstructed().size();
		type = fFileReconstructed.getType();
		cellList = new LinkedList<FBasin>();
		this.castLinkedListToList(fFileReconstructed.getListReconstructed());
		edgeList = new LinkedList<FEdge>();
	}


	public void setType(FEnumTypeFile.TypeFile type) {
		this.type = type;
	}

	public FEnumTypeFile.TypeFile getType() {
		return this.type;
	}

	/**
	 * Get the file id.
	 * 
	 * @return file id
	 */
	public int getId() {
		return id;
	}

	/**
	 * Set the id of the file
	 * 
	 * @param id
	 *            Value of the Id
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * get the length of the pile
	 * 
	 * @return the length
	 */
	public int getLength() {
		return length;
	}

	/**
	 * Set the length of the pile
	 * 
	 * @param length
	 *            the length to set
	 */
	public void setLength(int length) {
		this.length = length;
	}

	/**
	 * @return the pile
	 */
	public LinkedList<FBasin> getCellList() {
		return cellList;
	}

	/**
	 * @param cellList
	 *            the pile to set
	 */
	public void setCellList(LinkedList<FBasin> cellList) {
		this.cellList = cellList;
	}

	/**
	 * add a cell at the end of the pile and encrease the pile if not already
	 * into it
	 * 
	 * @param cell
	 *            the cell to add
	 */
	public void addQueueCell(FBasin cell) {
		// A duplicate, as found by contains, is ignored; length counts cells only.
		if (!cellList.contains(cell)) {
			this.cellList.addLast(cell);
			this.length++;
		}

	}

	/**
	 * add a cell at the head of the pile and encrease the pile if not already
	 * into it
	 * 
	 * @param cell
	 *            the cell to add
	 */
	public void addHeadCell(FBasin cell) {
		if (!cellList.contains(cell)) {
			this.cellList.addFirst(cell);
			this.length++;
		}

	}

	/**
	 * add a edge at the end of the pile
	 * 
	 * @param edge
	 *            the edge to add
	 */
	public void addQueueEdge(FEdge edge) {
		this.edgeList.addLast(edge);

	}

	/**
	 * add a edge at the head of the pile
	 * 
	 * @param edge
	 *            the edge to add
	 */
	public void addHeadEdge(FEdge edge) {
		this.edgeList.addFirst(edge);

	}

	/**
	 * add a cell and an edge at the end of the pile and encrease the pile if
	 * not already into it
	 * 
	 * @param cell
	 *            the cell to add
	 * @param edge
	 *            the edge to add
	 */
	public void threadQueue(FBasin cell, FEdge edge) {
		// The edge is added only together with a new cell, so a repeated cell adds neither.
		if (!cellList.contains(cell)) {
			this.addQueueCell(cell);
			this.addQueueEdge(edge);
		}

	}

	/**
	 * add a cell and an edge at the head of the pile and encrease the pile if
	 * not already into it
	 * 
	 * @param cell
	 *            the cell to add
	 * @param edge
	 *            the edge to add
	 */
	public void threadHead(FBasin cell, FEdge edge) {
		if (!cellList.contains(cell)) {
			this.addHeadCell(cell);
			this.addHeadEdge(edge);
		}

	}

	/**
	 * get the first edge of the edge list
	 * 
	 * @return the first edge
	 */
	public FEdge getFirstEdge() {
		// This throws IndexOutOfBoundsException when there are no edges.
		return this.edgeList.get(0);
	}

	/**
	 * Get the regression line
	 * 
	 * @return the regression line
	 */
	public Line getRegressionLine() {
		return regressionLine;
	}

	/**
	 * Set the regression line
	 * 
	 * @param regressionLine
	 *            the regression to set
	 */
	public void setRegressionLine(Line regressionLine) {
		this.regressionLine = regressionLine;
	}

	/**
	 * return the size of the file ie the length
	 * 
	 * @return the length
	 */
	public int size() {
		return this.length;
	}

	/**
	 * get the the first cell (head)
	 * 
	 * @return the first cell
	 */
	public FBasin getCellHead() {
		return cellList.getFirst();
	}

	/**
	 * get the last cell (queue)
	 * 
	 * @return the last cell
	 */
	public FBasin getCellQueue() {
		return cellList.getLast();
	}

	/**
	 * get the first edge (ie the one that identify the single pile)
	 * 
	 * @return the first edge
	 */
	public FEdge getEdgeHead() {
		return this.edgeList.getFirst();
	}

	/**
	 * get the last edge
	 * 
	 * @return the last edge
	 */
	public FEdge getEdgeQueue() {
		return this.edgeList.getLast();
	}

	/**
	 * @return the edgeList
	 */
	public LinkedList<FEdge> getEdgeList() {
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

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer ret = new StringBuffer();
		ret.append("File " + this.id + " - ");
		for (int i = 0; i < cellList.size(); i++) {

			ret.append("[" + cellList.get(i).toString());
			ret.append("] -> ");
		}
		ret.append("\t // ");

		for (int i = 0; i < edgeList.size(); i++) {

			ret.append("[" + edgeList.get(i).toString());
			ret.append("] -> ");
		}
		return ret.toString();
	}

	/**
	 * A file of length 0 or 1 counts as single.
	 */
	public boolean isSingle() {
		if (length > 1)
			return false;
		else
			return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(FFile thread) {

		// Files are ordered by size only, so two files of equal length compare as 0 even with
		// different ids.
		if (this.size() < thread.size())
			return -1;
		else if (this.size() > thread.size())
			return 1;

		return 0;
	}

	/**
	 * fuse a list in file whith this file
	 * 
	 * @param file
	 *            the file which will be added
	 * @param start
	 *            indicate if it must be add to the head ("head") or to the end
	 * @param end
	 *            indicate if the cells of file are taken in order ("head") or
	 *            in reverse order
	 */
	public void fuse(FFile file, String start, String end) {
		List<FBasin> cellToAdd;
		List<FEdge> edgeToAdd;
		cellToAdd = file.cellList;
		edgeToAdd = file.edgeList;

		// Taken in order and pushed one by one to the head, the added cells end up reversed: a,b,c
		// become c,b,a before the old head.
		if (end.equals("head")) {
			for (FBasin cell : cellToAdd) {
				// Every moved cell is relabelled with this file's id.
				cell.file = this.id;
				if (start.equals("head"))
					cellList.addFirst(cell);
				else
					cellList.addLast(cell);
			}
		} else {
			for (int i = cellToAdd.size() - 1; i >= 0; i--) {
				cellToAdd.get(i).file = this.id;
				if (start.equals("head"))
					cellList.addFirst(cellToAdd.get(i));
				else
					cellList.addLast(cellToAdd.get(i));

			}
		}

		// Edges are copied only when the added file holds more than one cell, going by its length
		// field.
		if (!file.isSingle()) {

			if (end.equals("head")) {
				for (FEdge edge : edgeToAdd) {
					if (start.equals("head"))
						edgeList.addFirst(edge);
					else
						edgeList.addLast(edge);
				}
			} else {
				for (int i = edgeToAdd.size() - 1; i >= 0; i--) {
					if (start.equals("head"))
						edgeList.addFirst(edgeToAdd.get(i));
					else
						edgeList.addLast(edgeToAdd.get(i));

				}
			}
		}
		// The length is recomputed from the list, because cells are added here without the
		// contains check.
		this.length = cellList.size();
	}

	/**
	 * return the average size of the adjacence lines of the edges in the file
	 * 
	 * @return the average size of gap
	 */
	public double getAverageGap() {
		int sum = 0;
		for (FEdge edge : edgeList)
			sum += edge.getDistanceAdjacence();

		// An empty edge list gives NaN, since the division is done as double 0/0.
		return (double) sum / edgeList.size();
	}

	/**
	 * indicate if thread is the same
	 * 
	 * @param thread
	 *            to compare
	 * @return true if the thread is equals else return false
	 */
	public boolean equals(FFile thread) {
		// Equality is by id only. This overloads rather than overrides Object.equals, so
		// collections still use identity.
		if (this.id == thread.id)
			return true;
		return false;
	}

	/**
	 * used to convert a LinkedListBasin in list of basins
	 * 
	 * @param list
	 *            the list which is convert
	 * 
	 */
	public void castLinkedListToList(List<FBasin> list) {
		for (FBasin fBasin : list) {
			cellList.add(fBasin);
		}

	}

	/**
	 * Remove every cell in the left of a basin and put it in a list.
	 * 
	 * @param basin
	 *            basin at the position of the seed
	 * @return a list of cell in the left of a basin, a cut seed
	 */
	public List<FBasin> removeAllFromLeft(FBasin basin) {
		// nb : number of cell to take from the left.
		int nb = 0;
		// initialization of the list to send back
		List<FBasin> listB = new ArrayList<FBasin>();
		// iteration on the full list to find the basin
		for (int i = 0; i < cellList.size(); i++) {
			// check if the basin is found
			if (cellList.get(i).getId() == basin.getId()) {
				// number of cell to extract is given
				nb = i;
				// iterate until end of the list to stop the loop
				i = cellList.size() + 1;
			}
		}
		// extract the cells to the left to put them into a list
		// iteration done on the full number of basin found
		for (int i = nb; i > 0; i--) {
			// add the cell to the private list
			listB.add(cellList.getFirst());
			// the head is the cell taken: for a,b,c,d with the basin at index 2, a and b
			cellList.getFirst().file = -1;
			cellList.getFirst().hit = 180;
			// remove the first cell from the list
			cellList.remove(0);

		}
		length = cellList.size();
		// send the list
		return listB;

	}

	/**
	 * Remove every cell in the right of a basin and put it in a list.
	 * 
	 * @param basin
	 *            basin at the position of the seed
	 * @return a list of cell in the right of a basin, a cut seed
	 */
	public List<FBasin> removeAllFromRight(FBasin basin) {
		// nb : number of cell to take from the right.
		int nb = 0;
		// initialization of the list to send back
		List<FBasin> listB = new ArrayList<FBasin>();
		// iteration on the full list to find the basin
		for (int i = cellList.size() - 1; i >= 0; i--) {
			// number of cell to extract is incremented
			nb++;
			// check if the basin is found
			if (cellList.get(i).getId() == basin.getId()) {
				// stop the loop
				i = -10;
			}
		}
		// extract the cell to the right to put it into a list
		// iteration done on the full number of basin found
		for (int i = nb; i > 0; i--) {
			// add the last cell to the private list
			cellList.getLast().file = -1;
			// The found basin itself is removed too. If it is absent, nb equals the size and every
			// cell is removed. The returned list runs from the tail backwards.
			cellList.getLast().hit = 180;
			cellList.getLast().seed = false;
			listB.add(cellList.getLast());
			// remove the cell from the list
			cellList.remove(cellList.getLast());

		}
		length = cellList.size();
		// send the list
		return listB;

	}

	/**
	 * Remove the basin and all the other basin on his side
	 * 
	 * @param basin
	 *            basin at the position of the seed
	 * @return a list of cell in the others side of a basin, a cut seed
	 */
	public List<FBasin> removeFrom(FBasin basin) {
		// indice of the seed in the list
		int iSeed = 0;
		// boolean of the seed
		boolean bSeed = false;
		// indice of the basin in the list
		int iBasin = 0;
		// boolean of the basin
		boolean bBasin = false;
		// initialization of the list to send back
		List<FBasin> listB = new ArrayList<FBasin>();

		// Find the seed and the basin
		// iterate the full list
		for (int i = 0; i < cellList.size(); i++) {
			// find the seed and store the indice
			if (!bSeed) {
				if (cellList.get(i).seed) {
					iSeed = i;
					bSeed = true;
				}
			}
			// find the basin and store the indice
			if (!bBasin) {
				if (cellList.get(i).getId() == basin.getId()) {
					iBasin = i;
					bBasin = true;
				}
			}
			// check if the seed and the basin are found to stop the iteration
			if (bBasin && bSeed) {
				// A basin before the seed cuts to the left. Otherwise, including when the basin is
				// the seed or is missing, it cuts to the right.
				i = cellList.size() + 1;
			}

		}
		// check the indice of the basin to know which basin must be return
		if (iBasin < iSeed) {
			// return the list of the left
			listB = removeAllFromLeft(basin);

		} else {
			// return the list of the right
			listB = removeAllFromRight(basin);

		}
		return listB;

	}

	/**
	 * reduce the hit of the file
	 */
	public void hitFile() {
		for (FBasin basin : cellList) {
			// Each hit is halved, for example 180 becomes 90.
			basin.hit -= basin.hit * 0.50;
		}

	}

	/**
	 * Add all cells into a files and set the new file's number to the basin
	 * 
	 * @param listBasinFile
	 *            the list of basin issu of a split
	 * 
	 */
	public void addListcell(List<FBasin> listBasinFile) {
		for (int i = 0; i < listBasinFile.size(); i++) {
			// Cells are appended without a duplicate check.
			listBasinFile.get(i).file = this.id;
			this.cellList.addLast(listBasinFile.get(i));
		}
		length = cellList.size();

	}

	/**
	 * Set the number of the file of every cell to the current file number.
	 */
	public void renameAll() {
		for (FBasin fBasin : cellList) {
			// set file number
			fBasin.file = this.id;
		}

	}

	/**
	 * Set the number of the file of every cell to -1 and the hit to 360.
	 */
	public void removeAll() {
		// The cells stay in cellList; only their labels are reset.
		for (FBasin fBasin : cellList) {
			// set file number
			fBasin.file = -1;
			// set hit
			fBasin.hit = 360;
			// set seed
			fBasin.seed = false;
		}

	}

}
