/*
 * Builds an undirected graph whose vertices are the watershed basins held by an FData and whose
 * edges are boundary records between two basins, then runs the striation pipeline on it.
 * Construction drops edges lacking a basin id and reads mask 0 to derive two threshold levels.
 * fuseBasins merges basins across boundaries the mask marks, analyzeEdgeAngulation finds the
 * dominant edge angle and its unit vector director, and selectOrientedEdges tags edges by that
 * angle and stores the average kept-edge length. detectFile2010 then chains basins into FFile
 * objects along director, and recordFile regroups those files by the neighbouring files around
 * them. The graph, the basins' file, seed and hit fields and fileList are shared mutable state, so
 * director must be set before detectFile2010 runs and files must exist before recordFile; the
 * display methods only draw that state into new ImageJ processors.
 */
package dordaza;

import dordaza.FEnumTypeFile.TypeFile;

import edu.uci.ics.jung.algorithms.layout.FRLayout;
import edu.uci.ics.jung.algorithms.layout.Layout;
import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.graph.UndirectedSparseGraph;
import edu.uci.ics.jung.graph.util.Pair;
import edu.uci.ics.jung.visualization.BasicVisualizationServer;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Set;

import javax.swing.JFrame;
import javax.vecmath.Vector2d;

import utilities.Saverx;

public class FGraph{
	
	@SuppressWarnings("unused")private FData structure; // La structure qui contient toutes les infos
	private  Graph<FBasin,FEdge> graph; // le graphe non dirigé
	private ImageProcessor graphDisplay; // image de référence pour les dimensions
	public int dist[]; // un histogramme utilisé pour estimer l'angle dominant dans le graphe
	public int angle_min; // décalage de l'histogramme (valeur absolue de l'angle minimal des arêtes)
	private int direction; // la direction dominante
	private Vector2d director; // la direction des stries
	private int marginangulation=40; // l'angle de tolérance autour de la direction dominante 
	/**
	 * Set by findThresholdOfFusion to the higher of the two strongest levels found in mask 0,
	 * minus 10.
	 */
	private int maxLevelOfFalseEdgeS;
	/**
	 * Set by findThresholdOfFusion to the lower of those two levels, plus 10.
	 */
	private int minLevelOfFalseEdgeA;
	/**
	 * Holds 2, the same count that setRegressionStraight passes literally to FUtils.regression for
	 * files of two or more cells.
	 */
	private final int lengthOfRegression=2;

	/**
	 * Strands of basins built by detectFile2010; recordFile, fuseFiles and the tagging methods
	 * merge, remove and retype its entries in place, and every display method reads it.
	 */
	private List<FFile>  fileList;
	
	/**
	 * Constructeur de la classe
	 * @param FData structure l'objet le contenant tout
	 */
	public FGraph(FData structure) 
	{
		this.structure=structure;
		fileList=new ArrayList<FFile>();
		graph=new UndirectedSparseGraph<FBasin,FEdge>();
		graphDisplay=new ColorProcessor(structure.W,structure.H);
		Saverx.saveInLog("   >> FGraph...add nodes");
		// Ajout de tout les noeuds (les bassins versants)
		
		 for (FBasin basin : structure.getListOfBasin()) {
	          graph.addVertex((basin));
	        }

		// ajout des arètes
		List<FEdge> tempedgeList= new ArrayList<FEdge>(structure.getListOfEdge());
		
			// A copy is iterated so that removals through structure.removeEdge below cannot
			// disturb the loop.
			for (FEdge edge : tempedgeList) {
	          int id1=edge.getIdBasin1();int id2=edge.getIdBasin2();
	          // Edges with -1 for either basin id are not inserted and are removed from the
	          // structure; every other edge gets setAdjacentLine before being added between the
	          // two basins looked up by id.
	          if (id1!=-1 && id2!=-1){
	        	 structure.setAdjacentLine(edge);
	        	 Pair<FBasin> pair=new Pair<FBasin>(structure.getBasin(edge.getIdBasin1()),structure.getBasin(edge.getIdBasin2()));
	        	 graph.addEdge(edge,pair);
	        	          }else structure.removeEdge(edge.getId());
			}

	       	// Neighbour counts are stored only once all edges are in, since each count depends on
	       	// the full edge set; fuseVertices refreshes v1's count after every merge.
	       	for (FBasin basin : graph.getVertices()) {
	       		basin.setNeighborsCount(graph.getNeighborCount(basin));
	       		 }
		
		
		// Détection des masques
		structure.setMasks();
		// setMasks runs first because findThresholdOfFusion reads mask 0 from getMaskImgMap.
		findThresholdOfFusion();
		
		
		processTest(structure,graph.getVertices());
		
	}
	/**
	 * Fonction appelé par le constructeur du graphe
	 * Elle marque en rouge les points vertice sur une copie couleur de l'image des lignes de partage des eaux
	 */
	private void processTest(FData structure, Collection<FBasin> collection) {
		
		// Works on an RGB conversion of the watershed image; each junction point from findVertice
		// gets the colour {255, 0, 0}, pure red.
		ImageProcessor imp=structure.getWatershedIProcessor();
		ImageProcessor impcolor=imp.convertToRGB();
		ArrayList<Point> pointVertice=findVertice();
		for (Iterator<Point> iterator = pointVertice.iterator(); iterator.hasNext();) {
			Point type = iterator.next();
			int[] couleurCentre = new int[3];
			couleurCentre[0] = 255;
			impcolor.putPixel(type.x, type.y, couleurCentre);
		}
		
	}
	/**
	 * Fonction retournant le Graph
	 */
	public Graph<FBasin,FEdge> getGraph() {
		return graph;
	}
	/**
	 * Fonction retournant les donées structurelles
	 */
	public FData getStructure() {
		return structure;
	}
	/**
	 * Fonction retournant une liste des stries(FFILE)
	 */
	public List<FFile> getFileList() {
		return fileList;
	}
	/**
	 * Fonction qui trouve les points vertice 
	 */
	private ArrayList<Point> findVertice() {
		
		
		// Maps each basin pixel to its basin id, turning the non-line neighbours of a line pixel
		// into basin ids.
		Map<Point, Integer> mapPixel=structure.getPixelVsIdBassin();
		ImageProcessor img=structure.getWatershedIProcessor();
		ArrayList<Point> listOfvertices=new ArrayList<Point>();
		int H=img.getHeight();
		int W=img.getWidth();
		// Scans column by column; pixels equal to 255 are treated as dividing lines and every
		// other pixel as part of a basin.
		for (int x = 0; x < img.getWidth(); x++)
		{
			for (int y = 0; y < img.getHeight(); y++)
			if (img.get(x, y)==255){
				
				
				// A set, so several neighbour pixels of one basin count once; each of the eight
				// neighbours is tested only when it lies inside the image, so pixels on the image
				// edge check fewer.
				Set<Integer> listNeighbourg=new HashSet<Integer>();
				if (x!=W-1){
					int a=img.getPixel(x+1, y);
					if (a!=255) listNeighbourg.add(mapPixel.get(new Point(x+1, y)));}
				if (y!=H-1){int a=img.getPixel(x, y+1); if (a!=255) listNeighbourg.add(mapPixel.get(new Point(x, y+1)));}		
				if (x!=0 && y!=0){int a=img.getPixel(x-1, y-1); 
				if (a!=255) listNeighbourg.add(mapPixel.get(new Point(x-1, y-1)));}	
				if (x!=0){int a=img.getPixel(x-1, y);
				if (a!=255) listNeighbourg.add(mapPixel.get(new Point(x-1, y)));}	
				if (y!=0){int a=img.getPixel(x, y-1); if (a!=255) listNeighbourg.add(mapPixel.get(new Point(x, y-1)));}	
				if (x!=W-1 && y!=0){int a=img.getPixel(x+1, y-1); 
				if (a!=255) listNeighbourg.add(mapPixel.get(new Point(x+1, y-1)));}
				if (x!=0 && y!=H-1){int a=img.getPixel(x-1, y+1); 
				if (a!=255) listNeighbourg.add(mapPixel.get(new Point(x-1, y+1)));}
				if (x!=W-1 && y!=H-1){int a=img.getPixel(x+1, y+1); 
				if (a!=255) listNeighbourg.add(mapPixel.get(new Point(x+1, y+1)));}
					
				

				
				// Three or more distinct basins around one line pixel mark a junction; a pixel
				// between just two basins is an ordinary line pixel. Example: neighbours from
				// basins 4, 4, 7 and 9 give the set {4, 7, 9}, size 3, so the pixel is kept.
				if (listNeighbourg.size()>=3){
				listOfvertices.add(new Point(x, y));
				}
			}
		}
		return listOfvertices;
	}
	/**
	 * Fonction utilisant JUNG pour afficher plus ou moins bien le graphe
	 */
	public void tooString()
	{
		// Fruchterman-Reingold layout sized 500 by 500 in a 550 by 550 view; vertex positions come
		// from the layout, not from basin centres.
		Layout<FBasin,FEdge> layout = new FRLayout<FBasin,FEdge>(graph);
		layout.setSize(new Dimension(500,500));
		BasicVisualizationServer<FBasin,FEdge> vv =new BasicVisualizationServer<FBasin,FEdge>(layout);
		vv.setPreferredSize(new Dimension(550,550)); //Sets the viewing area size
		JFrame frame = new JFrame("Simple Graph View");
		// EXIT_ON_CLOSE ends the whole JVM when the window is closed, not just the window.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(vv); 
		frame.pack();
		frame.setVisible(true); 

	}
	/**
	 * Fonction basique pour affiché le graphe en utilisant les outils d'ImageProcessor (plus rapide)
	 */
	public ImageProcessor display(){
		ImageProcessor  g=new ByteProcessor(structure.W,structure.H);
		// A new ByteProcessor is all 0; inverting gives a 255 background so edge pixels at 100 and
		// the centre dots stand out.
		g.invert();
		for (FEdge edge : graph.getEdges()) {
		
			for (int i = 0; i < edge.getAdjacentLine().size(); i++) {
				Point p=edge.getAdjacentLine().get(i);
				// Each edge is drawn through the pixels of its adjacent line, so the image shows
				// the shared boundary rather than a centre-to-centre segment.
				g.putPixel(p.x, p.y, 100);
			}
		}
		
		for (FBasin node : graph.getVertices()) {
			Point center=node.getCenter();
			
			// A 3 by 3 dot around the basin centre, drawn in the processor's current colour.
			g.fillOval(center.x-1, center.y-1, 3, 3);
		}
	
		return g;
	}
	/**
	 * Fonction utilisé pour afficher le graphe en utilisant les outils d'ImageProcessor (plus rapide)
	 * Cette foncion prend en compte le statu des différents éléments composant le graphe (arêtes, noeuds)
	 */
	public ImageProcessor displayColor()
	{
		int i=0;
		ImageProcessor ip=new ColorProcessor(structure.W,structure.H);
		ip.invert();
		for (FEdge edge : graph.getEdges()) {
			Point center = null;
			ip.setColor(Color.black);
			int col=0;
			// Status 1 edges, set by selectOrientedEdges as within the margin, are painted 0 and
			// status 2 edges 200. Statuses 3 and 4, given to bridge edges in fuseFiles, first get
			// a straight black segment from the first to the last adjacent point, then their
			// pixels are painted with col, which stays 0 for them and for any other status.
			if (edge.getStatus()==1) col=0;
			else
				if (edge.getStatus()==2) col=200;
				else if (edge.getStatus()==3) {
					Point s=edge.getAdjacentLine().get(0);
					Point e=edge.getAdjacentLine().get(edge.getAdjacentLine().size()-1);
					ip.drawLine(s.x, s.y, e.x, e.y);}
				else if (edge.getStatus()==4){
					Point s=edge.getAdjacentLine().get(0);
					Point e=edge.getAdjacentLine().get(edge.getAdjacentLine().size()-1);
					ip.drawLine(s.x, s.y, e.x, e.y);}
					i=0;
		// putPixelValue writes col as a grey level into every adjacent-line pixel regardless of
		// the draw colour set above.
		for ( i = 0; i < edge.getAdjacentLine().size(); i++) {
					Point p=edge.getAdjacentLine().get(i);
						ip.putPixelValue(p.x, p.y, col);
				if (i==edge.getDistanceAdjacence()/2)
					center=p;}
			
		}
		for (FBasin node : graph.getVertices()) {
			Point center=node.getCenter();
			String numfile=String.valueOf(node.file);
			// Labels carry the basin's file number, with * appended for a seed; status 1 labels
			// are green, status 2 red, and any other status keeps the black set before this loop
			// or at the end of the previous iteration.
			if (node.getStatus()==1) ip.setColor(Color.green);
			
			if (node.getStatus()==2) ip.setColor(Color.red);
			
			if (node.seed)
				ip.drawString(numfile+"*", center.x+2, center.y+2);
			
			else ip.drawString(numfile, center.x+2, center.y+2);
					
				
			// Reset to black so the centre dot is black and the next basin's label does not
			// inherit green or red.
			ip.setColor(Color.black);
			ip.fillOval(center.x-1, center.y-1, 3, 3);
		}
		// Each file's head and queue regression lines, when set, are overlaid in blue.
		for (Iterator<FFile> iterator = fileList.iterator(); iterator.hasNext();) {
			FFile type = iterator.next();
			Line reg1=type.regressionLine_head;
			Line reg2=type.regressionLine_queue;
			ip.setColor(Color.blue);
			if (reg1!=null)
			ip.drawLine(reg1.x1, reg1.y1, reg1.x2, reg1.y2);
			if (reg2!=null)
			ip.drawLine(reg2.x1, reg2.y1, reg2.x2, reg2.y2);
		}
		return ip;
	}
	/**
	 * Fonction utilisée pour affiché les files en utilisant les outils ImageProcessor
	 */
	public ImageProcessor displayFile()
	{
		int i=0;
		ImageProcessor ip=new ColorProcessor(structure.W,structure.H);
		ip.invert();
		// Eight colours are cycled through fileList by index i, so file 0 and file 8 share blue.
		Color[] colors=new Color[8];
		colors[0]=Color.BLUE;
		colors[1]=Color.CYAN;
		colors[2]=Color.GREEN;
		colors[3]=Color.MAGENTA;
		colors[4]=Color.YELLOW;
		colors[5]=Color.ORANGE;
		colors[6]=Color.PINK;
		colors[7]=Color.RED;
		i=0;
		for (FFile file : fileList) {
			if(i>colors.length-1)
				i=0;
			ip.setColor(colors[i]);
			FBasin head=file.getCellHead();
			Point s=head.getCenter();
			ip.fillOval(s.x-2, s.y-2, 4, 4);
			ip.drawString(file.getId()+"",s.x+3,s.y+3);
			for (FEdge edge : file.getEdgeList()) {
				// Bridge edges created by fuseFiles (status 3) are black and existing edges reused
				// as bridges (status 4) are grey; other edges take the file's colour.
				Line line=edge.getLineAdj();
				if(edge.getStatus()==3)
					ip.setColor(Color.BLACK);
				else if(edge.getStatus()==4)
					ip.setColor(Color.GRAY);
				else
					ip.setColor(colors[i]);
				// Three copies shifted by one pixel diagonally thicken the line to about three
				// pixels.
				ip.drawLine(line.x1-1, line.y1-1, line.x2-1, line.y2-1);
				ip.drawLine(line.x1, line.y1, line.x2, line.y2);
				ip.drawLine(line.x1+1, line.y1+1, line.x2+1, line.y2+1);
				}
			i++;
		}
		return ip;
	}
	
