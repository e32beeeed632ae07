/*
 * Derives per-basin features from a basin graph and either writes them as a comma-separated table
 * or labels basins as fibre, ray or vessel. One constructor fills the public feature arrays from
 * each basin and its incident edges, optionally normalizing each column. write() then prints one
 * row per basin in that same order, followed by the graph's distance table, to a file named from
 * the image id. read() reopens that file, compares a possibly hand-edited last column with each
 * basin's status and prints the match rate. The other constructor instead labels basin types by
 * perimeter and circularity thresholds, then spreads the ray label across each FFile.
 */
package dordaza;

import dordaza.FEnumTypeFile.CellType;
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

/**
 * Index i in every public array refers to the i-th basin of listofnode's iteration, so write()
 * depends on listofnode being iterated in the same order as during extraction.
 */
public class FClassification {
	
	/** reference to the graph */
	private FGraph g;
	
	/** Id of the image */
	private String img;
	
	/** data structure containing infos and stats for each node */
	Collection<FBasin> listofnode;
	
	/** area of each basin */
	public Double areaArray[];
	
	/** number of neighbors */
	public Double neighborArray[];

	/** min */
	public Double minArray[];

	/** max */
	public Double maxArray[];

	/** avg */
	public Double avgArray[];

	/** var */
	public Double varArray[];
	
	/** lumen area of each basin */
	public Double lumen_AreaArray[];
	
	/** min */
	public Double lumen_minArray[];

	/** max */
	public Double lumen_maxArray[];

	/** avg */
	public Double lumen_avgArray[];

	/** var */
	public Double lumen_varArray[];
	
	/** area of walls */
	public Double wall_AreaArray[];
	
	/** min */
	public Double wall_minArray[];

	/** max */
	public Double wall_maxArray[];

	/** avg */
	public Double wall_avgArray[];

	/** var */
	public Double wall_varArray[];
	
	/** distance */
	public Double distArray[];
	
	/** min */
	public Double minsArray[];

	/** max */
	public Double maxsArray[];

	/** avg */
	public Double avgsArray[];

	/** var */
	public Double varsArray[];

	/** min */
	public Double minaArray[];

	/** max */
	public Double maxaArray[];

	/** avg */
	public Double avgaArray[];

	/** var */
	public Double varaArray[];

	/** min */
	public Double mincArray[];

	/** max */
	public Double maxcArray[];

	/** avg */
	public Double avgcArray[];

	/** var */
	public Double varcArray[];
	
	/**
	 * Feature mode: keeps the graph's vertex collection and fills every feature array at once,
	 * passing normalize on to extractData.
	 */
	public FClassification(FGraph graph, String img, boolean normalize) {
		this.g = graph;
		this.img = img;
		this.listofnode = g.getGraph().getVertices();
		extractData(normalize);
	}
	
	/**
	 * Labelling mode: classifyBasin must run before classifyFile, since the second pass reads the
	 * types the first one sets. The vertices are copied into a list so the type pass works on one
	 * fixed order.
	 */
	public FClassification(FGraph graph, String img) {
		this.g = graph;
		this.img = img;
		
		List<FBasin> listNode = new ArrayList<FBasin>(g.getGraph().getVertices());
		 
		classifyBasin(listNode);
		classifyFile(g.getFileList());
	}
	
	/**
	 * If any basin in a file is typed RAYON, every basin in that file becomes RAYON, while files
	 * with no ray keep their labels. For example, a file holding fibre, fibre, ray ends up as
	 * three rays.
	 */
	private void classifyFile(List<FFile> fileList) {
		boolean typeRayon = false;
		
		for (FFile file : fileList) {			
			// The flag is reset for each file so that a ray found in one file does not relabel the
			// next file.
			typeRayon = false;
			for (FBasin basin : file.getCellList()) {
				if (basin.getType() == CellType.RAYON) {
					typeRayon = true;
					break;
				}
			}			
			if (typeRayon) {
				for (FBasin basin : file.getCellList()) {
					basin.setType(CellType.RAYON);
				}
			}
		}
	}

