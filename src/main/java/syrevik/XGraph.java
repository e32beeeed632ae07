/*
 * Builds an undirected JUNG graph whose vertices are watershed basins and whose edges are their
 * shared boundaries, then groups basins into chains the code calls files and draws the results
 * with ImageJ. The constructor loads vertices and valid edges from XData, builds the masks and
 * sets the two fusion levels. Callers then run analyzeEdgeAngulation to set direction and
 * director, selectOrientedEdges to mark edges against that direction, detectFile2010 to grow files
 * along director, and recordFile to tag and merge the files. The graph, the XData structure and
 * fileList are shared and changed in place by these steps, so their order matters: director stays
 * null until analyzeEdgeAngulation runs, and the methods that read it throw a NullPointerException
 * before then.
 */
package syrevik;

import edu.uci.ics.jung.algorithms.layout.FRLayout;
import edu.uci.ics.jung.algorithms.layout.Layout;
import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.graph.UndirectedSparseGraph;
import edu.uci.ics.jung.graph.util.Pair;
import edu.uci.ics.jung.visualization.BasicVisualizationServer;

import ij.ImagePlus;
import ij.gui.Line;
import ij.process.ByteProcessor;
import ij.process.ColorProcessor;
import ij.process.ImageProcessor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Set;

import javax.swing.JFrame;
import javax.vecmath.Vector2d;

import syrevik.XEnumTypeFile.TypeFile;

/**
 * Holds the basin graph together with the per-run state (main direction, fusion levels, file list)
 * that the segmentation and file methods read and update.
 */
public class XGraph {
	
	/** Entry structure. */
	private XData structure;
	/** The basin adjacency graph. */
	private Graph<XBasin, XEdge> graph;
	
	/**
	 * Only its width and height are read after construction: they give the image bounds for the
	 * 10-pixel border tests in tagFile and verifFile and the canvas sizes in display8.
	 */
	private ImageProcessor graphDisplay;
	/**
	 *  Histogram of the edge inclination angles.
	 * */
	public int[] dist;
	/**
	 * After analyzeEdgeAngulation, holds the absolute value of the smallest edge angle, used as
	 * the offset that maps an angle to its index in dist.
	 */
	public int angle_min;
	/**
	 * Most frequent edge angle in degrees; stays 0 until analyzeEdgeAngulation sets it, and
	 * selectOrientedEdges measures each edge against it.
	 */
	private int direction = 0;
	/**
	 * Unit vector (cos, sin) of direction; createFile and verifFile scale it by 10 to place their
	 * reference points, and the regression and recFile code pass it on or compare against it.
	 */
	private Vector2d director;
	
	/**
	 * Largest difference in degrees between an edge angle and direction that selectOrientedEdges
	 * still accepts as status 1.
	 */
	private int marginangulation = 40;
	/**
	 * LimitOfFalseEdge.
	 */
	private int maxLevelOfFalseEdgeS;
	/**
	 * Together with maxLevelOfFalseEdgeS, set by findThresholdOfFusion from the two highest
	 * histogram peaks of mask 0, each pulled 10 grey levels toward the other.
	 */
	private int minLevelOfFalseEdgeA;
	
	//paramettre
	private final int lengthOfRegression = 2;
	/**
	 * Files built by detectFile2010 and rewritten by recordFile; the merging, display and ratio
	 * methods all add to, remove from or read this same list.
	 */
	private List<XFile> fileList;
	
	/**
	 * Constructor.
	 * @param structure is the entry data need for build the graph
	 * 
	 */
	public XGraph(XData structure) {
		super();
		this.structure = structure;
		fileList = new ArrayList<XFile>();
		graph = new UndirectedSparseGraph<XBasin, XEdge>();
		graphDisplay = new ColorProcessor(structure.W, structure.H);
		// build vertices
		for (XBasin basin : structure.getListOfBasin()) {
			// Every basin becomes a vertex, including those without valid edges; removeSingle
			// drops the isolated ones before threshold fusion.
			graph.addVertex(basin);
		}		
		
		// build edges and transform them to attribute their correct positions
		List<XEdge> tempedgeList = new ArrayList<XEdge>(structure.getListOfEdge());
		for (XEdge edge : tempedgeList) {
			int id1 = edge.getIdBasin1();
			int id2 = edge.getIdBasin2();
			// An id of -1 means the edge lacks a basin on one side; such edges are removed from
			// the structure and never reach the graph.
			if (id1 != -1 && id2 != -1) {
				structure.setAdjacentLine(edge);
				Pair<XBasin> pair = new Pair<XBasin>(structure.getBasin(edge.getIdBasin1()), structure.getBasin(edge.getIdBasin2()));
				graph.addEdge(edge, pair);
			} else {
				structure.removeEdge(edge.getId());
			}
		}
		
		//update the temporary parameter of the basin for mask construstion
		for (XBasin basin : graph.getVertices()) {
			basin.setNeighborsCount(graph.getNeighborCount(basin));
		}
		// build the masks
		structure.setMasks();
		
		// Runs after setMasks because it reads mask 0 from getMaskImgMap.
		findThresholdOfFusion();
		processTest(structure,graph.getVertices());
		
	}
	
	/**
	 * Converts the watershed image to RGB and paints each junction pixel returned by findVertice
	 * red.
	 */
	private void processTest(XData structure  , Collection<XBasin> collection) {
			ImageProcessor imp = structure.getWatershedIProcessor();
			ImageProcessor impcolor = imp.convertToRGB();
			ArrayList<Point> pointVertice = findVertice();
			for(Point point : pointVertice) {
				int[] pixel = new int[]{255, 0, 0};
				impcolor.putPixel(point.x, point.y, pixel);
			}
	}
	/**
	 * @return the graph
	 */
	public Graph<XBasin, XEdge> getGraph() {
		return graph;
	}
	
	/**
	 * @return the strucure
	 */
	public XData getStructure() {
		return structure;
	}
	
	public List<XFile> getFileList() {
		return fileList;
	}
	
	/**
	 * Finds junction pixels of the watershed lines. A pixel with value 255 is a line pixel; its 8
	 * neighbours that are not line pixels are looked up in the pixel-to-basin map and their ids
	 * collected in a set, so repeats count once. When the set holds three or more ids the pixel is
	 * a junction: a line pixel touching basins 4, 7 and 9 is kept, one lying between only 4 and 7
	 * is not.
	 */
	private ArrayList<Point> findVertice() {
		Map<Point, Integer> mapPixel = structure.getPixelVsIdBassin();
		ImageProcessor img = structure.getWatershedIProcessor();
		ArrayList<Point> listOfvertice = new ArrayList<Point>();
		int H = img.getHeight(); 
		int W = img.getWidth(); 
		
		for(int x = 0; x < img.getWidth(); x++) {
			for(int y = 0; y < img.getHeight(); y++) {
				if (img.get(x, y) == 255) {
					Set<Integer> listNeighbourg = new HashSet<Integer>();
					// The x and y guards keep every neighbour lookup inside the image; a neighbour
					// absent from the map contributes null, which the HashSet counts as one more
					// element.
					if((x != W - 1) && img.getPixel(x + 1, y) != 255) 
					listNeighbourg.add(mapPixel.get(new Point(x + 1, y)));
					if((y != H - 1) && img.getPixel(x, y + 1) != 255) 
					listNeighbourg.add(mapPixel.get(new Point(x, y + 1)));
					if((x != 0) && (y != 0) && img.getPixel(x - 1, y - 1) != 255) 
					listNeighbourg.add(mapPixel.get(new Point(x - 1, y - 1)));
					if((x != 0) && img.getPixel(x - 1, y) != 255) 
					listNeighbourg.add(mapPixel.get(new Point(x - 1, y)));
					if((y != 0) && img.getPixel(x, y - 1) != 255) 
					listNeighbourg.add(mapPixel.get(new Point(x, y - 1)));
					if((x != W - 1) && (y != 0) && img.getPixel(x + 1, y - 1) != 255) 
					listNeighbourg.add(mapPixel.get(new Point(x + 1, y - 1)));
					if((x != 0) && (y != H - 1) && img.getPixel(x - 1, y + 1) != 255) 
					listNeighbourg.add(mapPixel.get(new Point(x - 1, y + 1)));
					if((x != W - 1) && (y != H - 1) && img.getPixel(x + 1, y + 1) != 255) 
					listNeighbourg.add(mapPixel.get(new Point(x + 1, y + 1)));
					if(listNeighbourg.size() >= 3) listOfvertice.add(new Point(x,y));
				}
			}
		}
		return listOfvertice;
	}
	
	/**
	 * Opens a Swing window showing the graph with JUNG's Fruchterman-Reingold layout in a 500 by
	 * 500 space; closing the window ends the whole JVM because of EXIT_ON_CLOSE.
	 */
	public void tooString() {
		Layout<XBasin, XEdge> layout = new FRLayout<XBasin, XEdge>(graph);
		layout.setSize(new Dimension(500, 500)); // sets the initial size of the layout space
		BasicVisualizationServer<XBasin, XEdge> vv = new BasicVisualizationServer<XBasin, XEdge>(layout);
		vv.setPreferredSize(new Dimension(550, 550)); //Sets the viewing area size
		JFrame frame = new JFrame("Simple Graph View");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(vv); 
		frame.pack();
		frame.setVisible(true);
	}
	
	/**
	 * Draws the graph in greyscale: invert turns the new zero-filled ByteProcessor white, edge
	 * adjacency pixels get value 100 and each basin centre gets a 3 by 3 disc in the processor's
	 * current drawing value.
	 */
	public ImageProcessor display() {
		 ImageProcessor g = new ByteProcessor(structure.W, structure.H);
		 g.invert();
		 for(XEdge edge : graph.getEdges()) {
			 for(int i = 0; i< edge.getAdjacentLine().size(); i++) {
				 Point p = edge.getAdjacentLine().get(i);
				 g.putPixel(p.x, p.y, 100);
			 }
		 }
		 for(XBasin node : graph.getVertices()) {
			 Point center = node.getCenter(); 
			 g.fillOval(center.x - 1 , center.y - 1 , 3, 3);
			 
		 }
		 return g;
	}
	