	/**
	 * Fonction qui fusionne les informations de 2 noeuds v1 et v2 dans le graphe
	 * @param FBasin v1
	 * @param FBasin v2
	 */
	private void fuseVertices(FBasin v1,FBasin v2)
	{
		// Merges v2 into v1; the v1–v2 edge is removed first so it is not among v2's incident
		// edges snapshotted next.
		FEdge ev1v2=graph.findEdge(v1, v2);
		graph.removeEdge(ev1v2);
		// Copies are taken because the loop below removes these edges from the graph, which
		// changes the collections the graph returns.
		Collection<FBasin> neighborsBasinsV2=new ArrayList<FBasin>(graph.getNeighbors(v2));
	    Collection<FEdge> neighborsEdges = new ArrayList<FEdge>(graph.getIncidentEdges(v2));
	   	    
	    // Each edge of v2 has its v2 id rewritten to v1 in place and is taken out of the graph;
	    // the same records are looked up again later through structure.getEdge.
	    for (FEdge neighbourEdge : neighborsEdges) {
	    	if( neighbourEdge.getIdBasin1()==v2.getId())
	    		neighbourEdge.setIdBasin1(v1.getId());
	    	else
	    		if(neighbourEdge.getIdBasin2()==v2.getId())
		    		neighbourEdge.setIdBasin2(v1.getId());
			graph.removeEdge(neighbourEdge);
		}
	    // After the rewrite, a neighbour that touched both v1 and v2 can have two edge records
	    // naming v1; pairs with distinct ids whose compareTo is 0 are fused, passing first the one
	    // still in the graph.
	    List<FEdge> edgesnaighborsdata= new ArrayList<FEdge>(structure.getEdges(v1));
	    FEdge edge;
	    for (int i = 0; i < edgesnaighborsdata.size()-1; i++) {
	    	edge=edgesnaighborsdata.get(i);
			for (int j = i+1; j< edgesnaighborsdata.size(); j++) {
				FEdge edge2=edgesnaighborsdata.get(j);	
				if (edge.getId()!=edge2.getId() && edge.compareTo(edge2)==0){
							
							if (graph.containsEdge(edge))
								structure.fuseEdges(edge,edge2);
							else structure.fuseEdges(edge2,edge);
						}
			}
		}
	    // Basin data are merged only after the edge records are settled, and the adjacent lines of
	    // the old v2 edges are recomputed afterwards since their basin ids changed.
	    structure.fuseBasins(v1, v2);
	    for (FEdge edge2 : neighborsEdges) {
	    	structure.setAdjacentLine(edge2);}
	 	// Reconnects v1 to each former neighbour of v2 with the structure's edge for that pair;
	 	// the findEdge check skips neighbours already linked to v1 so no second edge is added.
	 	for (FBasin neighbor : neighborsBasinsV2) { 
			 Pair<FBasin> pair=new Pair<FBasin>(v1,neighbor);
			FEdge edge2=structure.getEdge(neighbor.getId(), v1.getId());
			if (graph.findEdge(neighbor, v1)==null)
			graph.addEdge(edge2, pair);
	        
		} 
	 	  Collection<FEdge> neighborsEdgesv1= graph.getIncidentEdges(v1);
	 	  for (FEdge edgev1 : neighborsEdgesv1) {
			structure.setAdjacentLine(edgev1);}
	 	  // v2 is removed last; by now no edge in the graph touches it.
	 	  graph.removeVertex(v2);
	 	  v1.setNeighborsCount(graph.getNeighborCount(v1));

	}

	/**
	 * Fonction qui se charge de supprimer les bords qui ne delimite pas des stries (artefacts)
	 * @param int threshold couleur utilisée dans la méthode
	 */
	public void fuseBasins(int threshold) 
	{
		
		System.out.println("Filtering edges...");

		// Isolated basins are dropped before filtering, so every remaining vertex has at least one
		// edge.
		removeSingle();
		int bad=0;
		List<FCoupleBasin> listtoremove=new ArrayList<FCoupleBasin>();
		Collection<FEdge> edgeList= graph.getEdges();
		int total=edgeList.size();
		for (FEdge edge : edgeList) {
			 // Mask 0 is fetched per edge but is the same image each time; any separation-line
			 // pixel at or above threshold queues the edge's two basin ids.
			 ImageProcessor img = structure.getMaskImgMap().get(0);
			 for (Point point : edge.getSeparationLine()) {
				 
				if(img.get(point.x, point.y)>=threshold)
				{
					// bad counts offending pixels, not edges: one edge with five such pixels adds
					// 5 and queues the same pair five times.
					bad++;
					FCoupleBasin couple=new FCoupleBasin(edge.getIdBasin1(), edge.getIdBasin2());
					listtoremove.add(couple);

				}
			}
		}
		// Queued ids are converted to indices before lookup; the findEdge test skips pairs no
		// longer adjacent, which covers repeats of a pair already fused.
		for (FCoupleBasin couple : listtoremove) {
			int b1 = structure.getIndexOf(couple.basin1);
			int b2 = structure.getIndexOf(couple.basin2);
			FBasin basin1 = structure.getBasin(b1);
			FBasin basin2 = structure.getBasin(b2);
			if(graph.findEdge(basin1, basin2)!=null)
			{
				fuseVertices(basin1, basin2);
			}
		}
			
		// total was read before any fusion, so the difference is the net number of graph edges
		// lost to merging.
		int removed=total-graph.getEdgeCount();
		System.out.println(bad+" bad edges "+removed+" removed edge... on total of "+total);
	}
	/**
	 * Fonction qui supprime les bassins versants qui sont des singletons 
	 */
	private void removeSingle() {

			// Iterates a copy because removeVertex changes the graph's vertex set.
			Collection<FBasin> temp = new ArrayList<FBasin>(graph.getVertices());
			for (FBasin basin : temp) {
				if(graph.getNeighborCount(basin)==0)
				{
					graph.removeVertex(basin);
					structure.removeBasin(basin);
				}
			}
			
		
		
	}
	/**
	 * Fonction qui définie un histogramme des angles dominant dans le Graphe
	 */
	void analyzeEdgeAngulation() 
	{
		int angu_max,a=0;
		List<Integer> angleCount = new ArrayList<Integer>();
		Collection<FEdge> edgeList=graph.getEdges();
		for (FEdge edge : edgeList) {
			// Each edge's angle from FUtils.getAngle is stored on the edge for selectOrientedEdges
			// and collected for the histogram.
			int angle = FUtils.getAngle(edge);
			edge.setAngulation(angle);
			angleCount.add(angle);
		}
		
		// angle_min shifts angles so the most negative one lands at index 0. Example: angles -30,
		// 10, 10, 45 give angle_min 30 and 45+30+1 = 76 bins, with bins 0, 40 and 75 holding 1, 2
		// and 1.
		angle_min=Math.abs(FUtils.min(angleCount));
		
		int max =FUtils.max(angleCount);
		dist = new int[max+angle_min+1];
		for (Integer a2 : angleCount) {
			dist[a2.intValue()+angle_min]++;
		}
		
		angu_max = 0;
		a = 0;
		// Strict < keeps the first bin reaching the maximum, so ties go to the smallest angle; in
		// the example bin 40 wins and direction is 40-30 = 10 degrees.
		for (int i = 0; i < dist.length; i++) {
			if (angu_max < dist[i]) {
				angu_max = dist[i]; 
				a = i;
			}
		}
		direction=a-angle_min;
		// Unit vector (cos, sin) of the dominant angle, about (0.985, 0.174) for 10 degrees;
		// createFile and verifFile subtract its x part but add its y part, since image rows grow
		// downward.
		director=new Vector2d(Math.cos(Math.toRadians(direction)),Math.sin(Math.toRadians(direction)));
		System.out.println("Predominant angle : "+direction+" vecteur : "+director);
	}
	/**
	 * Fonction qui selectionne les arêtes dans la plage permises par la direction prepondérante
	 */
	public void selectOrientedEdges() 
	{
		int removed=0;
		Collection<FEdge> edgeList=new ArrayList<FEdge>(graph.getEdges());
		for (FEdge edge : edgeList) {
			int inter_edge_dif;
			// Local copy, because the opposite-sign branch overwrites it with its absolute value.
			int direction = this.direction;
			int alpha = edge.getAngulation();
			// Same sign or a zero: the gap is the plain difference, e.g. alpha 20 and direction 80
			// give 60, over the 40-degree margin, so status 2.
			if (alpha * direction >= 0) {
				inter_edge_dif = Math.abs(alpha - direction);
			} 
			else {
				// Opposite signs: the two angles can be close across zero or across ±180, so the
				// smaller of their summed magnitudes and 180 minus that sum is used. Example:
				// alpha -85, direction 80 give 165 and 15, so gap 15 and status 1.
				alpha = Math.abs(alpha);
				direction = Math.abs(direction);
				int dif1 = alpha + direction;
				int dif2 = 180 - dif1;
				inter_edge_dif = Math.min(dif1, dif2);
			}
			// Status 2 marks edges outside the margin and status 1 those within; edges stay in the
			// graph either way.
			if (inter_edge_dif>marginangulation){
			edge.setStatus(2);
			removed++;
			}
			else
				edge.setStatus(1);
		}
		System.out.println("Edge remove due to angulation = "+removed);
		int sum_length = 0;
		int num = 0;
		for (FEdge edge : edgeList) {
			if(edge.getStatus()==1)
			{
		      sum_length = sum_length+ edge.getDistanceAdjacence();
		      num++;
			}
		    }
		// Integer mean length of status 1 edges, e.g. lengths 12, 15 and 20 give 47/3 = 15; twice
		// this value is the edge-length limit in recFile and, for single files, in
		// neighborsLevel1_2.
		structure.setAverageEdgeLength(sum_length/num);
		
	}
	

	/**
	 * CLasse utilisée dans la méthode fuseBasins
	 *
	 */
	private class FCoupleBasin
	{
		/**
		 * Basin ids, not list indices; fuseBasins converts them with getIndexOf before lookup.
		 */
		public int basin1; // id du bassin1
		public int basin2; // id du bassin2
		
		/**
		 * Constructeur de la classe
		 * creation d'un objet FCoupleBasin
		 * @param b1
		 * @param b2
		 */
		public FCoupleBasin(int b1, int b2)
		{
			this.basin1 = b1; 
			this.basin2 = b2;
		}
		