	/** splits basins into fibres, rays and vessels using k-means thresholds on perimeter and circularity */
	private void classifyBasin(List<FBasin> listNode) {
		
		List<Integer> valuesPerim = new ArrayList<Integer>();
		List<Integer> valuesCirc = new ArrayList<Integer>();
		
		// Perimeters are truncated to int and circularities become truncated absolute percentages,
		// so -0.734 becomes 73, because FUtils.kmeans takes integer lists.
		for (FBasin fBasin : listNode) {
			valuesPerim.add((int)fBasin.getPerimeter());
			valuesCirc.add((int)(Math.abs(fBasin.getCircularity()*100)));
		}
		
		// The two thresholds are computed independently, each over all basins.
		double lvlPerim = FUtils.kmeans(valuesPerim);
		
		double lvlCirc = FUtils.kmeans(valuesCirc);
		
		// Perimeter decides first, and a basin at or below the threshold is a fibre. Only larger
		// basins are split by circularity, which is compared untruncated, so 73.4 against a
		// threshold of 73.5 gives a ray and 73.6 gives a vessel.
		for (FBasin basin : listNode) {
			if (basin.getPerimeter() <= lvlPerim) {
				basin.setType(CellType.FIBRE);
			} else {
				if (Math.abs(basin.getCircularity())*100 < lvlCirc) 
					basin.setType(CellType.RAYON);
				else {
					basin.setType(CellType.VAISSEAU);
				}
			}
		}
	}
	