	/**
	 * Colour view on an inverted, white background: edge pixels get grey value 200 for status 2
	 * and 0 for every other status, and edges with status 3 or 4, the links made when file
	 * sections are fused, also get a straight black line between their first and last adjacency
	 * points.
	 */
	public ImageProcessor displayColor() {
		 ImageProcessor ip = new ColorProcessor(structure.W, structure.H);
		 ip.invert();
		 for(XEdge edge : graph.getEdges()) {
			 Point center = null; 
			 ip.setColor(Color.BLACK);
			 int col = 0;
			 if (edge.getStatus() == 1) col = 0;
			 else if (edge.getStatus() == 2) col = 200;
			 else if (edge.getStatus() == 3) {
				 Point s = edge.getAdjacentLine().get(0);
				 Point e = edge.getAdjacentLine().get(edge.getAdjacentLine().size()-1);
				 ip.drawLine(s.x, s.y, e.x, e.y);
			 }
			 else if (edge.getStatus() == 4) {
				 Point s = edge.getAdjacentLine().get(0);
				 Point e = edge.getAdjacentLine().get(edge.getAdjacentLine().size()-1);
				 ip.drawLine(s.x, s.y, e.x, e.y);
			 }
			 for(int i = 0; i< edge.getAdjacentLine().size(); i++) {
				 Point p = edge.getAdjacentLine().get(i);
				 ip.putPixelValue(p.x, p.y, col);
				 if (i == (edge.getDistanceAdjacence()/2)) center = p;
			 }
		 }
		 for(XBasin node : graph.getVertices()) {
			 Point center = node.getCenter(); 
			 String numfile = node.file + "";
			 // A basin with status 1 is labelled in green and status 2 in red; any other status
			 // keeps the black set earlier in the method. The label is the basin's file number,
			 // with a trailing * for a seed basin.
			 if (node.getStatus() == 1) ip.setColor(Color.GREEN); 
			 if (node.getStatus() == 2) ip.setColor(Color.RED);
			 if(node.seed)ip.drawString(numfile+"*", center.x + 2 , center.y + 2);
			 else ip.drawString(numfile, center.x + 2 , center.y + 2);
			 ip.setColor(Color.BLACK);
			 ip.fillOval(center.x - 1 , center.y - 1 , 3, 3);
			 
		 }
		 // Each file's head and queue regression lines, when present, are drawn in blue on top of
		 // the graph.
		 for(XFile file : fileList) {
			 Line reg1 = file.regressionLine_head;
			 Line reg2 = file.regressionLine_queue;
			 ip.setColor(Color.BLUE);
			 if(reg1 != null) ip.drawLine(reg1.x1 , reg1.y1, reg1.x2, reg1.y2);
			 if(reg2 != null) ip.drawLine(reg2.x1 , reg2.y1, reg2.x2, reg2.y2);
		 }
		 return ip;
	}
	
	/**
	 * Draws each file in one of eight colours, cycling so the ninth file reuses blue. The head
	 * cell gets a filled disc and the file id; each file edge is drawn three times, shifted one
	 * pixel diagonally each way, giving a thick stroke, black for status 3, grey for status 4 and
	 * the file colour otherwise.
	 */
	public ImageProcessor displayFile() {
		 ImageProcessor ip = new ColorProcessor(structure.W, structure.H);
		 ip.invert();
		 Color[] colors = new Color[8];
		 colors[0] = Color.BLUE; 
		 colors[1] = Color.CYAN; 
		 colors[2] = Color.GREEN;
		 colors[3] = Color.MAGENTA;
		 colors[4] = Color.YELLOW;
		 colors[5] = Color.ORANGE;
		 colors[6] = Color.PINK;
		 colors[7] = Color.RED;
		 
		 int i = 0;
		 for(XFile file : fileList) {
			// The index wraps before use, so i never goes past 7.
			if(i > (colors.length - 1)) i= 0;
			 ip.setColor(colors[i]);
			 XBasin head = file.getCellHead();
			 Point s = head.getCenter();
			 ip.fillOval(s.x - 2, s.y - 2, 4, 4);
			 ip.drawString("" + file.getId(), s.x + 3, s.y + 3);
			 
			 for(XEdge edge : file.getEdgeList()){
				 Line line = edge.getLineAdj();
				 if (edge.getStatus() == 3) ip.setColor(Color.BLACK);
				 else if (edge.getStatus() == 4) ip.setColor(Color.GRAY);
				 else ip.setColor(colors[i]);
				 ip.drawLine(line.x1-1, line.y1-1, line.x2-1, line.y2-1);
				 ip.drawLine(line.x1, line.y1, line.x2, line.y2);
				 ip.drawLine(line.x1+1, line.y1+1, line.x2+1, line.y2+1);
			 }
			 i++;
		 }
		 return ip;
	}
	
	
	// SEGMENTATION --------------------------------------------------------------------------------------------------------------------------------------------
	
	private void fuseVertices(XBasin v1 , XBasin v2) {
		List<XEdge> edgesnaighborsdata;
		XEdge ev1v2 = graph.findEdge(v1, v2);
		graph.removeEdge(ev1v2);
		Collection<XBasin> neighborsBasinsV2 = new ArrayList<XBasin>(graph.getNeighbors(v2));
		Collection<XEdge> neighborsEdges = new ArrayList<XEdge>(graph.getIncidentEdges(v2));		
		for (XEdge neighbourEdge : neighborsEdges) {
			if (neighbourEdge.getIdBasin1() == v2.getId()) {
				neighbourEdge.setIdBasin1(v1.getId());
			} else if(neighbourEdge.getIdBasin2() == v2.getId()) {
				neighbourEdge.setIdBasin2(v1.getId());
			}
			graph.removeEdge(neighbourEdge);
		}
		
	    int i, j;
		edgesnaighborsdata = new ArrayList<XEdge>(structure.getEdges(v1));
		// check to see if there are equal edges and fuse them
		for (i = 0; i < edgesnaighborsdata.size() - 1; i++) {
			XEdge edge = edgesnaighborsdata.get(i);
			for (j = i + 1; j < edgesnaighborsdata.size(); j++) {
				XEdge edge2 = edgesnaighborsdata.get(j);
				if (edge.getId() != edge2.getId() && edge.compareTo(edge2) == 0) {
					// An edge still present in the graph goes first to fuseEdges; v2's former
					// edges were removed from the graph above, so an original v1 edge takes
					// precedence over a rewritten one.
					if (graph.containsEdge(edge)) {
						structure.fuseEdges(edge, edge2);
					} else {
						structure.fuseEdges(edge2, edge);
					}
				}
			}
		}
		
		// The basins are fused only after the duplicate edges are settled, and the moved edges
		// then get fresh adjacency lines.
		structure.fuseBasins(v1, v2);
		for(XEdge edge : neighborsEdges) {
			structure.setAdjacentLine(edge);
		}
		
		// Each former neighbour of v2 is linked to v1 with the structure's edge for that id pair,
		// unless the graph already joins the two.
		for(XBasin neighbor:neighborsBasinsV2) {
			Pair<XBasin> pair = new Pair<XBasin>(v1, neighbor);
			XEdge edge = structure.getEdge(neighbor.getId(), v1.getId());
			if (graph.findEdge(neighbor, v1) == null){
				graph.addEdge(edge, pair);
			}
		}
		Collection<XEdge> neighborsEdgesv1 = graph.getIncidentEdges(v1);
		for(XEdge edgev1 : neighborsEdgesv1) {
			structure.setAdjacentLine(edgev1);
		}
		
		// v2 is removed only at the end, after its edges have been moved or dropped, and v1's
		// neighbour count is refreshed.
		graph.removeVertex(v2);
		v1.setNeighborsCount(graph.getNeighborCount(v1));
	}
	
	/**
	 * Holds two basin ids found while scanning edges, so fusions run after the scan instead of
	 * changing graph.getEdges() while it is being iterated.
	 */
	private class FCoupleBasin {
		public int basin1;
		public int basin2;
		
		public FCoupleBasin(int b1, int b2) {
			basin1 = b1;
			basin2 = b2;
		}
		
		@Override
		public String toString() {
			return basin1 + " & " + basin2;
		}
	}
	/**
	 * Fusion by threshold
	 * */
	public void fuseBasins(int threshold) {
		removeSingle();
        List<FCoupleBasin> listtoremove = new ArrayList<FCoupleBasin>();
		Collection<XEdge> edgeList = graph.getEdges();
		for (XEdge edge : edgeList) {
			ImageProcessor img = structure.getMaskImgMap().get(0);
			for (Point point : edge.getSeparationLine()) {
				if (img.get(point.x, point.y) >= threshold) {
					FCoupleBasin couple = new FCoupleBasin(edge.getIdBasin1(), edge.getIdBasin2());
					listtoremove.add(couple);
				}
			}
		}
		for(FCoupleBasin couple : listtoremove) {
			int b1 = structure.getIndexOf(couple.basin1);
			int b2 = structure.getIndexOf(couple.basin2);
			XBasin basin1 = structure.getBasin(b1);
			XBasin basin2 = structure.getBasin(b2);
			if (graph.findEdge(basin1, basin2) != null) {
				fuseVertices(basin1, basin2);
			}
		}
	}
	
	/**
	 * remove basins with zero edges
	 */
	private void removeSingle() {
		// Copies the vertices because removing them from the graph would change the live
		// collection being looped over.
		Collection<XBasin> temp = new ArrayList<XBasin>(graph.getVertices());
		for (XBasin basin : temp) {
			if (graph.getNeighborCount(basin) == 0) {
				graph.removeVertex(basin);
				structure.removeBasin(basin);
			}
		}
	}
	
	
	/**
	 * Compute the inclination angle of each graph edge and study the angulation repartition. Records the inclination: The total number of edges for each angle, for all the graph.
	 */
	void analyzeEdgeAngulation() {
		List<Integer> angleCount = new ArrayList<Integer>();
		Collection<XEdge> edgeList = graph.getEdges();
		for (XEdge edge : edgeList) {
			int angle = XUtils.getAngle(edge);
			edge.setAngulation(angle);
			angleCount.add(angle);
		}
		angle_min = XUtils.min(angleCount);
        //fill a table of intensities corresponding to the inclination (the difference between the index and the angle min)
		angle_min = Math.abs(angle_min);
		int max = XUtils.max(angleCount);	
	
		dist = new int[max + angle_min + 1];
		for (Integer a : angleCount) {
			dist[a + angle_min]++;
		}
		
		// The most frequent angle describes the general direction of the graph (network).
		int maxAngu = 0;
		int a = 0;
		// The strict comparison keeps the first maximum, so on a tie the smallest angle becomes
		// the direction.
		for (int i = 0; i < dist.length; i++) {
			if (maxAngu < dist[i]) {
				maxAngu = dist[i];
				a = i;
			}
		}
		// direction find
		direction = a - angle_min;
		
		// represent network direction as a director vector
		director = new Vector2d(Math.cos(Math.toRadians(direction)),Math.sin(Math.toRadians(direction)));
	}
	
	/**
	 * Mark the edges that deviate too much from the main direction of the graph.
	 */
	public void selectOrientedEdges() {
		Collection<XEdge> edgeList = new ArrayList<XEdge>(graph.getEdges());
		for (XEdge edge : edgeList) {
			int direction = this.direction;
			int alpha = edge.getAngulation();
			
			int inter_edge_dif;
			
			//the differnce between both angle
			if (alpha*direction >= 0) {
				inter_edge_dif = Math.abs(alpha-direction);
			} else {
				alpha = Math.abs(alpha);
				direction = Math.abs(direction);
				int dif1 = alpha + direction;
				int dif2 = 180 - dif1;
				inter_edge_dif = Math.min(dif1, dif2);
			}
			
			if (inter_edge_dif > marginangulation) {
				edge.setStatus(2);
			} else {
				edge.setStatus(1);
			}
		}
		// Averages, by integer division, the adjacency distance of the status-1 edges only and
		// stores it in the structure, where neighborsLevel1_2 and recFile use twice this value as
		// a length limit. If no edge has status 1, num stays 0 and the division throws
		// ArithmeticException.
		int sum_length = 0;
		int num = 0;
		for (XEdge edge : edgeList) {
			if (edge.getStatus() == 1){
				sum_length += edge.getDistanceAdjacence();
				num++;
			}
		}
		structure.setAverageEdgeLength(sum_length/num);
	}
	
	
	/**
	 * Hands the clustering image to the structure, which sets the mask attributes from it.
	 */
	public void setBinaryMasks(ImageProcessor imgForClustering) {
		structure.setAttributesOnBinary2010(imgForClustering);
	}