		@Override
		public String toString() {
			
			return basin1+" & "+ basin2;
		}
	}
	/**
	 * Foncion executée par la classe Watershed_
	 * creation des masques ImageProcessor. elles peuvent peut être utilisée dans une opération de fusion des bassins
	 * si non elles ne servent ici qu'à définir une valeur de seuil entre les stries et les bords transversaux
	 */
	public void setBinaryMasks(ImageProcessor imgForClustering) 
	{
		// Delegates to the structure with the clustering image; no FGraph field is changed.
		structure.setAttributesOnBinary2010(imgForClustering);
	 }
	/**
	 * Fonction qui estime une valeur de séparation entre les bords des stries et les bords transversaux par la detection 
	 * des échelon dans un histogramme
	 */
	public void findThresholdOfFusion() {
		ImageProcessor img=structure.getMaskImgMap().get(0);
		// FUtils.localHeight turns the histogram of mask 0 into a score per level; the two
		// highest-scoring levels are taken as the two populations.
		int[] minMaxArray=FUtils.localHeight(img.getHistogram());
		int s1=0,s2=0;
		int max=0;
		// Strict > keeps the lowest level among equal scores; if no score is positive, s1 stays 0.
		for (int i = 0; i < minMaxArray.length; i++) {
			if (minMaxArray[i]>max){
				max=minMaxArray[i];
				s1=i;
			}
		}
		// Zeroing the first peak lets the second scan find the runner-up.
		minMaxArray[s1]=0;
		max=0;
		for (int i = 0; i < minMaxArray.length; i++) {
			if (minMaxArray[i]>max){
				max=minMaxArray[i];
				s2=i;
			}
		}
		// Each level is pulled 10 toward the other regardless of which scan found it: peaks at 200
		// and 40 give 190 for maxLevelOfFalseEdgeS and 50 for minLevelOfFalseEdgeA.
		if (s1>s2){
			maxLevelOfFalseEdgeS=s1-10;
			minLevelOfFalseEdgeA=s2+10;}
			else{
				maxLevelOfFalseEdgeS=s2-10;
				minLevelOfFalseEdgeA=s1+10;}
				
			
			
		System.out.println("seuil separation = "+	maxLevelOfFalseEdgeS+" seuil adjacence = "+	minLevelOfFalseEdgeA);

		 
		
	}
	
	/**
	 * Fonction qui retourne le voisin de cell le mieux aligné avec le point pt (écart inférieur à 35°),
	 * ou null s'il n'y en a pas.
	 */

	public FBasin findFirstNeighbor(FBasin cell, Point pt) {
		FBasin noeudV;
		List<Double> listAngle=new ArrayList<Double>();
		Collection<FBasin> neighbors;
		Double angle;
		Point p1=pt,p2=null,p3;
		noeudV=null;
		Map<Double,FBasin> angleVsBasin=new HashMap<Double,FBasin>();
		// p2 is the vertex of the measured angle; pt is the incoming reference and each neighbour
		// a candidate continuation.
		p2 = cell.getCenter();
		neighbors =graph.getNeighbors(cell);
		for (FBasin neighb : neighbors)
		{
			if(neighb.getCenter()!=p1)
			{
				p3 = neighb.getCenter();
				// Difference of the two direction angles in degrees, then distance from 180, so a
				// neighbour straight across from pt scores 0. Example: centre (0,0), pt (-10,0) at
				// 180 degrees, neighbour (10,2) at about 11.3 degrees: difference 168.7, score
				// 11.3.
				angle =Math.abs(Math.toDegrees(Math.atan2(p1.y - p2.y, p1.x - p2.x)- Math.atan2(p3.y - p2.y, p3.x - p2.x)));
				angle = Math.abs(180- angle);
				// Scores of 120 or more are dropped; angleVsBasin is keyed by score, so two
				// neighbours with exactly the same score keep only the later one.
				if(angle<120)
				{
					listAngle.add(angle);
					angleVsBasin.put(angle, neighb);
				}
			}
		}
		if(listAngle.size()!=0)
		{
			// Only the best score is tested, and it must be under 35 for a neighbour to be
			// returned.
			Collections.sort(listAngle);

			if ( listAngle.get(0)<35 ){
				noeudV=angleVsBasin.get(listAngle.get(0));
				
				}
		}
		if(noeudV!=null)
			return noeudV;
		else
		return null;
	}

	/**
	 * Fonction qui marque les files selon leur contact avec les bords de l'image (GOOD, BORDER)
	 */
	public void tagFile() {

		// A pixel counts as touching a border when within 10 pixels of it: x < 10 left, y < 10
		// top, x > width-10 right, y > height-10 bottom.
		int limiteWidth=graphDisplay.getWidth()-10;
		int limiteHeight=graphDisplay.getHeight()-10;
		boolean x1=false,x2=false,y1=false,y2=false,x1b=false,x2b=false,y1b=false,y2b=false;

		for (FFile file : fileList) {
			// One-cell files are never tagged; flags are declared outside the loop, so they are
			// reset for each file.
			if (file.getCellList().size()<=1) continue;
			x1=false;
			x1b=false;
			x2=false;
			x2b=false;
			y1=false;
			y1b=false;
			y2=false;
			y2b=false;
			// Unsuffixed flags describe the head cell and b-suffixed flags the queue cell; a
			// single pixel in a band sets the flag.
			for (Point point : file.getCellHead().getPixels()) {
				if(point.x<10)
					x1=true;if(point.y<10)
					y1=true;
					if(point.x>limiteWidth)
						x2=true;
						if(point.y>limiteHeight)
							y2=true;
			}
			for (Point point : file.getCellQueue().getPixels()) {
				if(point.x<10)
					x1b=true;if(point.y<10)
					y1b=true;
					if(point.x>limiteWidth)
						x2b=true;
						if(point.y>limiteHeight)
							y2b=true;	
			}
			// Corner cases come first: if an end lies in the bottom-right or top-left corner, the
			// file is GOOD when the other end touches that corner or one of the two sides away
			// from it. Otherwise each later test makes it GOOD when one end touches a side the
			// other end does not and the other end touches some other side; e.g. queue at the
			// bottom and head at the left. Files matching no test keep their type.
			if(x2b&&y2b)
			{
				if(x2&&y2)
				file.setType(TypeFile.GOOD);
				else if(x2&&y2||x1||y1)
				file.setType(TypeFile.GOOD);
				
			}
			else if(x2&&y2)
			{
			if(x2b&&y2b)
			file.setType(TypeFile.GOOD);
			else if(x2b&&y2b||x1b||y1b)
			file.setType(TypeFile.GOOD);
			}
			else if(x1b&&y1b)
			{
			if(x1&&y1)
			file.setType(TypeFile.GOOD);
			else if(x1&&y1||x2||y2)
			file.setType(TypeFile.GOOD);
			}
			else if(x1&&y1)
			{
			if(x1b&&y1b)
			file.setType(TypeFile.GOOD);
			else if(x1b&&y1b||x2b||y2b)
			file.setType(TypeFile.GOOD);
			}
			else if(y2b&&!y2&&(x1||y1||x2))
			file.setType(TypeFile.GOOD);
			else if(y2&&!y2b&&(x1b||y1b||x2b))
			file.setType(TypeFile.GOOD);
			else if(y1b&&!y1&&(x2||y2||x1))
			file.setType(TypeFile.GOOD);
			else if(y1&&!y1b&&(x2b||y2b||x1b))
			file.setType(TypeFile.GOOD);
			else if(x2b&&!x2&&(x1||y2||y1))
			file.setType(TypeFile.GOOD);
			else if(x2&&!x2b&&(x1b||y2b||y1b))
			file.setType(TypeFile.GOOD);
			else if(x1b&&!x1&&(x2||y2||y1))
			file.setType(TypeFile.GOOD);
			else if(x1&&!x1b&&(x2b||y2b||y1b))
			file.setType(TypeFile.GOOD);

		}
			
			// Second pass retypes GOOD files that run along a single border.
			int a=0,b=0,c=0,d=0;
		
		for (FFile file : fileList) {
			if (file.getCellList().size()<=1) continue;
			a=0;
			b=0;
			c=0;
			d=0;
		
			if (file.getCellList().size()<=1 || file.getType()!=TypeFile.GOOD) continue;

			for (FBasin basin : file.getCellList()) {
				

				x1b=false;
				x2b=false;
				y1b=false;
				y2b=false;
				// Per-cell flags; each counter gains one for every cell with any pixel near that
				// border.
				for (Point point : basin.getPixels()) {
					if(point.x<10)
						x1b=true;if(point.y<10)
						y1b=true;
						if(point.x>limiteWidth)
							x2b=true;
							if(point.y>limiteHeight)
								y2b=true;	
				}
				if(x1b)a++;
				if(y1b)b++;
				if(x2b)c++;
	if(y2b)d++;
	
			}

	// 80 percent of the cell count, rounded down: with 10 cells, 8 near the same border turn a
	// GOOD file into BORDER; with 3 cells the limit is 2.
	int size=file.getCellList().size()*80/100;
	if(a>=size||b>=size||c>=size||d>=size)
				file.setType(TypeFile.BORDER);
			
		}
			
}
	/**
	 * Fonction qui marque comme GOOD les files de la liste donnée en parametre
	 * dont la tête et la queue touchent toutes deux les bords de l'image
	 */
	public void tagFile(List<FFile> listF){

			// Unlike tagFile(), sides are not distinguished, and files failing the test keep their
			// current type.
			int limiteWidth=graphDisplay.getWidth()-10;
			int limiteHeight=graphDisplay.getHeight()-10;
			boolean first=false,end=false;
			for (FFile file : listF) {
				if (file.getCellList().size()<=1) continue;
				first=false;
				end=false;
				for (Point point : file.getCellHead().getPixels()) {
					if(point.x<10||point.y<10||point.x>limiteWidth||point.y>limiteHeight)
						first=true;
				}
				for (Point point : file.getCellQueue().getPixels()) {
					if(point.x<10||point.y<10||point.x>limiteWidth||point.y>limiteHeight)
						end=true;
				}
				if(end&&first)
					file.setType(TypeFile.GOOD);
			}
			
				
			}

	/**
	 * Methode utilisée dans la détection des files pour essayer de les fusionner à 3 niveaux distinguable 
	 * (simple, complex, bords)
	 */
	public void recordFile() {

		List<FFile> fileTemp=new ArrayList<FFile>();
		List<FSimilarity> lisTemp=new ArrayList<FSimilarity>();
		List<FFileReconstructed> listFFileReconstructeds=new ArrayList<FFileReconstructed>();
		// Rebuilt files by id, read by recordThreeNeighborsSimple to attach a lone file to one of
		// them; it is not cleared between passes.
		HashMap<Integer,FFileReconstructed> mapIdFileReconstruct=new HashMap<Integer,FFileReconstructed>();
		// Groups keyed by one or two neighbour file ids (-2 standing in for the second when only
		// one) and by three-id sets; recordWay refills both at each pass.
		HashMap<Pair<Integer>,List<FFile>> mapPairfile=new HashMap<Pair<Integer>,List<FFile>>();
		HashMap<HashSet<Integer>,List<FFile>> mapThreefile=new HashMap<HashSet<Integer>,List<FFile>>();
		// Types are assigned once before the passes; twoNeighborsComplex depends on the GOOD types
		// set here.
		tagFile();

		// Three passes; each regroups fileList, which by then holds the files built in the
		// previous pass instead of their parts.
		for (int i = 0; i < 3; i++) {
			recordWay(mapPairfile, mapThreefile);
			// Three-neighbour grouping runs before recordTwoNeighbors because it may add lone
			// files to mapPairfile for that call to merge.
			recordThreeNeighborsSimple(fileTemp,lisTemp,listFFileReconstructeds, mapIdFileReconstruct, mapPairfile, mapThreefile);
			recordTwoNeighbors(listFFileReconstructeds, mapIdFileReconstruct, mapPairfile);
			twoNeighborsComplex(listFFileReconstructeds, mapIdFileReconstruct, mapPairfile);
			// The files rebuilt in this pass are added; the next pass finds them in fileList.
			for (FFileReconstructed fFileReconstructed : listFFileReconstructeds) {
				FFile fileConstructed=new FFile(fFileReconstructed);
				fileList.add(fileConstructed);
			}
			listFFileReconstructeds.clear();
		
		}
		// Draws the result into a local image and prints type percentages, which divide by the
		// size of fileList.
		display3();
	}