	/**
	 * Allocates one array per feature sized to the basin count, then fills slot current for each
	 * basin in iteration order.
	 */
	private void extractData(boolean normalize) {			
		int numbasin = listofnode.size();
		areaArray = new Double[numbasin];
		neighborArray = new Double[numbasin];
		minArray = new Double[numbasin];
		maxArray = new Double[numbasin];
		avgArray = new Double[numbasin];
		varArray = new Double[numbasin];
		
		lumen_AreaArray = new Double[numbasin];
		lumen_minArray = new Double[numbasin];
		lumen_maxArray = new Double[numbasin];
		lumen_avgArray = new Double[numbasin];
		lumen_varArray = new Double[numbasin];
		wall_AreaArray = new Double[numbasin];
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
		for(FBasin basin : listofnode){
			// The first six values come from the basin and its own mask; the lumen and wall values
			// come straight from basin getters.
			areaArray[current] = new Double(basin.getArea());
			neighborArray[current] = new Double(basin.getNeighborsCount());
			minArray[current] = new Double(basin.getMask(1).getMinI());
			maxArray[current] = new Double(basin.getMask(1).getMaxI());
			avgArray[current] = new Double(basin.getMask(1).getMoyenne());
			varArray[current] = new Double(basin.getMask(1).getVariance());
			
			lumen_AreaArray[current] = new Double(basin.getLumen_area());
			lumen_minArray[current] = new Double(basin.getLumen_min());
			lumen_maxArray[current] = new Double(basin.getLumen_max());
			lumen_avgArray[current] = new Double(basin.getLumen_avg());
			lumen_varArray[current] = new Double(basin.getLumen_var());
			wall_AreaArray[current] = new Double(basin.getWall_area());
			wall_minArray[current] = new Double(basin.getWall_min());
			wall_maxArray[current] = new Double(basin.getWall_max());
			wall_avgArray[current] = new Double(basin.getWall_avg());
			wall_varArray[current] = new Double(basin.getWall_var());
			
			// For the S and A features, each incident edge's statistics from two different edge
			// masks are summed here and later divided by the edge count to give means.
			Collection<FEdge> listedge = g.getGraph().getIncidentEdges(basin);
			double minS = 0;
			double maxS = 0;
			double avgS = 0;
			double varS = 0;
			
			double distA = 0;
			double minA = 0;
			double maxA = 0;
			double avgA = 0;
			double varA = 0;
			
			// temp starts empty and fuses every incident edge, so the C values are read from one
			// merged edge instead of being averaged.
			FEdge temp = new FEdge();
			
			for (FEdge edge : listedge){
				distA += edge.getDistanceAdjacence();
				minS += new Double(edge.getmask(1, 2).getMinI());
				maxS += new Double(edge.getmask(1, 2).getMaxI());
				avgS += new Double(edge.getmask(1, 2).getMoyenne());
				varS += new Double(edge.getmask(1, 2).getVariance());
				
				minA += new Double(edge.getmask(1, 1).getMinI());
				maxA += new Double(edge.getmask(1, 1).getMaxI());
				avgA += new Double(edge.getmask(1, 1).getMoyenne());
				varA += new Double(edge.getmask(1, 1).getVariance());
				temp.fuse(edge);
			}
			// With no incident edges nume is 0, and double division by zero does not throw, so
			// these features become NaN (0.0/0).
			try {
				int nume = listedge.size();
				distA /= nume;
				minS /= nume;
				maxS /= nume;
				avgS /= nume;
				varS /= nume;
				
				minA /= nume;
				maxA /= nume;
				avgA /= nume;
				varA /= nume;
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
			
			
			// Two edges with minima 10 and 20 give minS 15, while minC is whatever the merged
			// edge's mask reports.
			double minC = temp.getmask(1, 2).getMinI();
			double maxC = temp.getmask(1, 2).getMaxI();
			double avgC = temp.getmask(1, 2).getMoyenne();
			double varC = temp.getmask(1, 2).getVariance();

			distArray[current] = new Double(distA);
			minsArray[current] = new Double(minS);
			maxsArray[current] = new Double(maxS);
			avgsArray[current] = new Double(avgS);
			varsArray[current] = new Double(varS);
			minaArray[current] = new Double(minA);
			maxaArray[current] = new Double(maxA);
			avgaArray[current] = new Double(avgA);
			varaArray[current] = new Double(varA);
			mincArray[current] = new Double(minC);
			maxcArray[current] = new Double(maxC);
			avgcArray[current] = new Double(avgC);
			varcArray[current] = new Double(varC);			
			current++;
		}		
		// Each column is normalized on its own across all basins, and each field is replaced by
		// the returned array.
		if (normalize){
			areaArray = FUtils.normalizeArray(areaArray);
			neighborArray = FUtils.normalizeArray(neighborArray);
			minArray = FUtils.normalizeArray(minArray);
			maxArray = FUtils.normalizeArray(maxArray);
			avgArray = FUtils.normalizeArray(avgArray);
			varArray = FUtils.normalizeArray(varArray);
			lumen_AreaArray = FUtils.normalizeArray(lumen_AreaArray);
			lumen_minArray = FUtils.normalizeArray(lumen_minArray);
			lumen_maxArray = FUtils.normalizeArray(lumen_maxArray);
			lumen_avgArray = FUtils.normalizeArray(lumen_avgArray);
			lumen_varArray = FUtils.normalizeArray(lumen_varArray);
			wall_AreaArray = FUtils.normalizeArray(wall_AreaArray);
			wall_minArray = FUtils.normalizeArray(wall_minArray);
			wall_maxArray = FUtils.normalizeArray(wall_maxArray);
			wall_avgArray = FUtils.normalizeArray(wall_avgArray);
			wall_varArray = FUtils.normalizeArray(wall_varArray);
			
			distArray = FUtils.normalizeArray(distArray);
			minsArray = FUtils.normalizeArray(minsArray);
			maxsArray = FUtils.normalizeArray(maxsArray);
			avgsArray = FUtils.normalizeArray(avgsArray);
			varsArray = FUtils.normalizeArray(varsArray);
			minaArray = FUtils.normalizeArray(minaArray);
			maxaArray = FUtils.normalizeArray(maxaArray);
			avgaArray = FUtils.normalizeArray(avgaArray);
			varaArray = FUtils.normalizeArray(varaArray);
			mincArray = FUtils.normalizeArray(mincArray);
			maxcArray = FUtils.normalizeArray(maxcArray);
			avgcArray = FUtils.normalizeArray(avgcArray);
			varcArray = FUtils.normalizeArray(varcArray);
		}
	}
	
	/**
	 * export all data for each node of each graph
	 */
	public void write(){		
	    BufferedWriter out = null;

		try {
		    FileWriter fstream;
		    // The file name is the results path plus img plus out.txt, which is the same name
		    // read() opens.
		    fstream = new FileWriter(Dordaza.getOutputResultsPath()+img+"out.txt");
		    out = new BufferedWriter(fstream);
		    // Both the header and the rows place dist right after var, so the columns line up.
		    out.write("id,total_area,neighbors,min,max,avg,var,dista,lumen_area,lumen_min,lumen_max,lumen_avg,lumen_var,wall_Area,wall_min,wall_max,wall_avg,_wall_var,mins,maxs,avgs,vars,mina,maxa,avga,vara,minC,maxC,avgC,varC,state\n"); 
				int i=0;
				for(FBasin basin : listofnode){
					// Rows follow the basin order of listofnode, matching the array indices filled
					// in extractData.
					out.write(basin.getId()+","+areaArray[i]);
					out.write(","+neighborArray[i]);
					out.write(","+minArray[i]);
					out.write(","+maxArray[i]);
					out.write(","+avgArray[i]);
					out.write(","+varArray[i]);
					out.write(","+distArray[i]);
					out.write(","+lumen_AreaArray[i]);
					out.write(","+lumen_minArray[i]);
					out.write(","+lumen_maxArray[i]);
					out.write(","+lumen_avgArray[i]);
					out.write(","+lumen_varArray[i]);
					out.write(","+wall_AreaArray[i]);
					out.write(","+wall_minArray[i]);
					out.write(","+wall_maxArray[i]);
					out.write(","+wall_avgArray[i]);
					out.write(","+wall_varArray[i]);					
					out.write(","+minsArray[i]);
					out.write(","+maxsArray[i]);
					out.write(","+avgsArray[i]);
					out.write(","+varsArray[i]);
					out.write(","+minaArray[i]);
					out.write(","+maxaArray[i]);
					out.write(","+avgaArray[i]);
					out.write(","+varaArray[i]);
					out.write(","+mincArray[i]);
					out.write(","+maxcArray[i]);
					out.write(","+avgcArray[i]);
					out.write(","+varcArray[i]);
					
					// The last column is y for status 1 and n for any other status; read() later
					// compares this column, possibly edited by hand, with the statuses.
					if(basin.getStatus() == 1){
						out.write(",y");
					}else{
						out.write(",n");					
					}					
					out.write("\n");	
					i++;
				}				
				// A blank line separates the basin rows from the distance table, and read() stops
				// at that line.
				out.write("\n");
				// Each row shifts its index by g.angle_min, so with angle_min 90 index 0 is
				// written as -90.
				for (int j = 0; j < g.dist.length; j++) {
					out.write((j-g.angle_min) + "," + g.dist[j] + "\n");
				}
				out.close();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} 
	}

	
	/**
	 * read info from a file if manually classified
	 * 
	 * */
	public void read() {  
	    // Reads the file that write() produced for this image.
	    String fname = Dordaza.getOutputResultsPath() + img + "out.txt";
	    System.out.println("FClassification : read - " + fname);
	    File file = new File( fname );  
	    FileInputStream fis=null; 
	    BufferedInputStream bis=null;  
	    DataInputStream  dis=null;  
	    try{  
	        fis = new FileInputStream(file);  
	        bis = new BufferedInputStream(fis);  
	        dis = new DataInputStream(bis); 
	        int correct = 0;
			int mis = 0;
	        int num = 0;
	        // Lines are read until the stream reports no bytes left or the blank separator line is
	        // reached.
	        while (dis.available() != 0) {
	             String line = dis.readLine();
	             // the blank line ends the basin rows; the distance rows follow it
	             if (line.length() == 0) break;
	             // num counts lines, so the header at num 0 is skipped.
	             if(num!=0){
		          	String[] data = line.split(",");
		          	// The state is taken from the last field, so it works whatever the number of
		          	// feature columns.
		          	String superState = data[data.length-1];
		          	int id = Integer.parseInt(data[0]);		
		          	// The id stored in the file is mapped through getIndexOf before getBasin looks
		          	// up the basin.
		          	id = g.getStructure().getIndexOf(id);
		          	int decisionState = g.getStructure().getBasin(id).getStatus();
		          	
					// NA or m marks a basin as missing, which counts as neither correct nor wrong
					// and removes it from the total. y counts as correct only when the status is
					// 1, and n only when it is 2; any other combination counts as wrong.
					if(superState.equals("NA") || superState.equals("m")){
						mis ++;
					}else{
						if((superState.equals("y")) & decisionState == 1)
							correct++;
						if((superState.equals("n")) & decisionState == 2)
							correct++;
					}
	             }
	             
	             num++;
	        }  
	        
	        fis.close();  
	        bis.close();  
	        dis.close();
	        // The total is every basin in listofnode minus the missing rows, so a basin absent
	        // from the file still counts against the rate.
	        int subtoral = listofnode.size()-mis;
	        // For example, 7 correct out of 9 gives 77.77...
	        double percent = correct*100.0/subtoral;
			System.out.println();
			System.out.println("\t"+correct+" classified on total of "+subtoral
					+" = "+percent+"%");
			System.out.println();
	    }catch(FileNotFoundException e){  
	        e.printStackTrace();  
	    }catch(IOException e){  
	        e.printStackTrace();  
	    }   
	
	}
	
	@SuppressWarnings("unused")
	private ImageProcessor makeImage(FBasin basin) {
		int W = basin.getWidth();
		int H = basin.getHeight();

		int sx = basin.getEdgeX();
		int sy = basin.getEdgeY();
	
		ImageProcessor currentbasin = new ByteProcessor(W, H);
		currentbasin.invert();

		FMask mask = basin.getMask(1);
		for (int i = 0; i < basin.getPixels().size(); i++) {
			Point p = basin.getPixels().get(i);
			int x = p.x - sx;
			int y = p.y - sy;

			// Pixel i and mask value i must refer to the same point, so both lists must share
			// order and length.
			currentbasin.putPixel(x, y, mask.getValues().get(i));
		
		}
		return currentbasin;
	}
}