	/**
	 * Takes per-level values from XUtils.localHeight on mask 0's histogram, picks the index of the
	 * highest, zeroes it and picks the index of the next highest; strict comparisons keep the
	 * first index on ties and leave 0 when every value is 0. The larger index minus 10 becomes
	 * maxLevelOfFalseEdgeS and the smaller plus 10 becomes minLevelOfFalseEdgeA: peaks at 40 and
	 * 200 give 190 and 50.
	 */
	public void findThresholdOfFusion() {
		ImageProcessor img = structure.getMaskImgMap().get(0);
		int[] minMaxArray = XUtils.localHeight(img.getHistogram());
		int s1 = 0 , s2 = 0 ;
		int max = 0;
		for(int i = 0; i < minMaxArray.length; i++) {
			if (minMaxArray[i] > max) {
				max = minMaxArray[i];
				s1 = i;
			}
		}
		minMaxArray[s1] = 0;
		max = 0;
		for(int i = 0; i < minMaxArray.length ; i++) {
			if (minMaxArray[i] > max) {
				max = minMaxArray[i];
				s2 = i;
			}
		}
		if(s1 > s2) {
			maxLevelOfFalseEdgeS = s1 - 10;
			minLevelOfFalseEdgeA = s2 + 10;
		}else {
			maxLevelOfFalseEdgeS = s2 - 10;
			minLevelOfFalseEdgeA = s1 + 10;
		}
	}
	
	/**
	 * Returns the neighbour of cell that best continues the line from pt through the cell centre,
	 * or null. The angle between the two directions seen from the centre is folded as the absolute
	 * value of 180 minus it, so 0 means straight ahead: with pt 10 pixels left of the centre and a
	 * neighbour 10 pixels right, the raw angle is 180 and the folded one 0. Neighbours under 120
	 * are kept, and the smallest wins only if below 35.
	 */
	public XBasin findFirstNeighbor(XBasin cell , Point pt) {
		List<Double> listAngle = new ArrayList<Double>();
		Point p1 = pt;
		Point p2 = null;
		XBasin noeudV = null;
		Map<Double,XBasin> angleVsBasin = new HashMap<Double,XBasin>();

		p2 = cell.getCenter();
		Collection<XBasin> neighbors = graph.getNeighbors(cell);
		for (XBasin neighb : neighbors) {
			if (neighb.getCenter() != p1) {
				Point p3 = neighb.getCenter();
				double angle = Math.abs(Math.toDegrees(Math.atan2(p1.y - p2.y, p1.x - p2.x)- Math.atan2(p3.y - p2.y, p3.x-p2.x))); 
				angle = Math.abs(180 - angle);
				if (angle < 120) {
					listAngle.add(angle);
					// Equal angles share one map key, so of two neighbours at exactly the same
					// angle only the later one is kept.
					angleVsBasin.put(angle, neighb);
				}
			}
		}
		if (listAngle.size() != 0) {
			Collections.sort(listAngle);
			if (listAngle.get(0) < 35) {
				noeudV = angleVsBasin.get(listAngle.get(0));
			}
		}
		if(noeudV != null){
			return noeudV;
		}else{
			return null;
		}
	}
	
	/**
	 * Sets types from where a file's end cells touch the image border, using a 10-pixel band on
	 * each side: x1 left, y1 top, x2 right and y2 bottom for the head cell, and the flags ending
	 * in b for the queue cell. Only files with more than one cell are examined.
	 */
	public void tagFile() {
		int limiteWidth = graphDisplay.getWidth() - 10;
		int limiteHeight = graphDisplay.getHeight() - 10;
		boolean x1 =  false;
		boolean x2 = false;
		boolean y1 = false;
		boolean y2 = false;
		boolean x1b =  false;
		boolean x2b = false;
		boolean y1b = false;
		boolean y2b = false;
		for(XFile file : fileList) {
			if (file.getCellList().size() > 1) {
				x1 =  false; x1b =  false;
				x2 = false;  x2b = false;
				y1 = false;  y1b = false;
				y2 = false;  y2b = false;
				
				for(Point point : file.getCellHead().getPixelList()) {
					if(point.x < 10)
						x1 = true;
					if(point.y < 10)
						y1 = true;
					if(point.x > limiteWidth)
						x2 = true;
					if(point.y > limiteHeight)
						y2 = true;
				}
				
				for(Point point : file.getCellQueue().getPixelList()) {
					if(point.x < 10)
						x1b = true;
					if(point.y < 10)
						y1b = true;
					if(point.x > limiteWidth)
						x2b = true;
					if(point.y > limiteHeight)
						y2b = true;
				}
				
				// A file becomes GOOD when its ends touch the border in different places, corner
				// cases tested first and single sides after. Example: a head pixel with x = 3 and
				// a queue pixel near the bottom, with the head not at the bottom, fail every
				// corner test and match queue-bottom with head-left, so the file is GOOD. Files
				// matching no branch keep their type.
				if( x2b && y2b) {
					if( x2 && y2) file.setType(TypeFile.GOOD);
					else if( (x2 && y2) || (x1 || y1)) file.setType(TypeFile.GOOD);
				} else if( x2 && y2) {
					if( x2b && y2b) file.setType(TypeFile.GOOD);
					else if( (x2b && y2b) || (x1b || y1b)) file.setType(TypeFile.GOOD);
				} else if( x1b && y1b) {
					if( x1 && y1) file.setType(TypeFile.GOOD);
					else if( (x1 && y1) || (x2 || y2)) file.setType(TypeFile.GOOD);
				} else if( x1 && y1) {
					if( x1b && y1b) file.setType(TypeFile.GOOD);
					else if( (x1b && y1b) || (x2b || y2b)) file.setType(TypeFile.GOOD);
				}
				else if( y2b &&  (!y2) && (x1 || y1 || x2)) file.setType(TypeFile.GOOD);
				else if( y2 &&  (!y2b) && (x1b || y1b || x2b)) file.setType(TypeFile.GOOD);
				else if( y1b &&  (!y1) && (x2 || y2 || x1)) file.setType(TypeFile.GOOD);
				else if( y1 &&  (!y1b) && (x2b || y2b || x1b)) file.setType(TypeFile.GOOD);
				else if( x2b &&  (!x2) && (x1 || y2 || y1)) file.setType(TypeFile.GOOD);
				else if( x2 &&  (!x2b) && (x1b || y2b || y1b)) file.setType(TypeFile.GOOD);
				else if( x1b &&  (!x1) && (x2 || y2 || y1)) file.setType(TypeFile.GOOD);
				else if( x1 &&  (!x1b) && (x2b || y2b || y1b)) file.setType(TypeFile.GOOD);
			}
		}
		
		// In a GOOD file, if at least 80% of the cells, rounded down, touch the same border band,
		// the file lies along the border and becomes BORDER; five cells give a limit of 4. Files
		// that are not GOOD keep all counts at 0, and with two or more cells the limit is at least
		// 1, so they are never changed here.
		for(XFile file : fileList) {
			if (file.getCellList().size() > 1) {
				int a = 0;
				int b = 0;
				int c = 0;
				int d = 0;	
				if (file.getCellList().size() > 1 && file.getType() == TypeFile.GOOD ) {
					for(XBasin basin : file.getCellList()) {
						x1b =  false;
						x2b = false;
						y1b = false;
						y2b = false;
						
						for(Point point : basin.getPixelList()) {
							if(point.x < 10)
								x1b = true;
							if(point.y < 10)
								y1b = true;
							if(point.x > limiteWidth)
								x2b = true;
							if(point.y > limiteHeight)
								y2b = true;
						}
						if(x1b) a++;
						if(y1b) b++;
						if(x2b) c++;
						if(y2b) d++;
					}
				}
				int size = file.getCellList().size() * 80 / 100;		
				if( a >= size || b >= size || c >= size || d >= size) file.setType(TypeFile.BORDER);
			}
		}
	}
	
	

	
	
	/**
	 * Marks as GOOD the files whose head and queue both touch the image border.
	 * @param listF
	 */
	public void tagFile(List<XFile> listF) {
		// Uses the same 10-pixel band as tagFile(), but on any side, and only ever sets GOOD
		// without clearing a type already set.
		int limiteWidth = graphDisplay.getWidth() - 10;
		int limiteHeight = graphDisplay.getHeight() - 10;
		boolean first = false;
		boolean end = false;
		
		for(XFile file : listF) {
			if (file.getCellList().size() > 1) {
				first = false;
				end = false;
				
				for(Point point : file.getCellHead().getPixelList()) {
					if(point.x < 10 || point.y < 10 || point.x > limiteWidth || point.y > limiteHeight)
						first = true;
				}
				
				for(Point point : file.getCellQueue().getPixelList()) {
					if(point.x < 10 || point.y < 10 || point.x > limiteWidth || point.y > limiteHeight)
						end = true;
				}
				
				if (end == true && first == true) file.setType(TypeFile.GOOD);
			}
		}
	}
	
	/**
	 * Tags the files, then runs three grouping passes. Each pass rebuilds the neighbour maps from
	 * the current fileList, merges groups into reconstructed files while removing their parts from
	 * fileList, and adds the reconstructed files back as new XFile objects. mapIdFileReconstruct
	 * is never cleared, so a pass can still attach files to reconstructions from earlier passes;
	 * fileTemp and lisTemp are scratch lists reused by recordThreeNeighborsSimple.
	 */
	public void recordFile() {
		
		List<XFile> fileTemp = new ArrayList<XFile>();
		List<XSimilarity> lisTemp = new ArrayList<XSimilarity>();
		List<XFileReconstructed> listFFileReconstructeds = new ArrayList<XFileReconstructed>();
		HashMap <Integer, XFileReconstructed> mapIdFileReconstruct = new HashMap <Integer, XFileReconstructed>();
		HashMap <Pair<Integer>, List<XFile>> mapPairfile = new HashMap <Pair<Integer> , List<XFile>> ();
		HashMap <HashSet<Integer>, List<XFile>> mapThreefile = new HashMap <HashSet<Integer> , List<XFile>> ();
		tagFile();
		// The order within a pass matters: recordThreeNeighborsSimple may add single files to
		// mapPairfile, and recordTwoNeighbors merges those entries in the same pass.
		for(int k = 0; k < 3; k++) {
			recordWay(mapPairfile , mapThreefile);
			recordThreeNeighborsSimple(fileTemp,lisTemp ,listFFileReconstructeds,  mapIdFileReconstruct, mapPairfile, mapThreefile);
			recordTwoNeighbors( listFFileReconstructeds, mapIdFileReconstruct, mapPairfile);
			twoNeighborsComplex(listFFileReconstructeds, mapIdFileReconstruct, mapPairfile);
			for(XFileReconstructed fFileReconstructed: listFFileReconstructeds) {
				XFile fileConstructed = new XFile(fFileReconstructed);
				fileList.add(fileConstructed);
			}
			// the next pass finds these files in fileList
			listFFileReconstructeds.clear();
		}
		
	}
	
