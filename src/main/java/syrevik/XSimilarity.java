/*
 * Counts how strongly one file touches a reference file in a basin graph and turns that into a
 * ratio. The constructor counts, for every cell of the reference file, its graph neighbors whose
 * file field equals file1's id; setHitFile then divides that count by a reference value.
 */
package syrevik;

import edu.uci.ics.jung.graph.Graph;

public class XSimilarity {
	private Graph<XBasin, XEdge> graph;
	private XFile fileRef;
	private XFile file1;
	private double basinAdjaFile1;
	private double hitFile;

	public XSimilarity(Graph<XBasin, XEdge> graph, XFile fileRef, XFile file1){
		this.graph = graph;
		this.fileRef = fileRef;
		this.file1 = file1;
		this.basinAdjaFile1 = 0;
		// The count is complete before the constructor returns, while hitFile stays 1.0 until
		// setHitFile runs.
		findAdjacence();
		hitFile = 1.0;
	}

	public XFile getFile1() {
		return file1;
	}

	public double getHitFile() {
		return hitFile;
	}

	/**
	 * E.g. 6 adjacent neighbors and hitRef 3 give 2.0; hitRef 0 gives infinity or NaN under double
	 * division.
	 */
	public void setHitFile(double hitRef) {
		this.hitFile = basinAdjaFile1/hitRef;
	}

	public void setFile1(XFile file1) {
		this.file1 = file1;
	}

	public double getBasinAdjaFile1() {
		return basinAdjaFile1;
	}

	public void setBasinAdjaFile1(int basinAdjaFile1) {
		this.basinAdjaFile1 = basinAdjaFile1;
	}
	
	/**
	 * Counts neighbor pairs, so a basin of file1 next to two reference cells adds 2.
	 */
	private void findAdjacence(){
		for(XBasin basin : this.fileRef.getCellList()){
			for(XBasin neighbors: this.graph.getNeighbors(basin)){
				if(neighbors.file == this.file1.getId())
					this.basinAdjaFile1 += 1;
			}
		}
	}

}