	/**
	 * Methode utilisée dans la détection des files pour essayer de les fusionner à 3 niveaux distinguable 
	 * (simple, complex, bords)
	 */
	private void twoNeighborsComplex(List<FFileReconstructed> listFFileReconstructeds,
			HashMap<Integer, FFileReconstructed> mapIdFileReconstruct, HashMap<Pair<Integer>,List<FFile>> mapPairfile){
		List<FFile> listFileAdja;
		// Rebuilt from the current fileList, so files merged away earlier in this pass are absent.
		HashMap<Integer,FFile> goodFile=findGoodFile();
		HashMap<Pair<Integer>,List<FFile>> mapPairfile2=new HashMap<Pair<Integer>,List<FFile>>();
		for(Entry<Pair<Integer>,List<FFile>> entry:mapPairfile.entrySet())
		{
			// Only lone, non-GOOD files whose two neighbour ids are not both GOOD are considered;
			// every group list holds at least one file, so get(0) is valid.
			if(entry.getValue().size()<2&&entry.getValue().get(0).getType()!=TypeFile.GOOD&&
					(!goodFile.containsKey(entry.getKey().getFirst())||!goodFile.containsKey(entry.getKey().getSecond())))
				{

				// Every other lone group sharing an id with this one is checked; when the shared
				// id names a GOOD file, this group's file is collected under the key (goodId, -2)
				// in mapPairfile2.
				for(Entry<Pair<Integer>,List<FFile>> entry2:mapPairfile.entrySet())
				{
					// The identity test skips the entry itself.
					if (entry.getKey()==entry2.getKey()) continue;
					if (entry2.getValue().size()<2)
					{
						if(entry2.getKey().getFirst().equals(entry.getKey().getFirst()))
						{
							if(goodFile.containsKey(entry2.getKey().getFirst()))
							{
								Pair<Integer> coupleFile=new Pair<Integer>(entry2.getKey().getFirst(),-2);
								if(!mapPairfile2.containsKey(coupleFile))
								{
									List<FFile> listFile=new ArrayList<FFile>();
									listFile.add(entry.getValue().get(0));
									mapPairfile2.put(coupleFile, listFile);
								}
								else
								{
									mapPairfile2.get(coupleFile).add(entry.getValue().get(0));
								}
							}
						}
						else if(entry2.getKey().getFirst().equals(entry.getKey().getSecond()))
						{
							if(goodFile.containsKey(entry2.getKey().getFirst()))
							{
								Pair<Integer> coupleFile=new Pair<Integer>(entry2.getKey().getFirst(),-2);
								if(!mapPairfile2.containsKey(coupleFile))
								{
									List<FFile> listFile=new ArrayList<FFile>();
									listFile.add(entry.getValue().get(0));
									mapPairfile2.put(coupleFile, listFile);
								}
								else
								{
									mapPairfile2.get(coupleFile).add(entry.getValue().get(0));
								}
							}
						}
										else if(entry2.getKey().getSecond().equals(entry.getKey().getFirst()))
						{
							if(goodFile.containsKey(entry2.getKey().getSecond()))
							{
								Pair<Integer> coupleFile=new Pair<Integer>(entry2.getKey().getSecond(),-2);
								if(!mapPairfile2.containsKey(coupleFile))
								{
									List<FFile> listFile=new ArrayList<FFile>();
									listFile.add(entry.getValue().get(0));
									mapPairfile2.put(coupleFile, listFile);
								}
								else
								{
									mapPairfile2.get(coupleFile).add(entry.getValue().get(0));
								}
							}
						}
						else if(entry2.getKey().getSecond().equals(entry.getKey().getSecond()))
						{
							if(goodFile.containsKey(entry2.getKey().getSecond()))
							{
								Pair<Integer> coupleFile=new Pair<Integer>(entry2.getKey().getSecond(),-2);
								if(!mapPairfile2.containsKey(coupleFile))
								{
									List<FFile> listFile=new ArrayList<FFile>();
									listFile.add(entry.getValue().get(0));
									mapPairfile2.put(coupleFile, listFile);
								}
								else
								{
									mapPairfile2.get(coupleFile).add(entry.getValue().get(0));
								}
							}
						}
					}
				}
			}
		}
		// A GOOD file with at least two lone files that each reach it is a merge candidate.
		for(Entry<Pair<Integer>,List<FFile>> entry:mapPairfile2.entrySet())
		{
			 listFileAdja=entry.getValue();
			 
			if (listFileAdja.size()>1){
				int x1 = goodFile.get(entry.getKey().getFirst()).getCellList().getFirst().getCenter().x;
				int y1 = goodFile.get(entry.getKey().getFirst()).getCellList().getFirst().getCenter().y;
				int x2 = goodFile.get(entry.getKey().getFirst()).getCellList().getLast().getCenter().x;
				int y2 = goodFile.get(entry.getKey().getFirst()).getCellList().getLast().getCenter().y;
				int x3 = entry.getValue().get(0).getCellList().getFirst().getCenter().x;
				int y3 = entry.getValue().get(0).getCellList().getFirst().getCenter().y;
				int x4 = entry.getValue().get(1).getCellList().getFirst().getCenter().x;
				int y4 = entry.getValue().get(1).getCellList().getFirst().getCenter().y;
				// a, b and c come from the GOOD file's first and last cell centres, and s3, s4
				// evaluate a·x + b·y + c at the first-cell centres of the first two collected
				// files. Example: GOOD file from (0,0) to (10,0) gives a 0, b 10, c 0, so s = 10y;
				// files starting at y 3 and y 5 give 30·50 > 0.
				double a = (y1 - y2);
				double b = (x2 - x1);
				double c = (y2 - y1) * x1 + (x1 - x2) * y2;
				 double s3 = a*x3+b*y3+c;
				 double s4 = a*x4+b*y4+c;
				 // A positive product means matching signs, and only then are all collected files
				 // merged; y 3 and y -4 would give a negative product and no merge. Files after
				 // the second are not tested.
				 if (s3*s4>0){
				// The merged file takes the first member's id and each member leaves fileList;
				// recordFile then adds a new FFile built from the merged one.
				FFileReconstructed fileReconstructed=new FFileReconstructed(listFileAdja.get(0).getId());
				mapIdFileReconstruct.put(fileReconstructed.getId(), fileReconstructed);
				listFFileReconstructeds.add(fileReconstructed);

				for (int i = 0; i < listFileAdja.size(); i++) {
		
					fileReconstructed.addList(listFileAdja.get(i).getCellList());
					fileReconstructed.setType(TypeFile.VERIFIED);
					fileList.remove(listFileAdja.get(i));
				}
				 }
			}
	}
	}

	/**
	 * Methode utilisée dans la détection des files pour essayer de les fusionner à 3 niveaux distinguable 
	 * (simple, complex, bords)
	 */
	private void recordTwoNeighbors(List<FFileReconstructed> listFFileReconstructeds,
			HashMap<Integer, FFileReconstructed> mapIdFileReconstruct, HashMap<Pair<Integer>,List<FFile>> mapPairfile){
		List<FFile> listFileAdja;
		for(Entry<Pair<Integer>,List<FFile>> entry:mapPairfile.entrySet())
		{
			 listFileAdja=entry.getValue();
				// Two or more files under the same key sit between the same neighbour files and
				// are merged, including lone files added by recordThreeNeighborsSimple.
				if (listFileAdja.size()>1){
				FFileReconstructed fileReconstructed=new FFileReconstructed(listFileAdja.get(0).getId());
				mapIdFileReconstruct.put(fileReconstructed.getId(), fileReconstructed);
				listFFileReconstructeds.add(fileReconstructed);

				for (int i = 0; i < listFileAdja.size(); i++) {
				
					fileReconstructed.addList(listFileAdja.get(i).getCellList());
					fileReconstructed.setType(TypeFile.VERIFIED);
					fileList.remove(listFileAdja.get(i));
				}
				
					
				
			}
	}
	}

	/**
	 * Methode utilisée dans la détection des files pour essayer de les fusionner à 3 niveaux distinguable 
	 * (simple, complex, bords)
	 */
	private void recordThreeNeighborsSimple(List<FFile> fileTemp,List<FSimilarity> lisTemp,List<FFileReconstructed> listFFileReconstructeds, HashMap<Integer, FFileReconstructed> mapIdFileReconstruct,
			HashMap<Pair<Integer>, List<FFile>> mapPairfile, HashMap<HashSet<Integer>, List<FFile>> mapThreefile) {
		
		List<FFile> listFileAdja;
		FSimilarity fSimilarity1,fSimilarity2,fSimilarity3;
		for(Entry<HashSet<Integer>,List<FFile>> entry:mapThreefile.entrySet())
		{
			 listFileAdja=entry.getValue();
		
				// Several files with the same three neighbour ids are merged directly, as in
				// recordTwoNeighbors.
				if (listFileAdja.size()>1){
				FFileReconstructed fileReconstructed=new FFileReconstructed(listFileAdja.get(0).getId());
				mapIdFileReconstruct.put(fileReconstructed.getId(), fileReconstructed);
				listFFileReconstructeds.add(fileReconstructed);

				for (int i = 0; i < listFileAdja.size(); i++) {
				
					fileReconstructed.addList(listFileAdja.get(i).getCellList());
					fileReconstructed.setType(TypeFile.VERIFIED);
					fileList.remove(listFileAdja.get(i));
				}
				
				}
				else 
					if(findAdjacentFile(listFileAdja.get(0).getCellHead()).containsAll(findAdjacentFile(listFileAdja.get(0).getCellQueue()))
							&& findAdjacentFile(listFileAdja.get(0).getCellHead()).size()==3
							&& findAdjacentFile(listFileAdja.get(0).getCellQueue()).size()==3)
					{
						// Reached for a lone file whose head and queue each border exactly the
						// same three other files; both lists are sorted and duplicate-free, so
						// containsAll with equal sizes means equal lists. For each of those ids
						// naming a rebuilt file, the loop collects which of its sub-lists touch a
						// neighbour of the head or the queue.
						for (Integer idFile : entry.getKey()) {
							if (mapIdFileReconstruct.containsKey(idFile)){
								HashSet<Integer> nbList=new HashSet<Integer>();
								for (int i = 0; i < mapIdFileReconstruct.get(idFile).getListOfListBasin().size(); i++) {
									for (FBasin fBasin : graph.getNeighbors(listFileAdja.get(0).getCellHead())) {
										if (mapIdFileReconstruct.get(idFile).getListOfListBasin().get(i).contains(fBasin))
											nbList.add(i);
									}
									for (FBasin fBasin : graph.getNeighbors(listFileAdja.get(0).getCellQueue())) {
										if (mapIdFileReconstruct.get(idFile).getListOfListBasin().get(i).contains(fBasin))
											nbList.add(i);
								}
								}
								// Exactly two distinct sub-lists touched means the lone file lies
								// between two parts of that rebuilt file, so its cells are added
								// there and it leaves fileList.
								if (nbList.size()==2){
									mapIdFileReconstruct.get(idFile).addList(listFileAdja.get(0).getCellList());
									fileList.remove(listFileAdja.get(0));
								}
							}
						}
					}
				else
				{
					// Otherwise the three neighbour files are gathered, rebuilt ones from
					// listFFileReconstructeds and the rest from fileList; unless exactly three are
					// found nothing happens.
					fileTemp.clear();
					lisTemp.clear();
					for (Integer idFile : entry.getKey()) {
						for (FFileReconstructed fFileReconstructed : listFFileReconstructeds) {
							if (fFileReconstructed.getId()==idFile) 
								{
								fileTemp.add(new FFile(fFileReconstructed));
								}
						}
						for (FFile fFile : fileList) {
							if (fFile.getId()==idFile) 
								fileTemp.add(fFile);
						}
					}
					if (fileTemp.size()==3)
					{

						fSimilarity1=new FSimilarity(graph,listFileAdja.get(0),fileTemp.get(0));
						fSimilarity2=new FSimilarity(graph,listFileAdja.get(0),fileTemp.get(1));
						fSimilarity3=new FSimilarity(graph,listFileAdja.get(0),fileTemp.get(2));
						
						// The summed getBasinAdjaFile1 values are handed to each similarity
						// through setHitFile before the hits are compared.
						double adjaRef=fSimilarity1.getBasinAdjaFile1()+fSimilarity2.getBasinAdjaFile1()+fSimilarity3.getBasinAdjaFile1();
						fSimilarity1.setHitFile(adjaRef);
						fSimilarity2.setHitFile(adjaRef);
						fSimilarity3.setHitFile(adjaRef);
						// The lowest hit must be at most 0.15 and the other two within a ratio of
						// 0.7; the lone file is then filed under the pair of the other two files'
						// ids so recordTwoNeighbors merges it. Example: hits 0.10, 0.40 and 0.50
						// pass since 0.40/0.50 = 0.8.
						if (fSimilarity1.getHitFile()<=fSimilarity2.getHitFile()
								&&fSimilarity1.getHitFile()<=fSimilarity3.getHitFile()){
									if (fSimilarity1.getHitFile()<=0.15 && ((Math.min(fSimilarity2.getHitFile(),fSimilarity3.getHitFile()))
											/Math.max(fSimilarity2.getHitFile(),fSimilarity3.getHitFile()))>=0.7){
										// Min then max orders the pair as recordWay does, so the
										// key matches keys built there.
										Pair<Integer> coupleFile=new Pair<Integer>(Math.min(fSimilarity2.getFile1().getId(),
												fSimilarity3.getFile1().getId()),Math.max(fSimilarity2.getFile1().getId(),
														fSimilarity3.getFile1().getId()));
									if(!mapPairfile.containsKey(coupleFile))
									{

										List<FFile> listFile=new ArrayList<FFile>();
										listFile.add(listFileAdja.get(0));
										mapPairfile.put(coupleFile, listFile);
									}
									else
									{
										mapPairfile.get(coupleFile).add(listFileAdja.get(0));
									}
									}
								}
								else if (fSimilarity2.getHitFile()<=fSimilarity1.getHitFile()
										&&fSimilarity2.getHitFile()<=fSimilarity3.getHitFile()){
											if (fSimilarity2.getHitFile()<=0.15 && ((Math.min(fSimilarity1.getHitFile(),fSimilarity3.getHitFile()))
													/Math.max(fSimilarity1.getHitFile(),fSimilarity3.getHitFile()))>=0.7){
				
										Pair<Integer> coupleFile=new Pair<Integer>(Math.min(fSimilarity1.getFile1().getId(),
												fSimilarity3.getFile1().getId()),Math.max(fSimilarity1.getFile1().getId(),
														fSimilarity3.getFile1().getId()));
										if(!mapPairfile.containsKey(coupleFile))
										{

											List<FFile> listFile=new ArrayList<FFile>();
											listFile.add(listFileAdja.get(0));
											mapPairfile.put(coupleFile, listFile);
										}
										else
										{
											mapPairfile.get(coupleFile).add(listFileAdja.get(0));
										}
				
											}
								}
								else if (fSimilarity3.getHitFile()<=fSimilarity1.getHitFile()
									&&fSimilarity3.getHitFile()<=fSimilarity2.getHitFile()
									&&fSimilarity3.getHitFile()<=0.15 && ((Math.min(fSimilarity1.getHitFile(),fSimilarity2.getHitFile()))
											/Math.max(fSimilarity1.getHitFile(),fSimilarity2.getHitFile()))>=0.7){
				
				
										Pair<Integer> coupleFile=new Pair<Integer>(Math.min(fSimilarity1.getFile1().getId(),
												fSimilarity2.getFile1().getId()),Math.max(fSimilarity1.getFile1().getId(),
														fSimilarity2.getFile1().getId()));
										if(!mapPairfile.containsKey(coupleFile))
										{
				
											List<FFile> listFile=new ArrayList<FFile>();
											listFile.add(listFileAdja.get(0));
											mapPairfile.put(coupleFile, listFile);
				
										}
										else
										{
											mapPairfile.get(coupleFile).add(listFileAdja.get(0));
				
										}}
				
								}					
				
				}
			
			
		

		}

	}
	private HashMap<Integer,FFile> findGoodFile() {
		// Maps id to GOOD file, rebuilt at each call so files merged away earlier are absent.
		HashMap<Integer,FFile> map=new HashMap<Integer,FFile>();
		for (FFile file : fileList) {
			if (file.getType()==TypeFile.GOOD)
				map.put(file.getId(), file);
		}
		
		return map;
	}
	
