/*
 * Labels basins and exports per-basin features for checking a labelling against stored results.
 * The two-argument constructor classifies: it sets thresholds on perimeter and circularity with
 * XUtils.kmeans, gives each vertex basin a FIBRE, RAYON or VAISSEAU type, then spreads RAYON to
 * every cell of any file that holds one. The three-argument constructor instead fills one Double
 * array per feature, indexed by position in the vertex collection and optionally normalized.
 * write() dumps those arrays as comma-separated rows plus a distance table, and read() parses such
 * a file back to score the last column against each basin's status. write and read use listofnode,
 * which only the three-argument constructor assigns.
 */
package syrevik;

import syrevik.XEnumTypeFile.CellType;
import ij.process.ByteProcessor;
import ij.process.ImageProcessor;

import java.awt.Point;
import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class XClassification {
	/**
	 * Graph supplying the vertices, incident edges, file list, structure lookup and the
	 * dist/angle_min table.
	 */
	private XGraph g;
	private String img;
	/**
	 * Array slot i belongs to the i-th basin this collection yields; write pairs rows with basins
	 * by iterating it again, so the mapping depends on the same order both times.
	 */
	Collection<XBasin> listofnode;

	// classification
	public Double[] areaArray;
	public Double[] neighborArray;
	public Double[] minArray;
	public Double[] maxArray;
	public Double[] avgArray;
	public Double[] varArray;

	/**
	 * Lumen and wall features are copied straight from the basin's own getters, one value per
	 * basin.
	 */
	public Double[] lumen_aeraArray;
	public Double[] lumen_minArray;
	public Double[] lumen_maxArray;
	public Double[] lumen_avgArray;
	public Double[] lumen_varArray;

	public Double[] wall_aeraArray;
	public Double[] wall_minArray;
	public Double[] wall_maxArray;
	public Double[] wall_avgArray;
	public Double[] wall_varArray;

	/**
	 * dist, s and a arrays hold per-basin averages over incident edges (s from edge mask (1,2), a
	 * from mask (1,1)); c arrays hold statistics of one mask built by fusing all incident edges.
	 */
	public Double[] distArray;
	public Double[] minsArray;
	public Double[] maxsArray;
	public Double[] avgsArray;
	public Double[] varsArray;
	public Double[] minaArray;
	public Double[] maxaArray;
	public Double[] avgaArray;
	public Double[] varaArray;
	public Double[] mincArray;
	public Double[] maxcArray;
	public Double[] avgcArray;
	public Double[] varcArray;

	/**
	 * Feature-export path: the arrays are ready for write() as soon as construction returns.
	 */
	public XClassification(XGraph graph, String img, boolean normalize) {
		g = graph;
		this.img = img;
		listofnode = g.getGraph().getVertices();
		extractData(normalize);
	}

	/**
	 * Classification path: classifyBasin must run first because classifyFile reads the types it
	 * assigns.
	 */
	public XClassification(XGraph graph, String img) {
		g = graph;
		this.img = img;
		List<XBasin> listNode = new ArrayList<XBasin>(g.getGraph().getVertices());
		classifyBasin(listNode);
		classifyFile(g.getFileList());
	}

	/**
	 * A file with at least one RAYON basin has all its cells set to RAYON; other files keep the
	 * per-basin labels.
	 */
	private void classifyFile(List<XFile> fileList) {
		boolean typeRayon = false;
		for (XFile file : fileList) {
			// Reset per file so one file's RAYON cell does not relabel the next file.
			typeRayon = false;
			for (XBasin basin : file.getCellList()) {
				if (basin.getType() == CellType.RAYON) {
					typeRayon = true;
					break;
				}
			}
			if (typeRayon) {
				for (XBasin basin : file.getCellList()) {
					basin.setType(CellType.RAYON);
				}

			}
		}
	}

	/**
	 * Both features are truncated to int before clustering; circularity is scaled by 100 and made
	 * non-negative, so 0.734 becomes 73.
	 */
	private void classifyBasin(List<XBasin> listNode) {
		List<Integer> valuesPerim = new ArrayList<Integer>();
		List<Integer> valuesCirc = new ArrayList<Integer>();
		for (XBasin fBasin : listNode) {
			valuesPerim.add((int) fBasin.getPerimeter());
			valuesCirc.add((int) Math.abs(fBasin.getCircularity() * 100));
		}

		double lvlPerim = XUtils.kmeans(valuesPerim);
		double lvlCirc = XUtils.kmeans(valuesCirc);

		for (XBasin basin : listNode) {
			// Perimeter wins first: any basin at or under the perimeter threshold is FIBRE
			// whatever its circularity. Example with lvlPerim 40 and lvlCirc 60: perimeter 40.0
			// gives FIBRE; perimeter 55 with circularity 0.3 gives 30 < 60, so RAYON; circularity
			// 0.8 gives VAISSEAU.
			if (basin.getPerimeter() <= lvlPerim) {
				basin.setType(CellType.FIBRE);
			} else {
				// The circularity here is scaled but not passed through Math.abs, unlike the
				// values the threshold came from.
				if (basin.getCircularity() * 100 < lvlCirc) {
					basin.setType(CellType.RAYON);
				} else {
					basin.setType(CellType.VAISSEAU);
				}
			}
		}

	}

	/**
	 * Allocates every feature array at the basin count, fills slot current per basin in iteration
	 * order, then optionally replaces each array with its normalized version.
	 */
	private void extractData(boolean normalize) {
		int numbasin = listofnode.size();
		areaArray = new Double[numbasin];
		neighborArray = new Double[numbasin];
		minArray = new Double[numbasin];
		maxArray = new Double[numbasin];
		avgArray = new Double[numbasin];
		varArray = new Double[numbasin];
		lumen_aeraArray = new Double[numbasin];
		lumen_minArray = new Double[numbasin];
		lumen_maxArray = new Double[numbasin];
		lumen_avgArray = new Double[numbasin];
		lumen_varArray = new Double[numbasin];
		wall_aeraArray = new Double[numbasin];
		wall_minArray = new Double[numbasin];
		wall_maxArray = new Double[numbasin];
		wall_avgArray = new Double[numbasin];
		wall_varArray = new Double[numbasin];
		distArray = new Double[numbasin];
		minsArray = new Double[numbasin];
		maxsArray = new Double[numbasin];
		avgsArray = new Double[numbasin];
		varsArray = new Double[numbasin];
		minaArray = new Double[numbasin];
		maxaArray = new Double[numbasin];
		avgaArray = new Double[numbasin];
		varaArray = new Double[numbasin];
		mincArray = new Double[numbasin];
		maxcArray = new Double[numbasin];
		avgcArray = new Double[numbasin];
		varcArray = new Double[numbasin];

		int current = 0;
		for (XBasin basin : listofnode) {
			areaArray[current] = (double) basin.getAera();
			neighborArray[current] = (double) basin.getNeighborsCount();
			minArray[current] = (double) basin.getMask(1).getMinI();
			maxArray[current] = (double) basin.getMask(1).getMaxI();
			avgArray[current] = basin.getMask(1).getMoyenne();
			varArray[current] = basin.getMask(1).getVariance();

			lumen_aeraArray[current] = (double) basin.getLumen_area();
			lumen_minArray[current] = (double) basin.getLumen_min();
			lumen_maxArray[current] = (double) basin.getLumen_max();
			lumen_avgArray[current] = basin.getLumen_avg();
			lumen_varArray[current] = basin.getLumen_var();

			wall_aeraArray[current] = (double) basin.getWall_area();
			wall_minArray[current] = (double) basin.getWall_min();
			wall_maxArray[current] = (double) basin.getWall_max();
			wall_avgArray[current] = basin.getWall_avg();
			wall_varArray[current] = basin.getWall_var();

			// Edges touching this basin; their statistics are summed below and divided by the edge
			// count.
			Collection<XEdge> listedge = g.getGraph().getIncidentEdges(basin);
			double minS = 0;
			double maxS = 0;
			double avgS = 0;
			double varS = 0;

			double distA = 0;
			double minA = 0;
			double maxA = 0;
			double avgA = 0;
			double varA = 0;

			// Starts empty and absorbs each incident edge, so its mask afterwards describes all of
			// the basin's borders together.
			XEdge temp = new XEdge();
			for (XEdge edge : listedge) {
				distA += edge.getDistanceAdjacence();
				minS += edge.getmask(1, 2).getMinI();
				maxS += edge.getmask(1, 2).getMaxI();
				avgS += edge.getmask(1, 2).getMoyenne();
				varS += edge.getmask(1, 2).getVariance();

				minA += (double) edge.getmask(1, 1).getMinI();
				maxA += (double) edge.getmask(1, 1).getMaxI();
				avgA += edge.getmask(1, 1).getMoyenne();
				varA += edge.getmask(1, 1).getVariance();

				temp.fuse(edge);
			}

			// The sums are double, so a basin with no incident edges divides 0.0 by 0 and gets NaN
			// rather than an exception; the catch does not fire in that case.
			try {
				int nume = listedge.size();
				distA = distA / nume;
				minS = minS / nume;
				maxS = maxS / nume;
				avgS = avgS / nume;
				varS = varS / nume;
				
				minA = minA / nume;
				maxA = maxA / nume;
				avgA = avgA / nume;
				varA = varA / nume;
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}

			// Read from the fused edge, so these are statistics of the whole border, not averages
			// of per-edge values.
			double minC = temp.getmask(1, 2).getMinI();
			double maxC = temp.getmask(1, 2).getMaxI();
			double avgC = temp.getmask(1, 2).getMoyenne();
			double varC = temp.getmask(1, 2).getVariance();

			distArray[current] = distA;
			minsArray[current] = minS;
			maxsArray[current] = maxS;
			avgsArray[current] = avgS;
			varsArray[current] = varS;

			minaArray[current] = minA;
			maxaArray[current] = maxA;
			avgaArray[current] = avgA;
			varaArray[current] = varA;

			mincArray[current] = minC;
			maxcArray[current] = maxC;
			avgcArray[current] = avgC;
			varcArray[current] = varC;

			current++;

		}

		// Each array is reassigned to the value XUtils.normalizeArray returns, one feature at a
		// time.
		if (normalize) {
			areaArray = XUtils.normalizeArray(areaArray);
			neighborArray = XUtils.normalizeArray(neighborArray);
			minArray = XUtils.normalizeArray(minArray);
			maxArray = XUtils.normalizeArray(maxArray);
			avgArray = XUtils.normalizeArray(avgArray);
			varArray = XUtils.normalizeArray(varArray);

			lumen_aeraArray = XUtils.normalizeArray(lumen_aeraArray);
			lumen_minArray = XUtils.normalizeArray(lumen_minArray);
			lumen_maxArray = XUtils.normalizeArray(lumen_maxArray);
			lumen_avgArray = XUtils.normalizeArray(lumen_avgArray);
			lumen_varArray = XUtils.normalizeArray(lumen_varArray);

			wall_aeraArray = XUtils.normalizeArray(wall_aeraArray);
			wall_minArray = XUtils.normalizeArray(wall_minArray);
			wall_maxArray = XUtils.normalizeArray(wall_maxArray);
			wall_avgArray = XUtils.normalizeArray(wall_avgArray);
			wall_varArray = XUtils.normalizeArray(wall_varArray);

			distArray = XUtils.normalizeArray(distArray);
			minsArray = XUtils.normalizeArray(minsArray);
			maxsArray = XUtils.normalizeArray(maxsArray);
			avgsArray = XUtils.normalizeArray(avgsArray);
			varsArray = XUtils.normalizeArray(varsArray);

			minaArray = XUtils.normalizeArray(minaArray);
			maxaArray = XUtils.normalizeArray(maxaArray);
			avgaArray = XUtils.normalizeArray(avgaArray);
			varaArray = XUtils.normalizeArray(varaArray);

			mincArray = XUtils.normalizeArray(mincArray);
			maxcArray = XUtils.normalizeArray(maxcArray);
			avgcArray = XUtils.normalizeArray(avgcArray);
			varcArray = XUtils.normalizeArray(varcArray);
		}
	}

	public void write() {
		BufferedWriter out = null;
		try {
			FileWriter fstream = new FileWriter("C:\\Documents and Settings\\user\\workspace\\Ficeler_\\output\\" + img + "out.txt");
			out = new BufferedWriter(fstream);
			// Header order matches the write order below: dista follows var, then lumen, wall, s,
			// a and c groups, then the y/n state.
			out.write("id,total_area,neighbors,min,max,avg,var,dista,lumen_area,lumen_min,lumen_max,lumen_avg,lumen_var,wall_aera,wall_min,wall_max,wall_avg,_wall_var,mins,maxs,avgs,vars,mina,maxa,avga,vara,minC,maxC,avgC,varC,state\n");

			int i = 0;
			for (XBasin basin : listofnode) {
				out.write(basin.getId() + "," + areaArray[i]);
				out.write("," + neighborArray[i]);
				out.write("," + minArray[i]);
				out.write("," + maxArray[i]);
				out.write("," + avgArray[i]);
				out.write("," + varArray[i]);
				out.write("," + distArray[i]);
				out.write("," + lumen_aeraArray[i]);
				out.write("," + lumen_minArray[i]);
				out.write("," + lumen_maxArray[i]);
				out.write("," + lumen_avgArray[i]);
				out.write("," + lumen_varArray[i]);

				out.write("," + wall_aeraArray[i]);
				out.write("," + wall_minArray[i]);
				out.write("," + wall_maxArray[i]);
				out.write("," + wall_avgArray[i]);
				out.write("," + wall_varArray[i]);

				out.write("," + minsArray[i]);
				out.write("," + maxsArray[i]);
				out.write("," + avgsArray[i]);
				out.write("," + varsArray[i]);

				out.write("," + minaArray[i]);
				out.write("," + maxaArray[i]);
				out.write("," + avgaArray[i]);
				out.write("," + varaArray[i]);

				out.write("," + mincArray[i]);
				out.write("," + maxcArray[i]);
				out.write("," + avgcArray[i]);
				out.write("," + varcArray[i]);

				// Status 1 is written as y; any other status, including 2, as n.
				if (basin.getStatus() == 1)
					out.write(",y");
				else
					out.write(",n");

				out.write("\n");
				i++;
			}

			// Blank separator line; read() stops at it, so the distance table that follows is
			// never parsed as a basin row.
			out.write("\n");

			for (int j = 0; j < g.dist.length; j++) {
				// Row label is the index shifted by angle_min, e.g. with angle_min 90 index 0 is
				// written as -90.
				out.write((j - g.angle_min) + "," + g.dist[j] + "\n");
			}

			out.close();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Scores the last column of a previously written file against current basin statuses and
	 * prints the success rate.
	 */
	public void read() {

		String fname = Xcefiler.getOutputResultsPath() + img + "out.txt";
		System.out.println("FClassification : read - " + fname);
		File file = new File(fname);

		FileInputStream fis = null;
		BufferedInputStream bis = null;
		DataInputStream dis = null;

		try {
			fis = new FileInputStream(file);

			// Here BufferedInputStream is added for fast reading.
			bis = new BufferedInputStream(fis);
			dis = new DataInputStream(bis);
			int correct = 0, mis = 0;
			int num = 0;
			// dis.available() returns 0 if the file does not have more lines.
			while (dis.available() != 0) {
				String line = dis.readLine();
				// The blank line ends the basin rows; the distance table follows it.
				if (line.length() == 0) break;
				// num 0 is the header row, which is skipped.
				if (num != 0) {
					String[] data = line.split(",");
					String superState = data[data.length - 1];
					int id = Integer.parseInt(data[0]);
					// The file stores basin ids, which are mapped to structure indexes before
					// looking up the basin.
					id = g.getStructure().getIndexOf(id);
					int decisionState = g.getStructure().getBasin(id).getStatus();
					// NA or m rows are excluded from both the correct count and the denominator.
					if (superState.equals("NA") || superState.equals("m")) {
						mis++;
						continue;
					}
					// y counts as correct only for status 1, n only for status 2.
					if (superState.equals("y") & decisionState == 1)
						correct++;
					if (superState.equals("n") & decisionState == 2)
						correct++;
				}
				num++;
			}

			// dispose all the resources after using them.
			fis.close();
			bis.close();
			dis.close();
			// Denominator is all basins minus excluded rows: 200 basins, 10 excluded and 171
			// correct gives 171 * 100.0 / 190 = 90.0%.
			int subtoral = listofnode.size() - mis;
			double percent = correct * 100.0 / subtoral;
			System.out.println();
			System.out.println("\t" + correct + " classified on total of " + subtoral + " = " + percent + "%");
			System.out.println();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unused")
	private ImageProcessor makeImage(XBasin basin) {
		int W = basin.getWidth();
		int H = basin.getHeight();
		int sx = basin.getEdgeX();
		int sy = basin.getEdgeY();
		ImageProcessor currentbasin = new ByteProcessor(W, H);
		currentbasin.invert();

		XMask mask = basin.getMask(1);

		for (int i = 0; i < basin.getPixelList().size(); i++) {
			Point p = basin.getPixelList().get(i);
			int x = p.x - sx;
			int y = p.y - sy;
			currentbasin.putPixel(x, y, mask.getValues().get(i));
		}
		return currentbasin;
	}
}