	/**
	 * Joins pairs of files that lie on the same side of a GOOD file they both touch.
	 * 
	 * @param listFFileReconstructeds
	 * @param mapIdFileReconstruct
	 * @param mapPairfile
	 */
	private void twoNeighborsComplex(List<XFileReconstructed> listFFileReconstructeds,
			HashMap<Integer, XFileReconstructed> mapIdFileReconstruct, HashMap<Pair<Integer>, List<XFile>> mapPairfile) {
		HashMap<Integer, XFile> goodFile = findGoodFile();		
		HashMap <Pair<Integer>, List<XFile>> mapPairfile2 = new HashMap <Pair<Integer> , List<XFile>> ();
		// Only entries holding a single file that is not GOOD, with at least one of its two
		// neighbour ids not a GOOD file, are grouped; a -2 in a key marks a file touching just one
		// other file, as built by recordWay. Such a file is collected under (goodId, -2) when
		// another single-file entry shares one of its neighbour ids and that id belongs to a GOOD
		// file.
		for(Entry<Pair<Integer>, List<XFile>> entry : mapPairfile.entrySet()) {
			if(entry.getValue().size() < 2 && (entry.getValue().get(0).getType() != TypeFile.GOOD) && (!goodFile.containsKey(entry.getKey().getFirst()) || !goodFile.containsKey(entry.getKey().getSecond()))) {
				for(Entry<Pair<Integer>, List<XFile>> entry2 : mapPairfile.entrySet()) {
					Pair<Integer> coupleFile;
					if(entry.getKey() != entry2.getKey() && entry2.getValue().size() < 2) {
						if(entry2.getKey().getFirst().equals(entry.getKey().getFirst())) {
							if(goodFile.containsKey(entry2.getKey().getFirst())) {
								coupleFile = new Pair<Integer>(entry2.getKey().getFirst() , -2); 
								if(!mapPairfile2.containsKey(coupleFile)) {
									List<XFile> listFile = new ArrayList<XFile>();
									listFile.add(entry.getValue().get(0));
									mapPairfile2.put(coupleFile, listFile);
								}else {
									mapPairfile2.get(coupleFile).add(entry.getValue().get(0));
								}
							}
						} else if(entry2.getKey().getFirst().equals(entry.getKey().getSecond())) {
							if(goodFile.containsKey(entry2.getKey().getFirst())) {
								coupleFile = new Pair<Integer>(entry2.getKey().getFirst() , -2); 
								if(!mapPairfile2.containsKey(coupleFile)) {
									List<XFile> listFile = new ArrayList<XFile>();
									listFile.add(entry.getValue().get(0));
									mapPairfile2.put(coupleFile, listFile);
								}else {
									mapPairfile2.get(coupleFile).add(entry.getValue().get(0));
								}
							}
						} else if(entry2.getKey().getSecond().equals(entry.getKey().getFirst())) {
							if(goodFile.containsKey(entry2.getKey().getSecond())) {
								coupleFile = new Pair<Integer>(entry2.getKey().getSecond(),-2); 
								if(!mapPairfile2.containsKey(coupleFile)) {
									List<XFile> listFile = new ArrayList<XFile>();
									listFile.add(entry.getValue().get(0));
									mapPairfile2.put(coupleFile, listFile);
								}else {
									mapPairfile2.get(coupleFile).add(entry.getValue().get(0));
								}
							}
						} else if(entry2.getKey().getSecond().equals(entry.getKey().getSecond())) {
							if(goodFile.containsKey(entry2.getKey().getSecond())) {
								coupleFile = new Pair<Integer>(entry2.getKey().getSecond(), -2); 
								if(!mapPairfile2.containsKey(coupleFile)) {
									List<XFile> listFile = new ArrayList<XFile>();
									listFile.add(entry.getValue().get(0));
									mapPairfile2.put(coupleFile, listFile);
								}else {
									mapPairfile2.get(coupleFile).add(entry.getValue().get(0));
								}
							}
						}
					}
				}
			}
		}
		// For a group of at least two files, a and b form a normal to the GOOD file's
		// first-to-last cell direction, so s3 and s4 evaluate one linear form at the first cell
		// centres of the first two files; a positive product puts both on the same side of a line
		// parallel to the GOOD file, and then every file in the group is merged as VERIFIED under
		// the first file's id.
		for(Entry<Pair<Integer>, List<XFile>> entry : mapPairfile2.entrySet()) {
			List<XFile> listFileAdja = entry.getValue();
			if(listFileAdja.size() > 1) {
				int x1 = goodFile.get(entry.getKey().getFirst()).getCellList().getFirst().getCenter().x;
				int y1 = goodFile.get(entry.getKey().getFirst()).getCellList().getFirst().getCenter().y;
				int x2 = goodFile.get(entry.getKey().getFirst()).getCellList().getLast().getCenter().x;
				int y2 = goodFile.get(entry.getKey().getFirst()).getCellList().getLast().getCenter().y;
				int x3 = entry.getValue().get(0).getCellList().getFirst().getCenter().x;
				int y3 = entry.getValue().get(0).getCellList().getFirst().getCenter().y;
				int x4 = entry.getValue().get(1).getCellList().getFirst().getCenter().x;
				int y4 = entry.getValue().get(1).getCellList().getFirst().getCenter().y;
				double a = y1 - y2;
				double b = x2 - x1;
				double c = (y2 - y1) * x1 + (x1 - x2) * y2;
                double s3 = a * x3 + b * y3 + c;
                double s4 = a * x4 + b * y4 + c;
                if ( (s3 * s4) > 0) {
					XFileReconstructed fileReconstructed = new XFileReconstructed(listFileAdja.get(0).getId());
					mapIdFileReconstruct.put(fileReconstructed.getId(), fileReconstructed);
					listFFileReconstructeds.add(fileReconstructed);
					for(int i = 0; i < listFileAdja.size(); i++) {
						fileReconstructed.addList(listFileAdja.get(i).getCellList());
						fileReconstructed.setType(TypeFile.VERIFIED);
						fileList.remove(listFileAdja.get(i));
					}
				}
			}
		}
		
	}

	/**
	 * Merges every group of two or more files sharing one neighbour key into a VERIFIED
	 * reconstructed file with the first file's id, removing the parts from fileList. Example:
	 * files 5 and 8 that both touch only files 2 and 3 share key (2, 3) and become reconstructed
	 * file 5. Keys ending in -2 group files that touch the same single file.
	 */
	private void recordTwoNeighbors(List<XFileReconstructed> listFFileReconstructeds, HashMap<Integer, XFileReconstructed> mapIdFileReconstruct, HashMap<Pair<Integer>, List<XFile>> mapPairfile) {
		for(Entry<Pair<Integer>, List<XFile>> entry : mapPairfile.entrySet()) {
			List<XFile> listFileAdja = entry.getValue();
			if(listFileAdja.size() > 1) {
				XFileReconstructed fileReconstructed = new XFileReconstructed(listFileAdja.get(0).getId());
				mapIdFileReconstruct.put(fileReconstructed.getId(), fileReconstructed);
				listFFileReconstructeds.add(fileReconstructed);
				for(int i = 0; i < listFileAdja.size(); i++) {
					fileReconstructed.addList(listFileAdja.get(i).getCellList());
					fileReconstructed.setType(TypeFile.VERIFIED);
					fileList.remove(listFileAdja.get(i));
				}
			}
		}
	}