	private List<Integer> findAdjacentFile(FBasin basin){
		FBasin neighb;
		List<Integer> listBasin=new ArrayList<Integer>();
		 Collection<FBasin> neighbors=graph.getNeighbors(basin);
		 Iterator<FBasin> iterator=neighbors.iterator();
		 while (iterator.hasNext()) {
			neighb=iterator.next();
			// Distinct file ids of the basin's neighbours other than its own file, sorted
			// ascending so two results compare as lists.
			if (neighb.file!=basin.file && !listBasin.contains(neighb.file))
				listBasin.add(neighb.file);
		}
		 Collections.sort(listBasin);
		
		return listBasin;
		
		
	}

	private void recordWay(HashMap<Pair<Integer>, List<FFile>> mapPairfile,
			HashMap<HashSet<Integer>, List<FFile>> mapThreefile) {
		// Both maps are cleared each pass, so groups never hold files that have left fileList.
		mapPairfile.clear();
		mapThreefile.clear();
		for (FFile file : fileList) {
			file.renameAll();
			List<Integer> listBasin=new ArrayList<Integer>();
			 for (FBasin basinToFile : file.getCellList()) {
				 Collection<FBasin> neighbors=graph.getNeighbors(basinToFile);
				 Iterator<FBasin> iterator=neighbors.iterator();
				 FBasin neighb;
				 while (iterator.hasNext()) {
					neighb=iterator.next();
					// Collects the distinct file ids touching any cell of the file, skipping the
					// file's own id.
					if (neighb.file==file.getId()|| listBasin.contains(neighb.file))
						continue;
					else 
						listBasin.add(neighb.file);
				}
			
		}
			 // Files with exactly 2, 1 or 3 neighbouring files are grouped; with none or four or
			 // more they take no part in merging. Example: a file bordered by files 5 and 3 is
			 // keyed (3, 5).
			 if(listBasin.size()==2){
				 Pair<Integer> coupleFile=new Pair<Integer>(Math.min(listBasin.get(0),(listBasin.get(1))),Math.max(listBasin.get(0),listBasin.get(1)));
				 if(!mapPairfile.containsKey(coupleFile))
				 {
					 List<FFile> listFile=new ArrayList<FFile>();
					 listFile.add(file);
					 mapPairfile.put(coupleFile, listFile);
				 }
				 else
				 {
					 mapPairfile.get(coupleFile).add(file);
				 }
			}
			 else if(listBasin.size()==1){
				 // Files touching only file 3 share the key (3, -2).
				 Pair<Integer> coupleFile=new Pair<Integer>(listBasin.get(0),-2);
				 if(!mapPairfile.containsKey(coupleFile))
				 {
					 List<FFile> listFile=new ArrayList<FFile>();
					 listFile.add(file);
					 mapPairfile.put(coupleFile, listFile);
				 }
				 else
				 {
					 mapPairfile.get(coupleFile).add(file);
				 }
			}
			 else if(listBasin.size()==3)
			 {
				 // The set key makes the order of the three ids irrelevant, so the sort has no
				 // effect on matching.
				 Collections.sort(listBasin);
				 HashSet<Integer> setFile=new HashSet<Integer>(listBasin);
				 if(!mapThreefile.containsKey(setFile))
					 {
					 List<FFile> listFile=new ArrayList<FFile>();
					 listFile.add(file);
					 mapThreefile.put(setFile, listFile);
					 }
				 else{
					 
					mapThreefile.get(setFile).add(file);
				 	}
				 }
			
		}
			}
	/**
	 * Fonction qui démarre la détection des files
	 */
	public void detectFile2010()
	{
		System.out.println("Preprocessing files...");

		int num_file=0;
		 FBasin cell;
		// cellList grows during the loop: cells that createFile or verifFile take out of a file
		// are appended so they get another chance to seed or join a file.
		List<FBasin> cellList=new ArrayList<FBasin>(graph.getVertices());
		System.out.println("director : "+director);
		List<FBasin> listBasin=new ArrayList<FBasin>();
		HashMap<Integer,FFile> mapFile=new HashMap<Integer,FFile>();
		for (int i = 0; i < cellList.size(); i++) {
			cell=cellList.get(i);
			// Only cells with file -1, not yet in any file, become seeds.
			if (cell.file!=-1) continue;
			listBasin.clear();
			// A seed is where verifFile stops trimming, and lets createFile absorb a whole file it
			// runs into.
			cell.seed=true;
			FFile fFile=new FFile(num_file);
			mapFile.put(num_file, fFile);
			
				// createFile walks from the seed along director and may take cells from other
				// files, returning those it detached.
				listBasin=createFile(num_file, mapFile, cell, fFile);
				if(listBasin.size()!=0)
					cellList.addAll(listBasin);
				
				listBasin.clear();
				// verifFile then trims the new file's tail when walking back does not retrace it.
				listBasin=verifFile(fFile);
				if(listBasin.size()!=0)
					cellList.addAll(listBasin);
				// A file left without cells is not kept, and its number is reused by the next
				// seed.
				if(fFile.getCellList().size()==0) continue;
				fileList.add(fFile);
				num_file++;
		}
		// Files emptied because another walk absorbed them through their seed are removed here;
		// i-- keeps the next element from being skipped.
		for (int i = 0; i < fileList.size(); i++) {
			if (fileList.get(i).getCellList().size()<1)
			{
				fileList.remove(i);
				i--;
			}
		}

	}
	

	private List<FBasin> createFile(int num_file, HashMap<Integer, FFile> mapFile, FBasin cell, FFile fFile) {
		
		FBasin noeudV;
		 Collection<FBasin> neighbors;
		 HashMap<Double,FBasin> angleVsBasin=new HashMap<Double,FBasin>();
		List<FBasin> listParcoursRight=new ArrayList<FBasin>();
		List<Double> listAngle=new ArrayList<Double>();
		fFile.addHeadCell(cell);
		listParcoursRight.add(cell);
		// p1 is a reference point 10 pixels behind the seed: director's x is subtracted and its y
		// added. With director (1, 0) and seed centre (50, 40), p1 is (40, 40).
		double xD = director.x*(+10);
        double yD = director.y*(+10);
		Point p1 = new Point( cell.getCenter().x-(int) xD,cell.getCenter().y+ (int) yD) , p2,p3;
		List<FBasin> listBasin=new ArrayList<FBasin>();
		

		Double angle;
		double hitSurfaceRef, hitSurfaceV0,hitSurfaceV1,hitEdV0, hitEdV1,hitEdgeRef,hitEdgeV0,hitEdgeV1,hitCurrent;
		// Loop over a list that grows by at most one cell per step, so it traces a single path and
		// ends on a step that adds nothing.
		for (int j = 0; j < listParcoursRight.size(); j++) {
			// This also tags the seed; a cell taken from another file is retagged when the walk
			// reaches it.
			listParcoursRight.get(j).file = num_file;
			listAngle.clear(); 
			p2 = listParcoursRight.get(j).getCenter();
			FBasin basinCurrent =listParcoursRight.get(j);
			neighbors =graph.getNeighbors(listParcoursRight.get(j));
			for (FBasin neighb : neighbors) {
					if(neighb.getCenter()!=p1)
					{
					p3 = neighb.getCenter();
			         // Same score as findFirstNeighbor: 0 for a neighbour straight ahead of the
			         // line from p1 to p2, kept when under 120.
			         angle =Math.abs(Math.toDegrees(Math.atan2(p1.y - p2.y, p1.x - p2.x)- Math.atan2(p3.y - p2.y, p3.x - p2.x)));
					angle = Math.abs(180 - angle);
					if(angle<120){
					listAngle.add(angle);
					angleVsBasin.put(angle, neighb);
					}
					}
			}
			if (listAngle.size()!=0){
				Collections.sort(listAngle);
				// Two near-straight candidates, both under 35 and within 8 degrees of each other,
				// are split by area similarity |A-B|/(A+B). Example: current 100 pixels, V0 120
				// and V1 60 give 20/220 ≈ 0.09 and 40/160 = 0.25, so V0 wins.
				if( listAngle.size()>1 &&listAngle.get(0) < 35  && listAngle.get(1) < 35
						&& Math.abs(listAngle.get(0)-listAngle.get(1))<8)
				{
					FBasin noeudV0 = angleVsBasin.get(listAngle.get(0));
					FBasin noeudV1 = angleVsBasin.get(listAngle.get(1));
					noeudV=null;
					hitSurfaceRef = basinCurrent.getPixels().size();
					hitSurfaceV0 = Math.abs(hitSurfaceRef-noeudV0.getPixels().size())/(hitSurfaceRef+noeudV0.getPixels().size());
					hitSurfaceV1 = Math.abs(hitSurfaceRef-noeudV1.getPixels().size())/(hitSurfaceRef+noeudV1.getPixels().size());
				    // Distances from the current centre to each candidate, used only when the area
				    // scores are exactly equal.
				    hitEdV0= Math.sqrt((noeudV0.getCenter().x - p2.x)*(noeudV0.getCenter().x - p2.x)+(noeudV0.getCenter().y - p2.y) *(noeudV0.getCenter().y - p2.y) );
				    hitEdV1= Math.sqrt((noeudV1.getCenter().x - p2.x)*(noeudV1.getCenter().x - p2.x)+(noeudV1.getCenter().y - p2.y) *(noeudV1.getCenter().y - p2.y) );
				    Double hitV0=hitSurfaceV0;
				    Double hitV1=hitSurfaceV1;
				    // à surface égale, on départage par la longueur des arêtes
				    if(hitV0.doubleValue()==hitV1.doubleValue()){
				    	hitEdgeRef=Math.sqrt((p2.x - p1.x)*(p2.x - p1.x)+(p2.y - p1.y) *(p2.y - p1.y) );
				    	hitEdgeV0=Math.abs(hitEdgeRef-hitEdV0)/(hitEdgeRef+hitEdV0);
				    	hitEdgeV1=Math.abs(hitEdgeRef-hitEdV1)/(hitEdgeRef+hitEdV1);
				    	if(hitEdgeV0<hitEdgeV1){
				    		noeudV=noeudV0;
				    		hitCurrent=hitV0;}
				    	else{
				    		noeudV=noeudV1;
				    		hitCurrent=hitV1;}
				    }
				    else if(hitV0<hitV1){
				    	noeudV=noeudV0;
				    	hitCurrent=hitV0;}
				    else{
				    	noeudV=noeudV1;
				    	hitCurrent=hitV1;}

					// The chosen cell may already be in a file. If it is that file's seed, that
					// file's cells are added here and its list is cleared, but the walk does not
					// step onto it. Otherwise the cell is taken only when the new score is no
					// worse than the one it holds; the old file is cut at that cell, detached
					// cells go back to the caller and the walk continues.
					if (noeudV.file!=-1){
						if(noeudV.seed){
							FFile fileToRemoveCell=mapFile.get(noeudV.file);
							fFile.addListcell(fileToRemoveCell.getCellList());
							noeudV.seed=false;
							noeudV.hit=hitCurrent;
							fileToRemoveCell.getCellList().clear();}
						else
							if(hitCurrent<=noeudV.hit){
							FFile fileToRemoveCell=mapFile.get(noeudV.file);
							listBasin.addAll(fileToRemoveCell.removeFrom(noeudV));
							listParcoursRight.add(noeudV);
							fFile.addQueueCell(noeudV);
							noeudV.seed=false;
							noeudV.hit=hitCurrent;
							p1=p2;}}
					else{
						listParcoursRight.add(noeudV);
						fFile.addQueueCell(noeudV);
						noeudV.seed=false;
						noeudV.hit=hitCurrent;
						// p1 becomes the cell just left, so the next step looks for the
						// continuation of the last move.
						p1=p2;
					}
				}
					else 
					  if( listAngle.get(0) < 35 )
					{
						// One clear candidate under 35: scored by area only, and here a seed is
						// taken like any other cell rather than absorbed with its file.
						noeudV = angleVsBasin.get(listAngle.get(0));
						hitSurfaceRef = basinCurrent.getPixels().size();
						hitSurfaceV0 = Math.abs(hitSurfaceRef-noeudV.getPixels().size())/(hitSurfaceRef+noeudV.getPixels().size());
						hitCurrent=hitSurfaceV0;

						if (noeudV.file!=-1){
							if(hitCurrent<=noeudV.hit){
							FFile fileToRemoveCell=mapFile.get(noeudV.file);
							listBasin.addAll(fileToRemoveCell.removeFrom(noeudV));
							listParcoursRight.add(noeudV);
							noeudV.seed=false;
							fFile.addQueueCell(noeudV);
							noeudV.hit=hitCurrent;
							p1=p2;}
							}
						else{
							listParcoursRight.add(noeudV);
							fFile.addQueueCell(noeudV);
							noeudV.seed=false;
							noeudV.hit=hitCurrent;
							p1=p2;
						}

					}
			}}
		return listBasin;}

