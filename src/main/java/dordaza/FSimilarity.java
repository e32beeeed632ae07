/*
 * Measures how much one file touches a reference file in the basin adjacency graph. The
 * constructor counts, for each basin of the reference file, its graph neighbours whose file field
 * equals file1's id.
 */
package dordaza;

import edu.uci.ics.jung.graph.Graph;

import java.util.Collection;

public class FSimilarity {

	private FFile fileRef;
	private FFile file1;
	private double basinAdjaFile1;
	private double hitFile;
	private Graph<FBasin, FEdge> graph;

	public FSimilarity(Graph<FBasin, FEdge> graphAdja, FFile fileReference, FFile fileA) {
		graph = graphAdja;
		fileRef = fileReference;
		file1 = fileA;
		basinAdjaFile1 = 0;
		findAdjacence();
		hitFile = 1;

	}

	public FFile getFile1() {
		return file1;
	}

	public double getHitFile() {
		return hitFile;
	}

	/**
	 * hitFile stays 1 until this is called; a count of 6 with hitRef 3 gives 2.0.
	 */
	public void setHitFile(double hitRef) {
		hitFile = basinAdjaFile1 / hitRef;
	}

	public void setFile1(FFile file1) {
		this.file1 = file1;
	}

	public double getBasinAdjaFile1() {
		return basinAdjaFile1;
	}

	public void setBasinAdjaFile1(int basinAdjaFile1) {
		this.basinAdjaFile1 = basinAdjaFile1;
	}

	// count the neighbours of the reference file's basins that belong to file1
	private void findAdjacence() {
		for (FBasin basin : fileRef.getCellList()) {
			Collection<FBasin> basinNeighbor = this.graph.getNeighbors(basin);
			// A neighbour shared by two reference basins is counted once for each of them.
			for (FBasin neighbors : basinNeighbor)
				if (neighbors.file == this.file1.getId())
					basinAdjaFile1++;
		}
	}

}