	/**
	 * Handles files that touch exactly three other files. Several files with the same three
	 * neighbours are merged as in recordTwoNeighbors. A lone file whose head and queue each touch
	 * the same three files is appended to a reconstructed neighbour when its end cells' neighbours
	 * fall in exactly two of that reconstruction's basin lists.
	 */
	private void recordThreeNeighborsSimple(List<XFile> fileTemp, List<XSimilarity> lisTemp, List<XFileReconstructed> listFFileReconstructeds, HashMap<Integer, XFileReconstructed> mapIdFileReconstruct, HashMap<Pair<Integer>, List<XFile>> mapPairfile, HashMap<HashSet<Integer>, List<XFile>> mapThreefile) {
		for( Entry<HashSet<Integer>, List<XFile>> entry : mapThreefile.entrySet()) {
			List<XFile> listFileAdja = entry.getValue();
			if(listFileAdja.size() > 1) {
				XFileReconstructed fileReconstructed = new XFileReconstructed(listFileAdja.get(0).getId());
				mapIdFileReconstruct.put(fileReconstructed.getId(), fileReconstructed);
				listFFileReconstructeds.add(fileReconstructed);
				for(int i = 0; i < listFileAdja.size(); i++) {
					fileReconstructed.addList(listFileAdja.get(i).getCellList());
					fileReconstructed.setType(TypeFile.VERIFIED);
					fileList.remove(listFileAdja.get(i));
				}
			}else {
				if(findAdjacentFile(listFileAdja.get(0).getCellHead()).containsAll(findAdjacentFile(listFileAdja.get(0).getCellQueue())) && 
						findAdjacentFile(listFileAdja.get(0).getCellHead()).size() == 3 &&
						findAdjacentFile(listFileAdja.get(0).getCellQueue()).size() == 3) {
					for(Integer idFile : entry.getKey()) {
						if(mapIdFileReconstruct.containsKey(idFile)) {
							HashSet<Integer> nbList = new HashSet<Integer>();
							for(int i = 0; i < mapIdFileReconstruct.get(idFile).getListOfListBasin().size(); i++) {
								for(XBasin fBasin : graph.getNeighbors(listFileAdja.get(0).getCellHead())) {
									if(mapIdFileReconstruct.get(idFile).getListOfListBasin().get(i).contains(fBasin)){
										nbList.add(i);
									}
								}
								for(XBasin fBasin : graph.getNeighbors(listFileAdja.get(0).getCellQueue())) {
									if(mapIdFileReconstruct.get(idFile).getListOfListBasin().get(i).contains(fBasin)){
										nbList.add(i);
									}
								}
							}
							if(nbList.size() == 2) {
								mapIdFileReconstruct.get(idFile).addList(listFileAdja.get(0).getCellList());
								fileList.remove(listFileAdja.get(0));
							}
						}
					}
				}else {
					// Otherwise the three neighbour files are collected, reconstructed ones
					// converted to XFile and live ones taken from fileList; an id found in both
					// places, or in neither, gives a count other than three and the file is left
					// alone.
					fileTemp.clear();
					lisTemp.clear();
					for(Integer idFile : entry.getKey()) {
						for(XFileReconstructed fFileReconstructed : listFFileReconstructeds) {
							if(fFileReconstructed.getId() == idFile) {
								fileTemp.add(new XFile(fFileReconstructed));
							}
						}
						for(XFile fFile : fileList){
							if(fFile.getId() == idFile) {
								fileTemp.add(fFile);
							}
						}
					}
					if(fileTemp.size() == 3) {
						XSimilarity fSimilarity1 = new XSimilarity(graph,listFileAdja.get(0), fileTemp.get(0));
						XSimilarity fSimilarity2 = new XSimilarity(graph,listFileAdja.get(0), fileTemp.get(1));
						XSimilarity fSimilarity3 = new XSimilarity(graph,listFileAdja.get(0), fileTemp.get(2));
						// Each similarity receives the sum of the three adjacency values through
						// setHitFile. If the lowest hit is at most 0.15 and the other two are
						// within a ratio of 0.7, the file is filed in mapPairfile under the sorted
						// ids of those two files, so recordTwoNeighbors can merge it with others
						// between the same pair. Example: hits 0.1, 0.45 and 0.45 give ratio 1 and
						// a key; 0.1, 0.3 and 0.6 give 0.5 and nothing. On equal lowest hits the
						// earlier branch wins.
						double adjaRef = fSimilarity1.getBasinAdjaFile1() + fSimilarity2.getBasinAdjaFile1() + fSimilarity3.getBasinAdjaFile1();
						fSimilarity1.setHitFile(adjaRef);
						fSimilarity2.setHitFile(adjaRef);
						fSimilarity3.setHitFile(adjaRef);
						if( fSimilarity1.getHitFile() <= fSimilarity2.getHitFile() && fSimilarity1.getHitFile() <= fSimilarity3.getHitFile()) {
							if(fSimilarity1.getHitFile() <= 0.15 && (Math.min(fSimilarity2.getHitFile(), fSimilarity3.getHitFile())/Math.max(fSimilarity2.getHitFile(), fSimilarity3.getHitFile())) >= 0.7) {
								Pair<Integer> coupleFile = new Pair<Integer>(Math.min(fSimilarity2.getFile1().getId() , fSimilarity3.getFile1().getId()),Math.max(fSimilarity2.getFile1().getId() , fSimilarity3.getFile1().getId())); 
								if(!mapPairfile.containsKey(coupleFile)) {
									List<XFile> listFile = new ArrayList<XFile>();
									listFile.add(listFileAdja.get(0));
									mapPairfile.put(coupleFile, listFile);
								}else {
									mapPairfile.get(coupleFile).add(listFileAdja.get(0));
								}
							}
						}else if( fSimilarity2.getHitFile() <= fSimilarity1.getHitFile() && fSimilarity2.getHitFile() <= fSimilarity3.getHitFile()) {
							if(fSimilarity2.getHitFile() <= 0.15 && (Math.min(fSimilarity1.getHitFile(), fSimilarity3.getHitFile())/Math.max(fSimilarity1.getHitFile(), fSimilarity3.getHitFile())) >= 0.7) {
								Pair<Integer> coupleFile = new Pair<Integer>(Math.min(fSimilarity1.getFile1().getId() , fSimilarity3.getFile1().getId()),Math.max(fSimilarity1.getFile1().getId() , fSimilarity3.getFile1().getId()));
								if(!mapPairfile.containsKey(coupleFile)) {
									List<XFile> listFile = new ArrayList<XFile>();
									listFile.add(listFileAdja.get(0));
									mapPairfile.put(coupleFile, listFile);
								}else {
									mapPairfile.get(coupleFile).add(listFileAdja.get(0));
								}
							}
						}else if( fSimilarity3.getHitFile() <= fSimilarity1.getHitFile() && fSimilarity3.getHitFile() <= fSimilarity2.getHitFile()) {
							if(fSimilarity3.getHitFile() <= 0.15 && (Math.min(fSimilarity1.getHitFile(), fSimilarity2.getHitFile())/Math.max(fSimilarity1.getHitFile(), fSimilarity2.getHitFile())) >= 0.7) {
								Pair<Integer> coupleFile = new Pair<Integer>(Math.min(fSimilarity1.getFile1().getId() , fSimilarity2.getFile1().getId()),Math.max(fSimilarity1.getFile1().getId() , fSimilarity2.getFile1().getId()));
								if(!mapPairfile.containsKey(coupleFile)) {
									List<XFile> listFile = new ArrayList<XFile>();
									listFile.add(listFileAdja.get(0));
									mapPairfile.put(coupleFile, listFile);
								}else {
									mapPairfile.get(coupleFile).add(listFileAdja.get(0));
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Maps the id of each GOOD file in fileList to the file; a later file with a repeated id
	 * replaces an earlier one.
	 */
	private HashMap<Integer, XFile> findGoodFile() {
		HashMap<Integer, XFile> map = new HashMap<Integer, XFile>();
		for(XFile file : fileList) {
			if(file.getType() == TypeFile.GOOD) {
				map.put(file.getId(), file);
			}
		}
		return map;
	}

	/**
	 * Returns the distinct file numbers of the basin's graph neighbours other than its own, sorted
	 * ascending, so results for a file's head and queue can be compared.
	 */
	private List<Integer> findAdjacentFile(XBasin basin) { 
		List<Integer> listBasin = new ArrayList<Integer>();
		for(XBasin neighbors : graph.getNeighbors(basin) ) {
			if(neighbors.file != basin.file && !listBasin.contains(neighbors.file)) {
				listBasin.add(neighbors.file);
			}
		}
		Collections.sort(listBasin);
		return listBasin;
	}

	/**
	 * Clears and refills both maps from fileList. For each file, after renameAll, it collects the
	 * distinct file numbers of all neighbours of its cells other than the file's own id. One
	 * neighbour gives key (id, -2), two give (smaller, larger) so the same pair always makes the
	 * same key, and three give a set; files with other counts go in neither map. Example: file 4
	 * touching files 9 and 2 is listed under (2, 9).
	 */
	private void recordWay(HashMap<Pair<Integer>, List<XFile>> mapPairfile, HashMap<HashSet<Integer>, List<XFile>> mapThreefile) {
		mapPairfile.clear();
		mapThreefile.clear();
		for(XFile file : fileList) {
			file.renameAll();
			List<Integer> listBasin = new ArrayList<Integer>();
			for(XBasin basinToFile : file.getCellList()){
				Collection<XBasin> neighbors = graph.getNeighbors(basinToFile);
				for (XBasin neighb : neighbors) {
					if(neighb.file !=  file.getId() && !listBasin.contains(neighb.file)) {
						listBasin.add(neighb.file);
					}
				}
			}
			if(listBasin.size() == 2) {
				Pair<Integer> coupleFile = new Pair<Integer>(Math.min(listBasin.get(0), listBasin.get(1)),Math.max(listBasin.get(0), listBasin.get(1))); 
				if(!mapPairfile.containsKey(coupleFile)) {
					List<XFile> listFile = new ArrayList<XFile>();
					listFile.add(file);
					mapPairfile.put(coupleFile, listFile);
				}else {
					mapPairfile.get(coupleFile).add(file);
				}
			}else if(listBasin.size() == 1){
				Pair<Integer> coupleFile = new Pair<Integer>(listBasin.get(0), -2); 
				if(!mapPairfile.containsKey(coupleFile)) {
					List<XFile> listFile = new ArrayList<XFile>();
					listFile.add(file);
					mapPairfile.put(coupleFile, listFile);
				}else {
					mapPairfile.get(coupleFile).add(file);
				}
			}else if(listBasin.size() == 3) {
				Collections.sort(listBasin);
				HashSet<Integer> setFile = new HashSet<Integer>(listBasin);
				if(!mapThreefile.containsKey(setFile)) {
					List<XFile> listFile = new ArrayList<XFile>();
					listFile.add(file);
					mapThreefile.put(setFile, listFile);
				}else {
					mapThreefile.get(setFile).add(file);
				}
				
			}
		}
	}

	
	
	/**
	 * Grows files from each basin that has no file yet (file == -1) and marks that basin as the
	 * seed. createFile and verifFile return basins they removed from files, which are appended to
	 * cellList; the loop reads the size each round, so it visits them again and they can start
	 * files of their own. A file number is used up only when the new file keeps at least one cell.
	 */
	public void detectFile2010() {
		List<XBasin> cellList = new ArrayList<XBasin>(graph.getVertices());
		int i;
		int num_file = 0;
		List<XBasin> listBasin = new ArrayList<XBasin>();
		HashMap<Integer, XFile > mapFile = new HashMap<Integer, XFile>();
		
		for (i = 0; i < cellList.size(); i++) {
			XBasin cell = cellList.get(i);
			if (cell.file == -1) {
				listBasin.clear();
				cell.seed = true;
				XFile fFile = new XFile(num_file);
				mapFile.put(num_file, fFile);
				listBasin = createFile(num_file , mapFile, cell, fFile);
				if(listBasin.size() != 0) {
					cellList.addAll(listBasin);
				}
				listBasin.clear();
				listBasin = verifFile(fFile);
				if(listBasin.size() != 0) {
					cellList.addAll(listBasin);
				}
				if(fFile.getCellList().size() != 0) {
					fileList.add(fFile);
					num_file++;
				}
			}
		}
		// createFile can empty an older file by absorbing its seed, so empty files are dropped
		// afterwards; i steps back after each removal so the next file is not skipped.
		for (i=0; i< fileList.size(); i++) {
			if (fileList.get(i).getCellList().size() < 1) {
				fileList.remove(i);
				i--;
			}
		}
	}

	/**
	 * Walks forward from cell, adding basins to the queue of fFile and numbering each walked basin
	 * num_file. p1 sits 10 pixels behind the cell, against director with y flipped for image rows:
	 * director (1, 0) puts p1 at (x - 10, y), so the walk heads right. Each step scores the
	 * current cell's neighbours by the folded angle also used in findFirstNeighbor and may extend
	 * the walk list; when nothing is appended the loop runs out and the walk stops.
	 */
	private List<XBasin> createFile(int num_file , HashMap<Integer, XFile> mapFile, XBasin cell , XFile fFile) {
		HashMap<Double,XBasin> angleVsBasin = new HashMap<Double,XBasin>();
		List<XBasin> listParcoursRight = new ArrayList<XBasin>();
		List<Double> listAngle = new ArrayList<Double>();
		fFile.addHeadCell(cell);
		listParcoursRight.add(cell);
		double xD = director.x * 10;
		double yD = director.y * 10;
		Point p1 = new Point(cell.getCenter().x - (int)xD , cell.getCenter().y +(int) yD);
		List<XBasin> listBasin = new ArrayList<XBasin>();
		double hit = 0;
		for(int j = 0; j< listParcoursRight.size(); j++) {
			listParcoursRight.get(j).file = num_file;		
			listAngle.clear();
			Point p2 = listParcoursRight.get(j).getCenter();
			XBasin basinCurrent = listParcoursRight.get(j); 
			Collection<XBasin> neighbors = graph.getNeighbors(listParcoursRight.get(j));
			for (XBasin neighb : neighbors) {
				if (neighb.getCenter() != p1) {
					Point p3 = neighb.getCenter();
				    Double angle = Math.abs(Math.toDegrees(Math.atan2(p1.y - p2.y, p1.x - p2.x)- Math.atan2(p3.y - p2.y, p3.x-p2.x)));
				    angle = Math.abs(180 - angle);
					if (angle < 120) {
						listAngle.add(angle);
						angleVsBasin.put(angle, neighb);
					}			
				}				
			} 
			
			if (listAngle.size() != 0) {
				Collections.sort(listAngle);
				// Two neighbours below 35 degrees and within 8 degrees of each other are separated
				// by surface similarity, the size difference over the size sum, where 0 means
				// equal pixel counts. With the current cell at 100 pixels, candidates of 90 and
				// 130 pixels score about 0.053 and 0.130, so the first is taken; equal scores fall
				// back to how well each edge length matches the distance from p1 to the current
				// centre.
				if(listAngle.size() > 1 && listAngle.get(0) < 35 && listAngle.get(1) < 35 && Math.abs(listAngle.get(0)-listAngle.get(1)) < 8) {
					XBasin noeudV0 = angleVsBasin.get(listAngle.get(0));
					XBasin noeudV1 = angleVsBasin.get(listAngle.get(1));
					XBasin noeudV = null;
					double hitSurfaceRef = basinCurrent.getPixelList().size();
					double hitSurfaceV0 = Math.abs(hitSurfaceRef - noeudV0.getPixelList().size()) / (hitSurfaceRef + noeudV0.getPixelList().size());
					double hitSurfaceV1 = Math.abs(hitSurfaceRef - noeudV1.getPixelList().size()) / (hitSurfaceRef + noeudV1.getPixelList().size());
					double hitEdV0 = Math.sqrt((noeudV0.getCenter().x - p2.x) * (noeudV0.getCenter().x - p2.x) + (noeudV0.getCenter().y - p2.y) * (noeudV0.getCenter().y - p2.y));
					double hitEdV1 = Math.sqrt((noeudV1.getCenter().x - p2.x) * (noeudV1.getCenter().x - p2.x) + (noeudV1.getCenter().y - p2.y) * (noeudV1.getCenter().y - p2.y));
					Double hitV0 = hitSurfaceV0 ;
					Double hitV1 = hitSurfaceV1 ;
					// on equal surface similarity, prefer the neighbor whose edge length matches best
					if(hitV0.doubleValue() == hitV1.doubleValue()) {
						 double hitEdgeRef = Math.sqrt((p2.x - p1.x) * (p2.x - p1.x) + (p2.y - p1.y) * (p2.y - p1.y));
						 double hitEdgeV0 = Math.abs(hitEdgeRef - hitEdV0) / (hitEdgeRef + hitEdV0);
						 double hitEdgeV1 = Math.abs(hitEdgeRef - hitEdV1) / (hitEdgeRef + hitEdV1);
						 
						 if (hitEdgeV0 < hitEdgeV1) {
							 	noeudV = noeudV0;
								hit = hitV0;
						 } else {
							 	noeudV = noeudV1;
								hit = hitV1;
						 }
					}else if(hitV0 < hitV1) {
						noeudV = noeudV0;
						hit = hitV0;
					} else{
						noeudV = noeudV1;
						hit = hitV1;
					}
					
					
					// A candidate already in a file is handled by its role there. If it is that
					// file's seed, the whole other file is appended to this one and emptied, but
					// the walk does not go on through it. Otherwise it is taken only when the new
					// score is no higher than the one it holds: the other file is cut at it, the
					// cut basins are returned for revisiting, and the walk continues from it.
					if (noeudV.file != -1) {							
						if(noeudV.seed) {
								XFile fileToRemoveCell = mapFile.get(noeudV.file);
								fFile.addListcell(fileToRemoveCell.getCellList());
								noeudV.seed = false;
								noeudV.hit = hit;
								fileToRemoveCell.getCellList().clear();
						}else {
							if(hit <= noeudV.hit) {
								XFile fileToRemoveCell = mapFile.get(noeudV.file);
								listBasin.addAll(fileToRemoveCell.removeFrom(noeudV));
								listParcoursRight.add(noeudV);
								fFile.addQueueCell(noeudV);
								noeudV.seed = false;
								noeudV.hit = hit;
								p1 = p2;
							}
						}
					} else {
						// An unclaimed candidate is appended, keeps its score in hit, and p1 moves
						// to the current centre so the next angle is measured along the chain just
						// built.
						listParcoursRight.add(noeudV);
						fFile.addQueueCell(noeudV);
						noeudV.seed = false;
						noeudV.hit = hit;
						p1 = p2;
					}
				} else if (listAngle.get(0) < 35) {
					XBasin noeudV = angleVsBasin.get(listAngle.get(0));
					double hitSurfaceRef = basinCurrent.getPixelList().size();
					double hitSurfaceV0 = Math.abs(hitSurfaceRef - noeudV.getPixelList().size()) / (hitSurfaceRef + noeudV.getPixelList().size());
					Double hitV0 = hitSurfaceV0 ;
					hit = hitV0;
					if (noeudV.file != -1) {		
						if(hit <= noeudV.hit) {
							XFile fileToRemoveCell = mapFile.get(noeudV.file);
							listBasin.addAll(fileToRemoveCell.removeFrom(noeudV));
							listParcoursRight.add(noeudV);
							noeudV.seed = false;
							fFile.addQueueCell(noeudV);
							noeudV.hit = hit;
							p1 = p2;
						}
					}else {
						listParcoursRight.add(noeudV);
						fFile.addQueueCell(noeudV);
						noeudV.seed = false;
						noeudV.hit = hit;
						p1 = p2;
					}
				}
			}
		}
		return listBasin;
	}
           
	/**
	 * Checks the file backwards, from its last cell toward index 1, stopping at the first seed.
	 * The reference point lies 10 pixels on the far side, with director reversed: director (1, 0)
	 * puts p1 at (x + 10, y). At each cell the best-continuing neighbour is chosen as in
	 * createFile, with a 15-degree tie tolerance; if it is not the previous cell in the list, or
	 * no neighbour is below 35 degrees, the cell is marked for removal.
	 */
	private List<XBasin> verifFile(XFile fFile) {
		int W = graphDisplay.getWidth() - 1;
		HashMap<Double,XBasin> angleVsBasin = new HashMap<Double,XBasin>();
		List<Double> listAngle = new ArrayList<Double>();
		List<XBasin> listBasin = new ArrayList<XBasin>();
		XBasin basinFromRemove = null;
		angleVsBasin.clear();
		Boolean removeBasin = false;
		XBasin cell = fFile.getCellList().getLast();
		double xD = director.x * (-10);
		double yD = director.y * (-10);
		Point p1 = new Point(cell.getCenter().x - (int)xD , cell.getCenter().y +(int) yD);
		for(int j = (fFile.getCellList().size() - 1); j > 0; j--) {
			if(!fFile.getCellList().get(j).seed) {
				listAngle.clear();
				Point p2 = fFile.getCellList().get(j).getCenter();
				XBasin basinCurrent = fFile.getCellList().get(j); 
				Collection<XBasin> neighbors = graph.getNeighbors(fFile.getCellList().get(j));
				
				for (XBasin neighb : neighbors) {
					if (neighb.getCenter() != p1) {
						Point p3 = neighb.getCenter();
					    Double angle = Math.abs(Math.toDegrees(Math.atan2(p1.y - p2.y, p1.x - p2.x)- Math.atan2(p3.y - p2.y, p3.x-p2.x)));
					    angle = Math.abs(180 - angle);
						if (angle < 120) {
							listAngle.add(angle);
							angleVsBasin.put(angle, neighb);
						}			
					}			
				}
				
				if (listAngle.size() != 0) {
					Collections.sort(listAngle);
					if(listAngle.size() > 1 && listAngle.get(0) < 35 && listAngle.get(1) < 35 && Math.abs(listAngle.get(0) - listAngle.get(1)) <= 15 ) {
						XBasin noeudV0 = angleVsBasin.get(listAngle.get(0));
						XBasin noeudV1 = angleVsBasin.get(listAngle.get(1));
						XBasin noeudV = null;
						double hitSurfaceRef = basinCurrent.getPixelList().size();
						double hitSurfaceV0 = Math.abs(hitSurfaceRef - noeudV0.getPixelList().size()) / (hitSurfaceRef + noeudV0.getPixelList().size());
						double hitSurfaceV1 = Math.abs(hitSurfaceRef - noeudV1.getPixelList().size()) / (hitSurfaceRef + noeudV1.getPixelList().size());
						double hitEdV0 = Math.sqrt((noeudV0.getCenter().x - p2.x) * (noeudV0.getCenter().x - p2.x) + (noeudV0.getCenter().y - p2.y) * (noeudV0.getCenter().y - p2.y));
						double hitEdV1 = Math.sqrt((noeudV1.getCenter().x - p2.x) * (noeudV1.getCenter().x - p2.x) + (noeudV1.getCenter().y - p2.y) * (noeudV1.getCenter().y - p2.y));
						Double hitV0 = hitSurfaceV0 ;
						Double hitV1 = hitSurfaceV1 ;
						if(hitV0.doubleValue() == hitV1.doubleValue()) {
							 double hitEdgeRef = Math.sqrt((p2.x - p1.x) * (p2.x - p1.x) + (p2.y - p1.y) * (p2.y - p1.y));
							 double hitEdgeV0 = Math.abs(hitEdgeRef - hitEdV0) / (hitEdgeRef + hitEdV0);
							 double hitEdgeV1 = Math.abs(hitEdgeRef - hitEdV1) / (hitEdgeRef + hitEdV1);
							 if (hitEdgeV0 < hitEdgeV1) {
								 	noeudV = noeudV0;
							 } else{
								 noeudV = noeudV1;
							 }
						}else if(hitV0 < hitV1) {
							noeudV = noeudV0;
						} else{
							noeudV = noeudV1;
						}

						// On a break, p1 moves to the image's right edge, or to the left edge when
						// no candidate qualified, on the previous cell's row. Only the last marked
						// cell, the one with the lowest index, is kept and handed to
						// removeAllFromRight, whose result is returned.
						if (noeudV != fFile.getCellList().get(j - 1)) {
							removeBasin = true;
							basinFromRemove = basinCurrent;
							p1 = new Point(W, fFile.getCellList().get(j - 1).getCenter().y);
						} else		p1 = p2;
					}else if (listAngle.get(0) < 35) {
						XBasin noeudV = angleVsBasin.get(listAngle.get(0));
						if(noeudV != fFile.getCellList().get(j - 1)) {
							removeBasin = true;
							basinFromRemove = basinCurrent;
							p1 = new Point(W, fFile.getCellList().get(j - 1).getCenter().y);
						}else {
							p1 = p2;
						}
					}else{
						removeBasin = true;
						basinFromRemove = basinCurrent;
						p1 = new Point(0, fFile.getCellList().get(j - 1).getCenter().y);
					}
				}
			} else {
				// Setting j to -10 ends the loop at the first seed cell.
				j = -10;
			}
		}
		if(removeBasin) { 
			listBasin = fFile.removeAllFromRight(basinFromRemove);
		}
		return listBasin;
	}
	
	/**
	 * Opens an ImageJ window showing one basin in a random colour, each channel below 220, on a
	 * white background, with its centre pixel red; the title carries the file number and ii.
	 */
	public void display8 (XBasin basin, int numFile , int ii) {
		ImageProcessor dataDisplay = new ByteProcessor(graphDisplay.getWidth(),graphDisplay.getHeight());
		dataDisplay.invert();
		dataDisplay = dataDisplay.convertToRGB();
		
		Random r=new Random();
		int[] couleur={r.nextInt(220),r.nextInt(220),r.nextInt(220)};
		List<Point> listpix = basin.getPixelList();
		for(int j = 0; j< listpix.size(); j++) {
			Point p = listpix.get(j);
			dataDisplay.putPixel(p.x, p.y, couleur);
		}
		couleur = new int[]{255, 0, 0};
		dataDisplay.putPixel(basin.getCenter().x, basin.getCenter().y, couleur);
		new ImagePlus("file" + numFile + "\tN\u00b0" + ii, dataDisplay).show();
	}
	
	@SuppressWarnings("unused")
	private void hitfile(HashMap<Double,XBasin> angleVsBasin , HashMap<Integer, XFile> mapFile, List<Double> listAngle , XFile fFile, XBasin currentBasin) {
		Collections.sort(listAngle);
		XBasin noeudV = angleVsBasin.get(listAngle.get(0));
		if (noeudV.file != -1) {
			if (noeudV.hit > listAngle.get(0)) {
				 int numFile = noeudV.file;
				 fFile.getCellList().add(noeudV);
				 Point p1 = new Point(graphDisplay.getWidth() - 1, currentBasin.getCenter().y);
				 Point p2 = currentBasin.getCenter();
				 Point p3 = noeudV.getCenter();
				 double angle = Math.abs(Math.toDegrees(Math.atan2(p1.y - p2.y, p1.x - p2.x)- Math.atan2(p3.y - p2.y, p3.x-p2.x)));
			     angle = Math.abs(180 - angle);
				 noeudV.hit = listAngle.get(0);
			} else {
				listAngle.remove(0);
				if(listAngle.size() != 0) {
					hitfile(angleVsBasin , mapFile, listAngle, fFile, currentBasin);
				}
			}
		} else {
			fFile.getCellList().add(noeudV);
			Point p1 = new Point(graphDisplay.getWidth() - 1, currentBasin.getCenter().y);
			Point p2 = currentBasin.getCenter();
			Point p3 = noeudV.getCenter();
			double angle = Math.abs(Math.toDegrees(Math.atan2(p1.y - p2.y, p1.x - p2.x)- Math.atan2(p3.y - p2.y, p3.x-p2.x)));
		    angle = Math.abs(180 - angle);
			noeudV.hit = listAngle.get(0) + (angle*2);
		}
		
	}
	
	
	private void display3() {
		ImageProcessor dataDisplay = new ByteProcessor(graphDisplay.getWidth(),graphDisplay.getHeight());
		dataDisplay = dataDisplay.convertToRGB();
		Point point = new Point();
		int[] couleurCentre = new int[]{255, 255, 255};
		int[] couleur = new int[3];
		int good = 0;
		int verified = 0;
		int undefined = 0;
		for(XFile file : fileList) {
			Random r=new Random();
			if(file.getType() == TypeFile.VERIFIED) {
				couleur = new int[]{r.nextInt(120),r.nextInt(170),255};
			verified++;
			}else 
			if (file.getType() == TypeFile.GOOD) {
				couleur = new int[]{r.nextInt(160),255,r.nextInt(160)};
				good++;
			} else if(file.getType() == TypeFile.UNDEFINED) {
				couleur = new int[]{255,r.nextInt(210),r.nextInt(210)};
				undefined++;
			} else if(file.getType() == TypeFile.BAD) {
				couleur = new int[]{r.nextInt(40)+170,r.nextInt(40)+170,r.nextInt(40)+170};
			} else if(file.getType() == TypeFile.BORDER) {
				couleur = new int[]{r.nextInt(120),r.nextInt(120),r.nextInt(120)};
				verified++;
			}
			for(XBasin celll: file.getCellList()) {	
				if(celll.seed) {
					List<Point> listpix = celll.getPixelList();
					for(int j = 0; j< listpix.size(); j++) {
						Point p = listpix.get(j);
						dataDisplay.putPixel(p.x, p.y, couleur);
					}
					point = celll.getCenter();
					dataDisplay.putPixel(point.x, point.y, couleurCentre);
					dataDisplay.putPixel(point.x, point.y+1, couleurCentre);
					dataDisplay.putPixel(point.x, point.y-1, couleurCentre);
					dataDisplay.putPixel(point.x+1, point.y+1, couleurCentre);
					dataDisplay.putPixel(point.x+1, point.y-1, couleurCentre);
					dataDisplay.putPixel(point.x+1, point.y, couleurCentre);
					dataDisplay.putPixel(point.x-1, point.y-1, couleurCentre);
					dataDisplay.putPixel(point.x-1, point.y+1, couleurCentre);
					dataDisplay.putPixel(point.x-1, point.y, couleurCentre);
				}else {
					List<Point> listpix = celll.getPixelList();
					for(int j = 0; j< listpix.size(); j++) {
						Point p = listpix.get(j);
						dataDisplay.putPixel(p.x, p.y, couleur);
					}
					point = celll.getCenter();
					dataDisplay.putPixel(point.x, point.y, couleurCentre);
				}
			}
		}
		good = (good*100) / fileList.size();
		verified = (verified*100) / fileList.size();
		undefined = (undefined*100) / fileList.size();
		new ImagePlus("file",dataDisplay).show();
		
	}

	
	
	public void recordFile(XFile fFile , XBasin cell, int numFile, Point point) {
		fFile.addQueueCell(cell);
		cell.file = numFile;
		HashMap<Double,XBasin> angleVsBasin = new HashMap<Double,XBasin>();
		List<Double> listAngle = new ArrayList<Double>();
		Double angle = 0.0;
		Collection<XBasin> neighbors = graph.getNeighbors(cell);
		for (XBasin neighb : neighbors) {
				angle = Math.toDegrees(Math.atan2(point.y- cell.getCenter().y, point.x - cell.getCenter().x) - Math.atan2(cell.getCenter().y - neighb.getCenter().y, cell.getCenter().x - neighb.getCenter().x));
				angle = Math.abs(180 - angle);
				if (angle < 90) {
					listAngle.add(angle);
					angleVsBasin.put(angle, neighb);
				}
		}
		if (listAngle.size() != 0) {
			Collections.sort(listAngle);
			if (Math.toDegrees(listAngle.get(0)) < 5) {
				recordFile(fFile , angleVsBasin.get(listAngle.get(0)), numFile, angleVsBasin.get(listAngle.get(0)).getCenter());
			} else {
				recordFile(fFile , angleVsBasin.get(listAngle.get(0)), numFile, angleVsBasin.get(listAngle.get(0)).getCenter());
			}
		}
	}
	
	
	private void setRegressionStraight() {
		for (XFile file : fileList) {
			if (file.size() >= 2) XUtils.regression(file, director ,lengthOfRegression);
			else XUtils.regression(file, director);
		}
	}
	
	/**
	 * Fits the regression lines of one file, passing lengthOfRegression when the file has two or
	 * more cells.
	 */
	private void setRegressionStraight(XFile file) {
		if (file.size() >= 2) XUtils.regression(file,director, lengthOfRegression);
		else XUtils.regression(file, director);
	}
	
	
	/**
	 * Recursive method that fills a file from his Head.
	 * 
	 * @param file
	 * @param cell
	 * @param num
	 * @param dir
	 */
	private void recFile(XFile file , XBasin cell, int num, Vector2d dir) {
		cell.file = num;
		
		// A dir equal to director grows the queue; any other dir grows the head.
		if (dir.x == director.x &  dir.y == director.y) {
			file.addQueueCell(cell);
		} else {
			file.addHeadCell(cell);
		}
		
		Collection<XBasin> neighbors = graph.getNeighbors(cell);
		int dif = 360;
		XBasin nextCell = null;
		XEdge nextEdge = null;
		Vector2d edge_vector = null;
		for (XBasin cellC : neighbors) {
			XEdge edge = graph.findEdge(cell, cellC);
			if (edge.getStatus() == 1) {
				Vector2d direction_temp = new Vector2d(dir);
				Point O = cell.getCenter();
				Point A = edge.getFirstPointOfAdjacence();
				Point B = edge.getLastPointOfAdjacence();
				if (O.equals(A)) {
					edge_vector = new Vector2d(B.x - O.x, O.y - B.y) ;					
				} else if (O.equals(B)){
					edge_vector = new Vector2d(A.x - O.x, O.y - A.y) ;
				} else{
					System.err.println("edge dont have common point with cell");
					}
				
				edge_vector.normalize();
				
				int ps = (int) ((direction_temp.x * edge_vector.x) + (direction_temp.y * edge_vector.y));
				if(ps < 0) direction_temp = new Vector2d(-direction_temp.x,-direction_temp.y);
				
				// Each status-1 neighbour is scored by the whole-degree angle between dir and the
				// normalised edge vector, y flipped for image rows; the smallest wins, starting
				// from 360.
				int localdif = (int) Math.toDegrees(direction_temp.angle(edge_vector));
				if (localdif < dif) {
					dif = localdif;
					nextCell = cellC;
					nextEdge = edge;
				}
			}
		}
		// The walk continues through the edge-based overload only when the best neighbour is
		// within 20 degrees, has no file yet, and its edge is shorter than twice the structure's
		// average edge length.
		if (nextCell != null && (dif < 20 & nextCell.file == -1 & nextEdge.getDistanceAdjacence() < (structure.getAverageEdgeLength() * 2)) ) {
				recFile(file, nextCell, nextEdge,num, dir);
			}
	}
	
	
	
	/**
	 * Recursive method that fills a file from one of his edges.
	 * 
	 * @param file
	 * @param cell
	 * @param edge
	 * @param num
	 * @param dir
	 */
	private void recFile(XFile file , XBasin cell, XEdge edge, int num, Vector2d dir) {
		int inter_edge_dif;
		cell.file = num;
		// Same head or queue rule as the cell-based overload, but the cell is threaded in together
		// with the edge that reached it.
		if (dir.x == director.x &  dir.y == director.y) {
			file.threadQueue(cell, edge);
		} else {
			file.threadHead(cell, edge);
		}
		
		Collection<XBasin> neighbors = graph.getNeighbors(cell);
		int dif = 360;
		XBasin nextCell = null;
		XEdge nextEdge = null;
		Vector2d edge_vector = null;
		for (XBasin cellC : neighbors) {
			XEdge edgeC = graph.findEdge(cell, cellC);
			if (edgeC.getStatus() == 1) {
				Vector2d direction_temp = new Vector2d(dir);
				Point A = cell.getCenter();
				Point B = cellC.getCenter();
				edge_vector = new Vector2d(B.x - A.x, A.y - B.y);
				
				edge_vector.normalize();
				
				int ps = (int) ((direction_temp.x * edge_vector.x) + (direction_temp.y * edge_vector.y));
				if(ps < 0) direction_temp = new Vector2d(-direction_temp.x,-direction_temp.y);
				
				int localdif = (int)Math.toDegrees(direction_temp.angle(edge_vector));
				if (localdif < dif) {
					dif = localdif;
					nextCell = cellC;
					nextEdge = edgeC;
				}
			}
		}
		// Continues only when XUtils.getAngle between the arriving edge and the next one exceeds
		// 160, the next cell has no file, and its edge is shorter than twice the file's average
		// gap.
		if (nextCell != null) {
			inter_edge_dif = XUtils.getAngle(edge, nextEdge);
			if (inter_edge_dif > 160 & nextCell.file == -1 & nextEdge.getDistanceAdjacence() < (file.getAverageGap() * 2) ) {
				recFile(file, nextCell, nextEdge, num, dir);
			}
		}
	}
	
	/**
	 * Join the head or queue of file with other files.
	 */
	private void joinFileSections() {
		Collections.sort(fileList);
		XFileLIFO lifo = new XFileLIFO(fileList);
		while(!lifo.isEmpty()) {
			boolean change = false;
			XFile current_file = lifo.getFirst();
			String[] result_head = tryToFitFileSections("head" , lifo , current_file);
			if (result_head != null) {
				XFile candidate = lifo.getFile(Integer.parseInt(result_head[0]));
				String candidate_co = result_head[1];
				String[] candidate_return = tryToFitFileSections(candidate_co, lifo, candidate);
				if (candidate_return != null) {
					XFile candidate_re = lifo.getFile(Integer.parseInt(candidate_return[0]));
					if(current_file.equals(candidate_re)) {
						fuseFiles(current_file ,"head", candidate ,candidate_co);
						lifo.remove(candidate);
						change = true;
					}
				}
			}
			String[] result_queue = tryToFitFileSections("queue" , lifo, current_file);
			if (result_queue != null) {
				XFile candidate = lifo.getFile(Integer.parseInt(result_queue[0]));
				String candidate_co = result_queue[1];
				String[] candidate_return = tryToFitFileSections(candidate_co, lifo, candidate);
				if (candidate_return != null) {
					XFile candidate_re = lifo.getFile(Integer.parseInt(candidate_return[0]));
					if(current_file.equals(candidate_re)) {
						fuseFiles(current_file , "queue", candidate ,candidate_co);
						lifo.remove(candidate);
						change = true;
					}
				}
			}
			if(!change) lifo.remove();
		}
	}
	
	
	/**
	 * fuse two fileSection with a common edge link.
	 * @param mainFile
	 * @param start_status
	 * @param fileToFit
	 * @param end_status
	 */
	private void fuseFiles(XFile mainFile, String start_status, XFile fileToFit ,String end_status) {
		XBasin start_cell = null;
		if (start_status.equals("head")) {
			start_cell = mainFile.getCellHead();
		} else {
			start_cell = mainFile.getCellQueue();
		}
		XBasin end_cell = null;
		if (end_status.equals("head")) {
			end_cell = fileToFit.getCellHead();
		} else {
			end_cell = fileToFit.getCellQueue();
		}
		XEdge edge = graph.findEdge(start_cell, end_cell);
		// if no link: build one
		if (edge == null) {
			edge = new XEdge();
			Point A = start_cell.getCenter();
			Point B = end_cell.getCenter();
			edge.setAdjacentLine(XUtils.getLine(A.x, A.y, B.x, B.y));
			edge.setStatus(3);
			graph.addEdge(edge, start_cell, end_cell);
		} else {
			edge.setStatus(4);
		}
		if (start_status.equals("head")) {
			mainFile.addHeadEdge(edge);
		} else {
			mainFile.addQueueEdge(edge);
		}
		mainFile.fuse(fileToFit , start_status , end_status);
		setRegressionStraight(mainFile);
		fileList.remove(fileToFit);
	}
	
	/**
	 * Returns the candidate file id as text and its end, "head" or "queue", or null. Candidates
	 * are end cells of other files within two short hops of the chosen end; the one with the
	 * smallest XUtils.getDistanceFiles value, up to 1000, wins, and a later equal value replaces
	 * an earlier one.
	 */
	private String[] tryToFitFileSections(String start_status, XFileLIFO lifo, XFile current_file) {
		String[] result = (String[])null;
		XBasin start_cell;
		if (start_status.equals("head")) {
			start_cell = current_file.getCellHead();
		} else {
			start_cell = current_file.getCellQueue();
		}
		List<XBasin> neighbors_L1_L2 = neighborsLevel1_2(start_cell,current_file);
		int min_dist = 1000;
		XFile file_to_fit = null;
		XBasin tie_cell = null;
		String end_status = null;
		for (XBasin neighbor_cell : neighbors_L1_L2) {
			if (!current_file.getCellList().contains(neighbor_cell)) {
				XFile neighbor_file = lifo.getFile(neighbor_cell.file);
				if (neighbor_file != null){
					String end_status_temp = null;
					if (neighbor_file.getCellHead().equals(neighbor_cell)) {
						end_status_temp = "head";
					} else if (neighbor_file.getCellQueue().equals(neighbor_cell)) {
						end_status_temp = "queue";
					}
					if (end_status_temp != null) {
						int dist = 0;
						if (end_status_temp.equals("head")) {
							if(start_status.equals("head")) {
								dist = XUtils.getDistanceFiles(director , current_file.C_head, neighbor_file.C_head);
							} else {
								dist = XUtils.getDistanceFiles(director , current_file.C_queue, neighbor_file.C_head);								
							}
						} else if (end_status_temp.equals("queue")) {
							if(start_status.equals("head")) {
								dist = XUtils.getDistanceFiles(director , current_file.C_head, neighbor_file.C_queue);
							}else {
								dist = XUtils.getDistanceFiles(director , current_file.C_queue, neighbor_file.C_queue);								
							}
						}
						if (dist <= min_dist) {
							boolean file_one_reg = false;
							// When the same file turns up again at another cell, the cell nearer
							// the start cell is kept as the tie point.
							if (file_to_fit != null && file_to_fit.equals(neighbor_file)) {
								if(start_cell.getCenter().distance(tie_cell.getCenter()) < start_cell.getCenter().distance(neighbor_cell.getCenter())){
									file_one_reg = true;
								}
							}
							if (!file_one_reg) {
								tie_cell = neighbor_cell;
								end_status = end_status_temp;	
							}
							min_dist = dist;
							file_to_fit = neighbor_file;
						}
					}
				}
			}
		}
		// The bridging edge is taken from the graph or built temporarily without being added. It
		// must be shorter than twice the average gap of the current file, or of the candidate when
		// current_file.isSingle(); when both are single it never qualifies. With an average gap of
		// 6, a bridge of 11 passes and 12 fails.
		if(file_to_fit != null){
			XEdge edge = graph.findEdge(start_cell, tie_cell);
			if (edge == null) {
				edge = new XEdge();
				Point A = start_cell.getCenter();
				Point B = tie_cell.getCenter();
				edge.setAdjacentLine(XUtils.getLine(A.x, A.y, B.x, B.y));
			}
			boolean edgeLength = false;
			if (!current_file.isSingle()) {
				if (edge.getDistanceAdjacence() < (current_file.getAverageGap() * 2)) {
					edgeLength = true;
				}
			}else {
				if (!file_to_fit.isSingle()) {
					if (edge.getDistanceAdjacence() < (file_to_fit.getAverageGap() * 2)) {
						edgeLength = true;
					}
				}else System.err.println("connection of tow single file impossible");
			} 
			if(edgeLength) {
				XEdge previous_edge = null;
				int alpha = -1;
				if (!current_file.isSingle()) {
					if (start_status.equals("head")) {
						previous_edge = current_file.getEdgeHead();
					} else {
						previous_edge = current_file.getEdgeQueue();
					}
					alpha = XUtils.getAngle(edge, previous_edge);
				}
				XEdge next_edge = null;
				int beta = -1;
				if (!file_to_fit.isSingle()) {
					if (end_status.equals("head")) {
						next_edge = file_to_fit.getEdgeHead();
					} else {
						next_edge = file_to_fit.getEdgeQueue();
					}
					beta = XUtils.getAngle(edge, next_edge);
				}
				// The bridge must make an angle of at least 130 by XUtils.getAngle with the
				// current end edge and, unless the candidate isSingle, with its end edge too; when
				// current_file.isSingle(), both tests are skipped.
				boolean oktofuse = false;
				if (!current_file.isSingle()){
					if (alpha >= 130) {
						if (!file_to_fit.isSingle()){
							if (beta >= 130) {
								oktofuse = true;
							}
						}else {
							oktofuse = true;
						}
					}
				} else {
					oktofuse = true;
				}
				if (oktofuse) {
					result = new String[2];
					result[0] = String.valueOf(file_to_fit.getId());
					result[1] = end_status;
				}
			}
		}
		return result;
	}

	/**
	 * @param cell
	 * @return the neighbor basins of Level 1 and Level 2
	 */
	private List<XBasin> neighborsLevel1_2(XBasin cell , XFile file) {
		ArrayList<XBasin> neighbors_L1_L2 = new ArrayList<XBasin>();
		Collection<XBasin> neighborsLevel1 = new ArrayList<XBasin>();
		neighborsLevel1 = graph.getNeighbors(cell);
		for (XBasin basin : neighborsLevel1) {
			XEdge edge = graph.findEdge(cell, basin);
			if (!file.isSingle()) {
				if (edge.getDistanceAdjacence() < file.getAverageGap() * 2) {
					neighbors_L1_L2.add(basin);
				}
			} else {
				if (edge.getDistanceAdjacence() < (structure.getAverageEdgeLength() * 2)) {
					neighbors_L1_L2.add(basin);
				}
			}
		}
		List<XBasin> tempList = new ArrayList<XBasin>(neighbors_L1_L2);
		for (XBasin basin : tempList) {
			Collection<XBasin> neighborsL2 = 	graph.getNeighbors(basin);
			for(XBasin basin2: neighborsL2) {
				if (!neighbors_L1_L2.contains(basin2)) {
					XEdge edge = graph.findEdge(basin, basin2);
					if (!file.isSingle()) {
						if (edge.getDistanceAdjacence() < file.getAverageGap() * 2) {
							neighbors_L1_L2.add(basin2);
						}
					} else {
						if (edge.getDistanceAdjacence() < (structure.getAverageEdgeLength() * 2)) {
							neighbors_L1_L2.add(basin2);
						}
					}
				}
			}
		}
		return neighbors_L1_L2;
	}
	
	/**
	 * Sorts fileList and takes the last file's getLength as the maximum. Each file gets
	 * cell_ratio, the percentage of its status-1 cells relative to getLength, and length_ratio,
	 * its length as a percentage of the maximum, both by integer division: length 8 with 6
	 * status-1 cells and a maximum of 20 gives 75 and 40. An empty fileList makes get(-1) throw
	 * IndexOutOfBoundsException.
	 */
	public void setFileRatio() {
		Collections.sort(fileList);
		int max_length = fileList.get(fileList.size() - 1).getLength();
		for(XFile file : fileList) {
			int sumcell = 0;
			for (XBasin cell : file.getCellList()){
				if(cell.getStatus() == 1){
					sumcell++;
				}
			}
			file.setCell_ratio(sumcell * 100 / file.getLength());
			file.setLength_ratio(file.getLength() * 100 / max_length);
		}
	}
	
}