	/**
	 * Fonction qui vérifie la validité de la file crée
	 * si celle ci n'as pas la trajectoire attendue les dernieres cellbasin sont enlevées et elles pourront être réutilisée
	 * @param fFile la file à vérifier
	 * @return une liste de cellBasin à réutilisée
	 */
	private List<FBasin> verifFile(FFile fFile) {
		
		FBasin noeudV;
		int W=graphDisplay.getWidth()-1;
		 Collection<FBasin> neighbors;
		 HashMap<Double,FBasin> angleVsBasin=new HashMap<Double,FBasin>();
		List<Double> listAngle=new ArrayList<Double>();
		List<FBasin> listBasin=new ArrayList<FBasin>();
		FBasin basinFromRemove=null;
		angleVsBasin.clear();
		Boolean removeBasin=false;
		FBasin cell=fFile.getCellList().getLast();
		// Reference point 10 pixels ahead of the last cell along director, so the backward walk
		// looks for the continuation toward the head.
		double xD = director.x*(-10);
        double yD = director.y*(-10);
		Point p1 =new Point( cell.getCenter().x-(int) xD,cell.getCenter().y+ (int) yD), p2,p3;
		Double angle;
		double hitSurfaceRef, hitSurfaceV0,hitSurfaceV1,hitEdV0, hitEdV1,hitEdgeRef,hitEdgeV0,hitEdgeV1;
		// Walks from the tail toward the head, down to index 1 or until a seed; j = -10 ends the
		// loop.
		for (int j = fFile.getCellList().size()-1; j >0; j--) {
			if(fFile.getCellList().get(j).seed==true)
			{
				j=-10;
			}
			else
			{
				listAngle.clear(); 
				p2 = fFile.getCellList().get(j).getCenter();
				FBasin basinCurrent =fFile.getCellList().get(j);
				neighbors =graph.getNeighbors(fFile.getCellList().get(j));
				for (FBasin neighb : neighbors) {
						if(neighb.getCenter()!=p1)
						{
				         p3 = neighb.getCenter();
				         angle =Math.abs(Math.toDegrees(Math.atan2(p1.y - p2.y, p1.x - p2.x)- Math.atan2(p3.y - p2.y, p3.x - p2.x)));
						angle = Math.abs(180 - angle);
						if(angle<120){
						listAngle.add(angle);
						angleVsBasin.put(angle, neighb);
						}
						}
						
				
				}
				if (listAngle.size()!=0){
					Collections.sort(listAngle);
					// The tie window here is 15 degrees, against 8 in createFile.
					if( listAngle.size()>1 &&listAngle.get(0) < 35  && listAngle.get(1) < 35
							&& Math.abs(listAngle.get(0)-listAngle.get(1))<=15 ){
						FBasin noeudV0 = angleVsBasin.get(listAngle.get(0));
						FBasin noeudV1 = angleVsBasin.get(listAngle.get(1));
						noeudV=null;
						hitSurfaceRef = basinCurrent.getPixels().size();
						hitSurfaceV0 = Math.abs(hitSurfaceRef-noeudV0.getPixels().size())/(hitSurfaceRef+noeudV0.getPixels().size());
						hitSurfaceV1 = Math.abs(hitSurfaceRef-noeudV1.getPixels().size())/(hitSurfaceRef+noeudV1.getPixels().size());
						hitEdV0= Math.sqrt((noeudV0.getCenter().x - p2.x)*(noeudV0.getCenter().x - p2.x)+(noeudV0.getCenter().y - p2.y) *(noeudV0.getCenter().y - p2.y) );
						hitEdV1= Math.sqrt((noeudV1.getCenter().x - p2.x)*(noeudV1.getCenter().x - p2.x)+(noeudV1.getCenter().y - p2.y) *(noeudV1.getCenter().y - p2.y) );
						Double hitV0=hitSurfaceV0;
						Double hitV1=hitSurfaceV1;
						// à surface égale, on départage par la longueur des arêtes
						if(hitV0.doubleValue()==hitV1.doubleValue()){
							hitEdgeRef=Math.sqrt((p2.x - p1.x)*(p2.x - p1.x)+(p2.y - p1.y) *(p2.y - p1.y) );
							hitEdgeV0=Math.abs(hitEdgeRef-hitEdV0)/(hitEdgeRef+hitEdV0);
							hitEdgeV1=Math.abs(hitEdgeRef-hitEdV1)/(hitEdgeRef+hitEdV1);
							if(hitEdgeV0<hitEdgeV1)
								noeudV=noeudV0;
							else
								noeudV=noeudV1;
						}
						else if(hitV0<hitV1)
							noeudV=noeudV0;
						else
							noeudV=noeudV1;
					    // If the best backward continuation is not the previous cell, this cell is
					    // marked; later marks overwrite earlier ones, so the mark nearest the head
					    // wins. The reference becomes a point on the right image edge at the
					    // previous cell's row.
					    if (noeudV!=fFile.getCellList().get(j-1)){
							basinFromRemove=basinCurrent;
							removeBasin=true;
							p1=new Point(W, fFile.getCellList().get(j-1).getCenter().y);}
					   	else{
					   		 p1=p2;
					   	}
						}else if(listAngle.get(0)<35){
							FBasin  noeudV2 = angleVsBasin.get(listAngle.get(0));
							if (noeudV2!=fFile.getCellList().get(j-1)){
								removeBasin=true;
								basinFromRemove=basinCurrent;
								p1=new Point(W, fFile.getCellList().get(j-1).getCenter().y);}
						   	else{
						   		 p1=p2;
						   	}
						
					}
					else{		   		
					   // Candidates exist but none under 35: mark, with the reference on the left
					   // edge instead. With no neighbour under 120, nothing is marked and p1 keeps
					   // its value.
					   removeBasin=true;
					   basinFromRemove=basinCurrent;
					   p1=new Point(0, fFile.getCellList().get(j-1).getCenter().y);}
					}
					
		}}
		// Everything from the marked cell to the tail is detached and returned for reuse.
		if(removeBasin){
			listBasin=fFile.removeAllFromRight(basinFromRemove);
		}
		return listBasin;
		
		
	}
	/**
	 * Méthode qui colore les pixels d'un bassin versant dans une image temporaire
	 */
	public void display8(FBasin basin,int numFile, int nbMax) {

		// Builds a white RGB image, paints the basin's pixels one random colour with channels
		// below 220, and its centre pure red.
		ImageProcessor dataDisplay=new ByteProcessor(graphDisplay.getWidth(),graphDisplay.getHeight());
		dataDisplay.invert();
		dataDisplay=dataDisplay.convertToRGB();
		int[] couleur;
		Random r=new Random();
			couleur=new int[]{r.nextInt(220),r.nextInt(220),r.nextInt(220)};
			List<Point> listpix=basin.getPixels();
			for (int j = 0; j < listpix.size(); j++) {
				Point p=listpix.get(j);
				dataDisplay.putPixel(p.x, p.y, couleur);
			}
				int[] couleurCentre = new int[] { 255, 0, 0 };
				dataDisplay.putPixel(basin.getCenter().x, basin.getCenter().y, couleurCentre);
			
			
		
		
		
	}
	private void hitfile(HashMap<Double, FBasin> angleVsBasin, HashMap<Integer, FFile> mapFile, List<Double> listAngle, FFile fFile, FBasin currentBasin)
	{
	// Recursive choice over neighbours sorted by angle: a neighbour already in a file is appended
	// only if its stored hit exceeds the smallest angle; otherwise that angle is dropped and the
	// next tried until the list is empty.
	Collections.sort(listAngle);
    FBasin noeudV = angleVsBasin.get(listAngle.get(0));
    if (noeudV.file!=-1)
    	if (noeudV.hit>listAngle.get(0)){
    	    fFile.getCellList().add(noeudV);
    	       Point p1=new Point(graphDisplay.getWidth()-1, currentBasin.getCenter().y),
    	       p2=currentBasin.getCenter(),
    	       p3=noeudV.getCenter();
    	 
    	         double angle = Math.abs(Math.toDegrees(Math.atan2(p1.y - p2.y, p1.x - p2.x)
    	        		 
    	        		 - Math.atan2(p3.y - p2.y, p3.x - p2.x)));
    	         
    	         angle = Math.abs(180 - angle);
    	         System.out.println(angle);
    	         noeudV.hit = listAngle.get(0);
    		}
    	else{
    		listAngle.remove(0);
    		if (listAngle.size()!=0)
    			hitfile(angleVsBasin, mapFile, listAngle,fFile, currentBasin);
    	}
    else
    	{
    		fFile.getCellList().add(noeudV );
    		 Point p1=new Point(graphDisplay.getWidth()-1, currentBasin.getCenter().y),
    		       p2=currentBasin.getCenter(),
    		       p3=noeudV.getCenter();
    		 
    		         double angle = Math.abs(Math.toDegrees(Math.atan2(p1.y - p2.y, p1.x - p2.x)
    		        		 
    		        		 - Math.atan2(p3.y - p2.y, p3.x - p2.x)));
    		         
    		         angle = Math.abs(180 - angle);
    		         System.out.println(angle);
    		         // A free neighbour's hit is its angle plus twice its angle to a horizontal
    		         // ray from the current centre toward the right image edge.
    		         noeudV.hit = listAngle.get(0)+ angle*2; 
    		}
	}
	
	/**
	 * Méthode utilisée pour afficher les stries après la détection de file en 2010
	 */
	private void display3(){
		// Starts black; files are coloured by type in random shades of blue (VERIFIED), green
		// (GOOD), red (UNDEFINED), light grey (BAD) or dark random colours (BORDER), and any other
		// type keeps the previous file's colour.
		ImageProcessor dataDisplay=new ByteProcessor(graphDisplay.getWidth(),graphDisplay.getHeight());
		dataDisplay=dataDisplay.convertToRGB();
			Point point=new Point();
			int[] couleurCentre = new int[] { 255, 255, 255 };
			int[] couleur= new int[3];
			Random r;
			int good=0,verified=0,undefined=0;
			for (FFile file : fileList) {
				r=new Random();
				
				
					if (file.getType()==TypeFile.VERIFIED)
						{
						couleur=new int[]{r.nextInt(120),r.nextInt(170),255};verified++;
						}
						else if(file.getType()==TypeFile.GOOD){
							couleur=new int[]{r.nextInt(160),255,r.nextInt(160)};
							good++;}
							else if(file.getType()==TypeFile.UNDEFINED){
								couleur=new int[]{255,r.nextInt(210),r.nextInt(210)};
								undefined++;}
								else if(file.getType()==TypeFile.BAD){
									couleur=new int[]{r.nextInt(40)+170,r.nextInt(40)+170,r.nextInt(40)+170};
								}
								else if(file.getType()==TypeFile.BORDER){
									couleur=new int[]{r.nextInt(120),r.nextInt(120),r.nextInt(120)};
									verified++;
								}
				for (FBasin celll : file.getCellList()) {
					// Seed cells get a 3 by 3 white centre mark, other cells a single white pixel.
					if(celll.seed)
					{List<Point> listpix=celll.getPixels();
					for (int j = 0; j < listpix.size(); j++) {
						Point p=listpix.get(j);
						dataDisplay.putPixel(p.x, p.y, couleur);
					}
					point= celll.getCenter();
					
					dataDisplay.putPixel(point.x, point.y, couleurCentre);
					dataDisplay.putPixel(point.x, point.y+1, couleurCentre);
					dataDisplay.putPixel(point.x, point.y-1, couleurCentre);
					dataDisplay.putPixel(point.x+1, point.y+1, couleurCentre);
					dataDisplay.putPixel(point.x+1, point.y-1, couleurCentre);
					dataDisplay.putPixel(point.x+1, point.y, couleurCentre);
					dataDisplay.putPixel(point.x-1, point.y-1, couleurCentre);
					dataDisplay.putPixel(point.x-1, point.y+1, couleurCentre);
					dataDisplay.putPixel(point.x-1, point.y, couleurCentre);
					}
					else{List<Point> listpix=celll.getPixels();
						for (int j = 0; j < listpix.size(); j++) {
							Point p=listpix.get(j);
							dataDisplay.putPixel(p.x, p.y, couleur);
						}
						point= celll.getCenter();
						
						dataDisplay.putPixel(point.x, point.y, couleurCentre);

					}
				}
			}
			// Integer percentages: 7 GOOD files out of 20 give 35. BORDER files are added to the
			// verified count.
			good=good*100/fileList.size();
			verified=verified*100/fileList.size();
			undefined=undefined*100/fileList.size();
			System.out.println("total File = "+fileList.size()+"\nGood = "+good+"%"+"\tVerified = "+verified+"%"+"\tUndefined = "+undefined+"%");
	}
	/**
	 * Méthode utilisée pour afficher les stries après la détection de file en 2010
	 * (c'est la même que display3 mais elle retourne l'image)
	 */
	public ImageProcessor displayFiles(){
		// Same drawing as display3, returned to the caller, with nothing printed.
		ImageProcessor dataDisplay=new ByteProcessor(graphDisplay.getWidth(),graphDisplay.getHeight());
		dataDisplay=dataDisplay.convertToRGB();
			Point point=new Point();
			int[] couleurCentre = new int[] { 255, 255, 255 };
			int[] couleur= new int[3];
			Random r;
			int good=0,verified=0,undefined=0;
			for (FFile file : fileList) {
				r=new Random();
				
				
					if (file.getType()==TypeFile.VERIFIED)
						{
						couleur=new int[]{r.nextInt(120),r.nextInt(170),255};verified++;
						}
						else if(file.getType()==TypeFile.GOOD){
							couleur=new int[]{r.nextInt(160),255,r.nextInt(160)};
							good++;}
							else if(file.getType()==TypeFile.UNDEFINED){
								couleur=new int[]{255,r.nextInt(210),r.nextInt(210)};
								undefined++;}
								else if(file.getType()==TypeFile.BAD){
									couleur=new int[]{r.nextInt(40)+170,r.nextInt(40)+170,r.nextInt(40)+170};
								}
								else if(file.getType()==TypeFile.BORDER){
									couleur=new int[]{r.nextInt(120),r.nextInt(120),r.nextInt(120)};
									verified++;
								}
				for (FBasin celll : file.getCellList()) {
					if(celll.seed)
					{List<Point> listpix=celll.getPixels();
					for (int j = 0; j < listpix.size(); j++) {
						Point p=listpix.get(j);
						dataDisplay.putPixel(p.x, p.y, couleur);
					}
					point= celll.getCenter();
					
					dataDisplay.putPixel(point.x, point.y, couleurCentre);
					dataDisplay.putPixel(point.x, point.y+1, couleurCentre);
					dataDisplay.putPixel(point.x, point.y-1, couleurCentre);
					dataDisplay.putPixel(point.x+1, point.y+1, couleurCentre);
					dataDisplay.putPixel(point.x+1, point.y-1, couleurCentre);
					dataDisplay.putPixel(point.x+1, point.y, couleurCentre);
					dataDisplay.putPixel(point.x-1, point.y-1, couleurCentre);
					dataDisplay.putPixel(point.x-1, point.y+1, couleurCentre);
					dataDisplay.putPixel(point.x-1, point.y, couleurCentre);
					}
					else{List<Point> listpix=celll.getPixels();
						for (int j = 0; j < listpix.size(); j++) {
							Point p=listpix.get(j);
							dataDisplay.putPixel(p.x, p.y, couleur);
						}
						point= celll.getCenter();
						
						dataDisplay.putPixel(point.x, point.y, couleurCentre);

					}
				}
			}
			good=good*100/fileList.size();
			verified=verified*100/fileList.size();
			undefined=undefined*100/fileList.size();
			return dataDisplay;
	}
	
	/**
	 * Fonction récursive qui créer une file qui récursivement
	 * L'objectif dans cet algo est d'attribuer une direction préfémonniante et de créer une file à partir d'un noeud Head.
	 * @param fFile La file mère
	 * @param cell le noeud en cours de traitement
	 * @param numFile le numero de la file
	 * @param point le point de test
	 */
	public void recordFile(FFile fFile,FBasin cell, int numFile,Point point){
		// Each call appends cell to the queue and tags it, then recurses into the neighbour with
		// the smallest score under 90, using that neighbour's centre as the next reference; it
		// returns when no neighbour scores under 90.
		fFile.addQueueCell(cell);
		cell.file=numFile;
		HashMap<Double,FBasin> angleVsBasin=new HashMap<Double,FBasin>();
		List<Double> listAngle=new ArrayList<Double>();
		Collection<FBasin> neighbors;
		Double angle=0.0;
		neighbors =graph.getNeighbors(cell);
		for (FBasin neighb : neighbors) {
			// Compares the direction toward point with the direction from the neighbour to the
			// cell.
			angle = Math.toDegrees((Math.atan2(point.y - cell.getCenter().y, point.x - cell.getCenter().x)
						- (Math.atan2(cell.getCenter().y - neighb.getCenter().y , cell.getCenter().x- neighb.getCenter().x))));
			 angle = Math.abs(180- angle);
			
			if(angle<90)
			{listAngle.add(angle);
			angleVsBasin.put(angle, neighb);
			}
		}
		if (listAngle.size()!=0){
		Collections.sort(listAngle);
		if( Math.toDegrees(listAngle.get(0))<5){
		recordFile(fFile, angleVsBasin.get(listAngle.get(0)), numFile,angleVsBasin.get(listAngle.get(0)).getCenter());}
		else{
			recordFile(fFile, angleVsBasin.get(listAngle.get(0)), numFile,angleVsBasin.get(listAngle.get(0)).getCenter());}

		}
		
	}

	/**
	 * Fonction qui definie des droites de régressions pour chaques files dans le graph 
	 */
	private void setRegressionStraight() 
	{ for (FFile file : fileList) 
		{  if (file.size()>=2)
				FUtils.regression(file,this.director,2);
			else FUtils.regression(file,this.director);
		}
		}
		/**
		 * Fonction qui definie une droite de régression à partir d'une file 
		 * @param file la file mère
		 */
	private void setRegressionStraight(FFile file) 
		{ if (file.size()>=2)
				FUtils.regression(file,this.director,2);
			else FUtils.regression(file,this.director);

			}
	
	/**
	 * Fonction récursive qui essai de créer les files
	 * @param file la file en construction
	 * @param cell le noeud en cours de traitement
	 * @param num la numero de la file
	 * @param dir le vecteur de la direction
	 */
	private void recFile(FFile file,FBasin cell, int num, Vector2d dir) {		
		// Tagging before the search keeps this cell from being picked again, since only cells with
		// file -1 are followed.
		cell.file = num;
		// Comparing dir with director selects the end: equal vectors grow the queue, any other
		// vector grows the head.
		if((dir.x == director.x)&(dir.y == director.y)) {file.addQueueCell(cell);}
		else file.addHeadCell(cell);		
		Point O,A,B;
 		Collection <FBasin> neighbors = graph.getNeighbors(cell);
 		Iterator <FBasin> cells_IT = neighbors.iterator();
 		int dif = 360; 
 		FEdge edge;
 		FBasin cellC, nextCell = null;
 		FEdge nextEdge = null;
 		Vector2d edge_vector = null;
 		while (cells_IT.hasNext()) {
 			cellC = cells_IT.next();
 			edge = graph.findEdge(cell,cellC);
 			if (edge.getStatus()==1){
 				Vector2d direction = new Vector2d(dir);
 				O = cell.getCenter();
 				A = edge.getFirstPointOfAdjacence(); 
 				B = edge.getLastPointOfAdjacence();
 				if(O.equals(A)){
	 				// The vector runs from the cell centre to the far end of the adjacency line,
	 				// with y flipped (centre y minus point y) to match director's upward-positive
	 				// convention.
	 				edge_vector = new Vector2d(B.x-O.x,O.y-B.y);
	 			}
	 			else if(O.equals(B)){
					edge_vector = new Vector2d(A.x-O.x,O.y-A.y);
				}
	 			else{
	 				System.err.println("edge dont have common point with cell");
	 			}
	 			edge_vector.normalize();
	 			int ps = (int) ((direction.x * edge_vector.x) + (direction.y * edge_vector.y));
	 			// A negative dot product flips the reference so edges pointing backward are
	 			// measured against the reversed direction.
	 			if (ps<0){
	 				direction = new Vector2d(-direction.x,-direction.y);
	 			}
 				int localdif = (int) Math.toDegrees(direction.angle(edge_vector));
 				if (localdif < dif) {
 					dif = localdif;
 					nextCell = cellC;
 					nextEdge = edge;
 				}
 			}	
 		}
 		// Continues only when the best edge is within 20 degrees, leads to a free cell and is
 		// shorter than twice the average edge length from selectOrientedEdges; from there the
 		// edge-aware overload takes over.
 		if((nextCell!=null)&&((dif<20)&(nextCell.file==-1)&(nextEdge.getDistanceAdjacence()<structure.getAverageEdgeLength()*2))){ 
 			recFile(file,nextCell,nextEdge,num,dir);				
 		}	
	}
	
	/**
	 * Fonction qui essai de créer les files
	 * @param file la file en construction
	 * @param cell le noeud en cours de traitement
	 * @param edge l'arête en court de traitement
	 * @param num la numero de la file
	 * @param dir le vecteur de la direction
	 */
	private void recFile(FFile file,FBasin cell,FEdge edge, int num, Vector2d dir) {
		cell.file = num;
		// threadQueue and threadHead receive the edge together with the cell, unlike the first
		// overload.
		if((dir.x == director.x)&(dir.y == director.y)) {file.threadQueue(cell,edge);}
		else file.threadHead(cell,edge);
		Point A,B;
		FBasin cellC , nextCell = null;
 		FEdge edgeC ,nextEdge = null;
 		Collection <FBasin> neighbors = graph.getNeighbors(cell);
 		Iterator <FBasin> cells_IT = neighbors.iterator();
 		int dif = 360; 
 		Vector2d edge_vector = null;
 		Vector2d direction = new Vector2d(dir);
 		while (cells_IT.hasNext()){
 			cellC = cells_IT.next();
 			edgeC = graph.findEdge(cell,cellC);
 			if (edgeC.getStatus()==1){
 				A = cell.getCenter();
 				B = cellC.getCenter();
 				// Here the vector joins the two centres instead of following the adjacency line.
 				edge_vector = new Vector2d(B.x-A.x,A.y-B.y);
 				edge_vector.normalize();
 				int ps = (int) ((direction.x * edge_vector.x) + (direction.y * edge_vector.y));
 				if (ps<0){
 					direction = new Vector2d(-direction.x,-direction.y);
 				}
 				int localdif = (int) Math.toDegrees(dir.angle(edge_vector));
 				if (localdif < dif) {
 					dif = localdif;
 					nextCell = cellC;
 					nextEdge = edgeC;
 				}
 			}
 		}
 		if (nextCell!=null){
 			// The turn is measured between the incoming and the outgoing edge; over 160 means
 			// nearly straight, and the length limit is now twice the file's own average gap.
 			int inter_edge_dif = FUtils.getAngle(edge,nextEdge);
  			if((inter_edge_dif>160)&(nextCell.file==-1)&(nextEdge.getDistanceAdjacence()<file.getAverageGap()*2)){
  				recFile(file,nextCell,nextEdge,num,dir);			
  			}
  		} 			
	}
	/**
	 * Fonction qui rassemble les sections de files qui ont été crée 
	 * elle associe les differents sections en fonction de l'écartement de leurs extremités, de leurs proximité suivant
	 * la droite de régression, de l'angle que forment les vecteurs cibant les File et ceux issue de leurs dernier chainon.
	 */
	private void joinFileSections()
	{
		// Sorted first, then wrapped in an FFileLIFO; each iteration works on its first file.
		Collections.sort(fileList);
		FFileLIFO lifo=new FFileLIFO(fileList);
		
		// Each iteration removes either a fused candidate or the current file, so the loop ends.
		while (!lifo.isEmpty()){
			boolean change=false;
			
			FFile current_file = lifo.getFirst();
			String[] result_head = tryToFitFileSections("head",lifo,current_file);
			
			
			if (result_head!=null){
				FFile candidate = lifo.getFile(Integer.parseInt(result_head[0]));
				String candidate_co = result_head[1];
				// Fusion needs agreement both ways: the candidate's own best fit from the matched
				// end must point back to the current file.
				String[] candidate_return = tryToFitFileSections(candidate_co,lifo,candidate);
				
				if (candidate_return!=null){
					FFile candidate_re = lifo.getFile(Integer.parseInt(candidate_return[0]));
					
					if(current_file.equals(candidate_re)){
						fuseFiles(current_file,"head",candidate,candidate_co);
						lifo.remove(candidate);
						change=true;
					}
				}
			}			
			String[] result_queue = tryToFitFileSections("queue",lifo,current_file);
			
			if (result_queue!=null){
				FFile candidate_2 = lifo.getFile(Integer.parseInt(result_queue[0]));
				String candidate_co_2 = result_queue[1];
				String[] candidate_return_2 = tryToFitFileSections(candidate_co_2,lifo,candidate_2);
				
				if (candidate_return_2!=null){
					FFile candidate_re_2 = lifo.getFile(Integer.parseInt(candidate_return_2[0]));
					
					if(current_file.equals(candidate_re_2)){
						fuseFiles(current_file,"queue",candidate_2,candidate_co_2);
						lifo.remove(candidate_2);
						change=true;
					}
				}
			}
			// A file that gained a section stays at the front to try again from its new ends.
			if (!change) lifo.remove();
		}
	}
/**
 * Fonction qui rassemble 2 files suivant certains critères
 * @param mainFile la File de base
 * @param start_status le côté à relier (head/ queue)
 * @param fileToFit la File à rajoutée à la mainfile
 * @param end_status le côté à relier (head/queue)
 */
	private void fuseFiles(FFile mainFile, String start_status, FFile fileToFit, String end_status) {
		Point A,B;		
		FBasin start_cell=null;
		if(start_status.equals("head")){start_cell=mainFile.getCellHead();}
		else start_cell=mainFile.getCellQueue();
		
		FBasin end_cell = null;
		if(end_status.equals("head")){end_cell=fileToFit.getCellHead();}
		else end_cell = fileToFit.getCellQueue();

		// A missing bridge is built as a straight pixel line between the two end centres and added
		// to the graph with status 3; an existing edge is reused with status 4, and displayColor
		// and displayFile colour these statuses.
		FEdge edge = graph.findEdge(start_cell, end_cell);
		if (edge==null){
			edge = new FEdge();
			A = start_cell.getCenter();
			B = end_cell.getCenter();
			edge.setAdjacentLine(FUtils.getLine(A.x,A.y,B.x,B.y));
			edge.setStatus(3);
			graph.addEdge(edge, start_cell, end_cell);
		}
		else {edge.setStatus(4);}
				
		
		if(start_status.equals("head")){mainFile.addHeadEdge(edge);}
		else mainFile.addQueueEdge(edge);
		
		
		// After fusion the regression lines are recomputed and the absorbed file leaves fileList;
		// joinFileSections removes it from the LIFO itself.
		mainFile.fuse(fileToFit,start_status,end_status);
		setRegressionStraight(mainFile);			
		fileList.remove(fileToFit);		
	}
	/**
	 * Fonction qui verifie toutes les conditions avant de fusionner 2 files
	 * @param start_status côté à relier
	 * @param lifo une file verouillée
	 * @param current_file la file actuelle
	 * @return  an array: the file to fit, and his connection side, and the infos neighbour file for the file start_file
	 */
	private String[] tryToFitFileSections(String start_status,FFileLIFO lifo, FFile current_file) {
		
		String[] result = null;
				
		FBasin start_cell;
		if(start_status.equals("head")){start_cell = current_file.getCellHead();}
		else start_cell = current_file.getCellQueue();
		
		// Candidate cells come from two rings of short edges around the chosen end.
		List <FBasin> neighbors_L1_L2 = neighborsLevel1_2(start_cell,current_file);
		// Starting at 1000 ignores candidates farther than that by FUtils.getDistanceFiles.
		int min_dist = 1000;
		FFile file_to_fit = null;
		FBasin tie_cell = null;
		String end_status = null;
		
		for (FBasin neighbor_cell : neighbors_L1_L2){
			// Only end cells, head or queue, of other files still in the LIFO can be joined.
			if (!current_file.getCellList().contains(neighbor_cell)){
				FFile neighbor_file = lifo.getFile(neighbor_cell.file);
				
				if (neighbor_file!=null){
					String end_status_temp = null;
					
					if(neighbor_file.getCellHead().equals(neighbor_cell)){end_status_temp="head";}
					else if(neighbor_file.getCellQueue().equals(neighbor_cell)){end_status_temp="queue";}
					
					if (end_status_temp!=null){
						// The distance pairs the data of the meeting ends: C_head or C_queue of
						// each file, according to which ends meet.
						int dist = 0;
						
						if(end_status_temp.equals("head")){
							if(start_status.equals("head")){
								dist = FUtils.getDistanceFiles(this.director,current_file.C_head,neighbor_file.C_head);
							}
							else{dist = FUtils.getDistanceFiles(this.director,current_file.C_queue,neighbor_file.C_head);}
						}
						else if(end_status_temp.equals("queue")){
							if(start_status.equals("head")){
								dist = FUtils.getDistanceFiles(this.director,current_file.C_head,neighbor_file.C_queue);
							}
							else{dist = FUtils.getDistanceFiles(this.director,current_file.C_queue,neighbor_file.C_queue);}
						}
						
						// <= lets a later candidate at equal distance replace an earlier one. When
						// the same file is met again at an equal or shorter distance, the earlier
						// tie cell and end are kept if that cell lies closer to the start cell.
						if(dist<=min_dist){						
							boolean file_one_reg = false;
							if (file_to_fit!=null){
								if (file_to_fit.equals(neighbor_file) && (start_cell.getCenter().distance(tie_cell.getCenter())<
									start_cell.getCenter().distance(neighbor_cell.getCenter()))){
								
									file_one_reg=true;
								}
							}
							if(!file_one_reg){
								tie_cell=neighbor_cell;
								end_status=end_status_temp;
							}
							min_dist=dist;
							file_to_fit=neighbor_file;
						}						
					}
					
				}	
			}
		}
		
		
		if(file_to_fit!=null){
			// An edge not in the graph is built here only for measuring; it is not added.
			FEdge edge = graph.findEdge(start_cell, tie_cell);
			if (edge==null){
				edge = new FEdge();
				Point A = start_cell.getCenter();
				Point B = tie_cell.getCenter();
				edge.setAdjacentLine(FUtils.getLine(A.x,A.y,B.x,B.y));				
			}	
			boolean edgeLength = false;			
				// The bridge must be shorter than twice the average gap of a non-single file, the
				// current file taking precedence; two single files are never joined.
				if(!current_file.isSingle()){if(edge.getDistanceAdjacence()<current_file.getAverageGap()*2){edgeLength=true;}}
				else{if(!file_to_fit.isSingle()){
					if(edge.getDistanceAdjacence()<file_to_fit.getAverageGap()*2){edgeLength=true;}}
					else{System.err.println("connection of tow single file impossible");}
				}
							
			if(edgeLength){				
				FEdge previous_edge=null;
				// alpha and beta are the angles between the bridge and each file's end edge, left
				// at -1 for single files.
				int alpha=-1;	
				if(!current_file.isSingle()){						
					if(start_status.equals("head")){previous_edge = current_file.getEdgeHead();}
					else{ previous_edge= current_file.getEdgeQueue();}			
					alpha = FUtils.getAngle(edge,previous_edge);
				}
				
				FEdge next_edge=null;
				int beta=-1;
				if(!file_to_fit.isSingle()){
					if(end_status.equals("head")){ next_edge=file_to_fit.getEdgeHead();}
					else{next_edge=file_to_fit.getEdgeQueue();}					
					beta = FUtils.getAngle(edge,next_edge);
				}
				
				// A non-single current file needs alpha of at least 130, and also beta of at least
				// 130 if the other file is not single; a single current file passes with any beta.
				// Example: alpha 150 and beta 120 fail.
				boolean oktofuse=false;
				if((!current_file.isSingle())){
					if (alpha>=130){
						if((!file_to_fit.isSingle())){
							if (beta>=130){
								oktofuse=true;
							}
						}else{
							oktofuse=true;
							}
					}
				}else{
					oktofuse=true;
					}
				if (oktofuse){
					// The result holds the file id as text and the end to join, head or queue.
					result = new String[2];
					result[0]=String.valueOf(file_to_fit.getId());
					result[1]=end_status;
				}
				
			}				
		}
		return result;		
	}
	/**
	 * Fonction qui retourne les voisins de premier et second niveau d'une cell, elle sert à détecter les liaisons des files 
	 * @param cell le bassin versant
	 * @param file la file
	 * @return une liste des bassins versant voisins de premier et second niveau de la cell
	 */
	private List <FBasin> neighborsLevel1_2(FBasin cell, FFile file){
		ArrayList<FBasin> neighbors_L1_L2=new ArrayList<FBasin>();
		Collection<FBasin> neighborsLevel1=new ArrayList<FBasin>();
		Collection<FBasin> neighborsL2;
		FEdge edge;
		// First ring: neighbours joined by an edge shorter than twice the file's average gap, or
		// twice the global average edge length for a single file.
		neighborsLevel1=graph.getNeighbors(cell);
		for (FBasin basin : neighborsLevel1) {
			edge=graph.findEdge(cell, basin);
				if (!file.isSingle()){if(edge.getDistanceAdjacence()<file.getAverageGap()*2){
					neighbors_L1_L2.add(basin);}}
				else{if(edge.getDistanceAdjacence()<structure.getAverageEdgeLength()*2){
					neighbors_L1_L2.add(basin);}}
		}
		// The second ring grows from a snapshot of the first; the start cell itself returns as a
		// neighbour of a neighbour, and tryToFitFileSections skips cells of the current file.
		List<FBasin> tempList=new ArrayList<FBasin>(neighbors_L1_L2);
		for (FBasin basin : tempList) {
			neighborsL2=graph.getNeighbors(basin);
			for (FBasin basin2 : neighborsL2) {
				if(!neighbors_L1_L2.contains(basin2)){
					edge=graph.findEdge(basin, basin2);
					if (!file.isSingle()){if(edge.getDistanceAdjacence()<file.getAverageGap()*2){
						neighbors_L1_L2.add(basin2);}}
					else{if(edge.getDistanceAdjacence()<structure.getAverageEdgeLength()*2){
						neighbors_L1_L2.add(basin2);}}
				}
			}	
		}
		return neighbors_L1_L2;		
	}
	/**
	 * Fonction qui après la creation des file défini un ratio de la taille des file comparé à la plus grande file en terme de longeur
	 */
	public void setFileRatio(){	
		// After sorting, the last file's length serves as the maximum.
		Collections.sort(fileList);
		int max_length = fileList.get(fileList.size()-1).getLength();
		int sumcell;
		for (FFile file : fileList) {
			sumcell= 0 ;
			for (FBasin cell : file.getCellList()) {
				if(cell.getStatus() == 1) sumcell++;
			}
			// Both ratios are integer percentages: 12 status 1 cells in a file of length 20 give
			// 60, and length 30 against a maximum of 120 gives 25.
			file.setCell_ratio(sumcell*100/file.getLength());
			file.setLength_ratio(file.getLength()*100/max_length);
		}
	}
}
