/*
 * Turns a watershed image into a graph of basins and separation lines. The constructor finds
 * basins as 4-connected regions of 0-valued pixels. It drops basins that touch the border or have
 * an area under 10, and maps each remaining pixel to its basin id. It then groups 255-valued line
 * pixels by the basins around them into XEdge objects and re-tags each edge's two basin ids from
 * its 4-neighbours. Later calls attach mask samples, adjacent lines and binary attributes, or
 * merge basins and edges. indexBasin lets an id handed out at construction be followed to the
 * basin that absorbed it.
 */
package syrevik;

import edu.uci.ics.jung.graph.util.Pair;

import ij.process.ByteProcessor;
import ij.process.ImageProcessor;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class XData {

	private ImageProcessor watershedIProcessor = null;
	/**
	 * setMasks looks these images up with keys 0 to size-1, so the keys must run consecutively
	 * from 0.
	 */
	private HashMap<Integer, ImageProcessor> maskImgMap;
        private ImageProcessor dataDisplay = null;
	// liste des bassins
	private List<XBasin> listOfBasin = null;
	// liste des separations
	private List<XEdge> listOfEdge = null;

	/**
	 * Filled once, after basin selection, so pixels of removed basins and line pixels have no
	 * entry and look up as null.
	 */
	private Map<Point, Integer> pixelVsIdBassin = null;

	/**
	 * Visited flags for the basin search, indexed [x][y].
	 */
	private boolean[][] read;
        /**
         * Scratch array for tagEdges, indexed [x][y]; it holds a basin id, or -1 where no kept
         * basin lies.
         */
        private int[][] pixmap;
	public int W, H;
	/**
	 * Indexed by every id handed out at construction, including ids of basins later dropped. Each
	 * entry holds the id of the basin that now contains that one.
	 */
	public int[] indexBasin;

	/**
	 * Only set through the setter; nothing in this class computes it.
	 */
	public int averageEdgeLength;

	/**
	 * Constructeur vide XData()
	 */
	public XData() {
	}

	/**
	 * Constructeur XData(ImageProcessor watershedIP, HashMap<Integer,
	 * ImageProcessor> maskImgMap)
	 *
	 * @param watershedIP
	 * @param maskImgMap
	 */
	public XData(ImageProcessor watershedIP, HashMap<Integer, ImageProcessor> maskImgMap) {
		this.watershedIProcessor = watershedIP;
		this.maskImgMap = maskImgMap;

		this.listOfBasin = new ArrayList<XBasin>();
		this.listOfEdge = new ArrayList<XEdge>();
		this.W = this.watershedIProcessor.getWidth();
		this.H = this.watershedIProcessor.getHeight();

		// Both arrays are [x][y], so the first index runs over the width.
		this.read = new boolean[W][H];
                this.pixmap = new int[W][H];

		// Order matters: extractEdges reads pixelVsIdBassin, which extractBasins builds as its
		// last step.
		this.extractBasins();
		this.extractEdges();
	}

	public List<XBasin> getListOfBasin() {
		return this.listOfBasin;
	}

	public ImageProcessor getWatershedIProcessor() {
		return watershedIProcessor;
	}

	public Map<Point, Integer> getPixelVsIdBassin() {
		return pixelVsIdBassin;
	}

	public List<XEdge> getListOfEdge() {
		return listOfEdge;
	}

	public HashMap<Integer, ImageProcessor> getMaskImgMap() {
		return maskImgMap;
	}

	public int getAverageEdgeLength() {
		return averageEdgeLength;
	}

	public void setAverageEdgeLength(int averageEdgeLength) {
		this.averageEdgeLength = averageEdgeLength;
	}

	/**
	 * 1 ere etape : selection et extractions des bassins
	 */
	private void extractBasins() {
		// Clears the visited flags so every 0-valued pixel can seed a basin.
		this.initReadArray();

		// parcours de l'image : un nouveau bassin commence
		// a chaque pixel noir non encore lu
		int number = 0;

		// Rows are scanned top to bottom, so ids rise in raster order of each basin's first pixel;
		// the basin met first gets 0.
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				// The read check skips pixels already swept into an earlier basin, so each
				// 0-valued pixel ends up in exactly one basin.
				if (read[x][y] == false && this.watershedIProcessor.getPixel(x, y) == 0) {

					// on cree un bassin
					List<Point> listpix = new ArrayList<Point>();

					this.trackBasin(x, y, listpix);
					XBasin currentBasin = new XBasin(number, listpix);
					this.listOfBasin.add(currentBasin);

                                        number++;
				}
			}
		}

                // index des bassins : chaque id pointe d'abord sur lui-meme
                this.indexBasin= new int[this.listOfBasin.size()];
                // The array is sized before selection, so basins removed just below keep a slot
                // and indexBasin[id] is valid for every id handed out.
                for(XBasin basin: this.listOfBasin){
                    this.indexBasin[basin.getId()]=basin.getId();
                }

		// SELECTION DES BASSINS REELLEMENT BONS
		this.selectRightBasin();

		// Runs after selection, so only kept basins get map entries.
		this.extractPixelBasin(listOfBasin);
	}

	/**
	 * Associe chaque pixel des bassins a l'id de son bassin
	 *
	 * @param listOfBasin
	 */
	private void extractPixelBasin(List<XBasin> listOfBasin) {
		// Point equality compares coordinates, so a lookup with a new Point(x, y) finds these
		// entries.
		this.pixelVsIdBassin = new HashMap<Point, Integer>();
		for (XBasin fBasin : listOfBasin) {
			List<Point> listPoint = fBasin.getPixelList();
			for (Point point : listPoint) {
				this.pixelVsIdBassin.put(point, fBasin.getId());
			}
		}
	}

	/**
	 * parcours en largeur d'abord
	 *
	 * @param xx
	 * @param yy
	 * @param curentBasin
	 */
	private void trackBasin(int xx, int yy, List<Point> curentBasin) {
		XBasinFIFO fifo = new XBasinFIFO();

		fifo.addPoint(new Point(xx, yy));
		// Pixels are marked when queued, not when dequeued, so a pixel next to two queued points
		// is added only once.
		this.read[xx][yy] = true;
		Point point = null;

		while (!fifo.isEmpty()) {
			point = fifo.remove();
			curentBasin.add(point);
			int x = point.x;
			int y = point.y;
			// Only the four side neighbours are tested, so diagonal contact does not join two
			// regions; each bound check keeps the index inside the image.
			if (x < this.W - 1) {
				if (read[x + 1][y] == false && this.watershedIProcessor.getPixel(x + 1, y) == 0) {
					read[x + 1][y] = true;
					fifo.addPoint(new Point(x + 1, y));
				}
			}
			if (y < this.H - 1) {
				if (read[x][y + 1] == false && this.watershedIProcessor.getPixel(x, y + 1) == 0) {
					read[x][y + 1] = true;
					fifo.addPoint(new Point(x, y + 1));
				}
			}
			if (x > 0) {
				if (read[x - 1][y] == false && this.watershedIProcessor.getPixel(x - 1, y) == 0) {
					read[x - 1][y] = true;
					fifo.addPoint(new Point(x - 1, y));
				}
			}
			if (y > 0) {
				if (read[x][y - 1] == false && this.watershedIProcessor.getPixel(x, y - 1) == 0) {
					read[x][y - 1] = true;
					fifo.addPoint(new Point(x, y - 1));
				}
			}
		}

	}

	/**
	 * revoie le bassin correspondant
	 *
	 * @param id
	 * @return
	 */
	public XBasin getBasin(int id) {
		// Linear search; returns null for an id that was removed or fused away.
		for (XBasin basin : this.listOfBasin) {
			if (basin.getId() == id) {
				return basin;
			}
		}
		return null;
	}

	/**
	 * Renvoie la liste des lignes de separations entre les deux bassins
	 *
	 * @param basin1
	 * @param basin2
	 * @return
	 */
	public List<XEdge> getEdges(XBasin basin1, XBasin basin2) {
		List<XEdge> edgeList = new ArrayList<XEdge>();
		for (XEdge edge : this.listOfEdge) {
			// Matches the pair in either order; the non-short-circuit & has no side effects here.
			if(! (edge.getIdBasin1()==basin1.getId() & edge.getIdBasin2()==basin2.getId()) && ! (edge.getIdBasin1()==basin2.getId() & edge.getIdBasin2()==basin1.getId())){
				continue;
			}
			edgeList.add(edge);
		}
		// Returns null rather than an empty list when the two basins share no edge, unlike
		// getEdges(XBasin).
		if (edgeList.isEmpty()) {
			return null;
		} else {
			return edgeList;
		}
	}

	/**
	 * Renvoie la premiere ligne de separation entre les deux bassins
	 *
	 * @param idBasin1
	 * @param idBasin2
	 * @return
	 */
	public XEdge getEdge(int idBasin1, int idBasin2) {
		for (XEdge edge : this.listOfEdge) {
			// Uses the same either-order match, but stops at the first edge in list order, or
			// returns null.
			if(! (edge.getIdBasin1()==idBasin1 & edge.getIdBasin2()==idBasin2) && ! (edge.getIdBasin1()==idBasin2 & edge.getIdBasin2()==idBasin1)){
				continue;
			}
			return (edge);
		}
		return null;
	}
	

	public void fuseBasins(XBasin basin1, XBasin basin2) {
                // Fetched before anything is removed. If the basins share several edges, only the
                // first one is passed to fuse and removed; it is null when they share none.
                XEdge temp= getEdge(basin1.getId(), basin2.getId());
		basin1.fuse(basin2, temp);
		this.removeEdge(temp);
		// Ids are redirected before basin2 leaves the list, so getIndexOf then resolves to basin1.
		updateIndex(basin1.getId(), basin2.getId());
		this.removeBasin(basin2);
	}
        
        private void updateIndex(int id1, int id2){
            // Every entry that pointed at id2, including ids that id2 absorbed earlier, now points
            // at id1. Example: [0,1,2] becomes [0,1,0] after fusing basin 0 with basin 2, and
            // fusing 1 with 0 then gives [1,1,1].
            for(int i=0; i<this.indexBasin.length; i++){
                if(this.indexBasin[i]==id2){
                    this.indexBasin[i]=id1;
                }
            }
            // Forces id2's own slot to id1 even when it already pointed at another id.
            this.indexBasin[id2]=id1;
        }
        public void fuseEdges(XEdge e1, XEdge e2){
            // Merges e2 into e1, then drops e2 so only e1 stays listed.
            e1.fuse(e2);
            this.removeEdge(e2);
        }
        
        public void removeEdge(XEdge edge){
            // List.remove(Object) matches by equals and drops only the first occurrence.
            this.listOfEdge.remove(edge);
        }

	/**
	 * renvoie la separation de l'id correspondant
	 *
	 * @param id
	 * @return
	 */
	public XEdge getEdge(int id) {
		// Linear search by edge id; ids from extractEdges start at 1.
		for (XEdge edge : this.listOfEdge) {
			if (edge.getId() == id) {
				return edge;
			}
		}
		return null;
	}

	/**
	 * renvoie la liste des lignes de separations du bassin
	 *
	 * @param b
	 * @return
	 */
	public List<XEdge> getEdges(XBasin b) {
		List<XEdge> listedge = new ArrayList<XEdge>();
		for (XEdge edge : this.listOfEdge) {
			// Returns an empty list, never null, when the basin has no edge.
			if (edge.getIdBasin1() == b.getId() || edge.getIdBasin2() == b.getId()) {
				listedge.add(edge);
			}
		}
		return listedge;
	}

	/**
	 * supprime la separation d'id id
	 *
	 * @param id
	 */
	public void removeEdge(int id) {
		for (int i = 0; i < this.listOfEdge.size(); i++) {
			// Removes only the first edge with that id, then stops.
			if (this.listOfEdge.get(i).getId() == id) {
				this.listOfEdge.remove(i);
				break;
			}
		}
	}

	/**
	 * supprime la liste des separations
	 *
	 * @param edgeList
	 */
	public void removeEdges(List<XEdge> edgeList) {
		this.listOfEdge.removeAll(edgeList);
	}

	/* supprimer un basin */
	public void removeBasin(XBasin basin) {
		this.listOfBasin.remove(basin);
	}

	/**
	 * affiche l'image en xdata
	 *
	 * @return
	 */
	public ImageProcessor display() {
		// A new ByteProcessor starts at 0, so inverting it gives a white background before the RGB
		// conversion.
		ImageProcessor dataDisplay = new ByteProcessor(this.W, this.H);
		dataDisplay.invert();
		dataDisplay = dataDisplay.convertToRGB();
		for (int i = 0; i < this.listOfBasin.size(); i++) {
			XBasin curentbasin = this.listOfBasin.get(i);
			Point center = curentbasin.getCenter();
			List<Point> listpix = curentbasin.getPixelList();
			for (int j = 0; j < listpix.size(); j++) {
				Point p = listpix.get(j);
				int[] couleur = { 230, 230, 230 };
				dataDisplay.putPixel(p.x, p.y, couleur);
			}
			// The centre is written after its basin's pixels so that it stays visible; the single
			// int is stored as a raw packed RGB value.
			dataDisplay.putPixel(center.x, center.y, 150);
		}

		// Separation lines are drawn last, so they overwrite basin pixels where the two overlap.
		for (XEdge edge : listOfEdge) {
			int[] couleur = { 50, 50, 50 };
			for (Point point : edge.getSeparationLine()) {
				dataDisplay.putPixel(point.x, point.y, couleur);
			}
		}
		return dataDisplay;
	}
        
        /**
         * Retourne l'id qu'aurait le bassin id si il n'avait pas subi de fusions
         * @param id
         * @return id
         */
        public int getIndexOf(int id){
            // Returns the id of the basin that now holds basin id, as kept by updateIndex. Ids
            // outside 0 to (basin count at construction - 1) throw ArrayIndexOutOfBoundsException.
            return this.indexBasin[id];
        }
        
        /**
         * Elimine les bassins liés aux bords ou trop petits
         */
        private void selectRightBasin(){
            // Iterates over a copy because removeBasin changes listOfBasin during the loop.
            List<XBasin> temp = new ArrayList<XBasin>(this.listOfBasin);
            for (XBasin basin : temp){
                if(this.isBasinOnEdge(basin)){
                    removeBasin(basin);
                }else if(basin.getAera()<10){
                    removeBasin(basin);
                }
            }
        }
        
        /**
         * Verifie si le bassin touche au bord
         * @param basin
         * @return
         */
        public boolean isBasinOnEdge(XBasin basin){
            for (Point point: basin.getPixelList()){
                // One pixel on any outer row or column is enough for the basin to count as
                // touching the border.
                if(point.x == 0 || point.x == this.W-1 || point.y == 0 || point.y == this.H-1){
                    return true;
                }
            }
            return false;
        }
        
        /**
         * Initialise le tableau de lecture pour la recherche des basins
         */
        private void initReadArray(){
            for (int i=0; i < this.W; i++){
                for (int j=0; j < this.H; j++){
                    this.read[i][j] = false;
                }
            }
        }
        
        /**
         * Associe les frontières de bassins aux bassins adjacents.
         */
        private void tagEdges(){
            // In the pixmap, -1 means "no basin", since basin ids start at 0.
            for (int i = 0; i < this.pixmap.length; i++){
                for (int j = 0; j < this.pixmap[0].length; j++){
                    this.pixmap[i][j] = -1;
                }
            }
            
            // Removed basins are never written here, so their pixels stay -1.
            for (XBasin basin : this.listOfBasin){
                for (Point point : basin.getPixelList()){
                    this.pixmap[point.x][point.y] = basin.getId();
                }
            }
            
            // Replaces the ids set in extractEdges with ids read from the 4-neighbours of each
            // line pixel.
            for (XEdge edge : this.listOfEdge){
                List<Integer> temp = new ArrayList<Integer>();
                for (Point point : edge.getSeparationLine()){
                    int x = point.x;
                    int y = point.y; 
                    // Each neighbour read is guarded so the indices stay within 0..W-1 and 0..H-1.
                    if (x != 0){
                        if (this.pixmap[x-1][y] != -1){
                            temp.add(this.pixmap[x-1][y]);
                        }
                    }
                    if (x != this.W-1){
                        if (this.pixmap[x+1][y] != -1){
                            temp.add(this.pixmap[x+1][y]);
                        }
                    }
                    if (y != 0){
                        if (this.pixmap[x][y-1] != -1){
                            temp.add(this.pixmap[x][y-1]);
                        }
                    }
                    if (y != this.H-1){
                        if (this.pixmap[x][y+1] != -1){
                            temp.add(this.pixmap[x][y+1]);
                        }
                    }
                }
                // An edge with no kept basin beside any of its pixels keeps the ids set in
                // extractEdges.
                if (temp.size() != 0){
                    int b1 = temp.get(0);
                    int b2 = -1;
                    // b1 is the first id seen and b2 the last id that differs from it, or -1 if
                    // none differs. Example: neighbours 4,4,7,4,9 give b1=4 and b2=9, so basin 7
                    // is not recorded.
                    for (int i = 1; i< temp.size(); i++){
                        if (temp.get(i) != b1)
                                b2 = temp.get(i);
                    }
                    edge.setIdBasin1(b1);
                    edge.setIdBasin2(b2);
                }

            }
        }

	public void setAdjacentLine(XEdge e) {
		// Both ids must name basins still in the list; for any other id getBasin returns null and
		// the centre lookup below fails.
		XBasin b1 = this.getBasin(e.getIdBasin1());
		XBasin b2 = this.getBasin(e.getIdBasin2());
		// Builds the line between the two basin centres, which setMasks then samples as the edge's
		// adjacent line.
		List<Point> adjacentLineTemp = XUtils.getLine(b1.getCenter().x, b1.getCenter().y, b2.getCenter().x,
				b2.getCenter().y);
		e.setAdjacentLine(adjacentLineTemp);
	}

	/*
	 * XDATA ET MASK
	 */
	/*
	 * remplit les XMask des separations et des bassins pour chaque image de mask
	 */
	public void setMasks() {
                ImageProcessor mask;
		// convertToByte(true) scales each mask to 8-bit before it is sampled.
		for (int i = 0; i < this.maskImgMap.size(); i++) {
			mask = this.maskImgMap.get(i).convertToByte(true);
			for (XEdge edge : this.listOfEdge) {
                                // Key 2 holds values along the separation line and key 1 holds
                                // values along the adjacent line from setAdjacentLine.
                                HashMap<Integer, XMask> mapmask = new HashMap<Integer, XMask>();
				List<Point> listPixSep = edge.getSeparationLine();
				List<Integer> maskValue = new ArrayList<Integer>(listPixSep.size());
				for (int j = 0; j < listPixSep.size(); j++) {
					Point p = listPixSep.get(j);
					maskValue.add(mask.getPixel(p.x, p.y));
				}
                                mapmask.put(2, new XMask(maskValue));
				List<Point> listPixAdj = edge.getAdjacentLine();
				maskValue = new ArrayList<Integer>(listPixAdj.size());
				for (int j = 0; j < listPixAdj.size(); j++) {
					Point p = listPixAdj.get(j);
					maskValue.add(mask.getPixel(p.x, p.y));
				}
                                mapmask.put(1, new XMask(maskValue));
				// Stored under the mask image's key i.
				edge.addMasks(i, mapmask);
			}

			// Each basin mask holds one value per basin pixel, in the same order as the basin's
			// pixel list.
			for (XBasin basin : this.listOfBasin) {
				List<Point> listpix = basin.getPixelList();
				List<Integer> maskvalue = new ArrayList<Integer>(listpix.size());
				for (Point p : listpix) {
					maskvalue.add(mask.getPixel(p.x, p.y));
				}
				basin.addMask(i, new XMask(maskvalue));
			}
		}
	}

	/**
	 * Calcule sur le mask binaire les attributs des bassins (aires de lumen et de paroi, forme, chain codes)
	 * @param imgP
	 */
	public void setAttributesOnBinary2010(ImageProcessor imgP) {
		/* Lecture des pixels du mask filté */
		double[] resultAnalyzeMask= new double[2];
                
		// White canvas: each basin in turn is drawn black, analysed alone, then erased to white
		// before the next one.
		ImageProcessor dataDisplay = new ByteProcessor(this.W, this.H);
		dataDisplay.invert();
                int lumenArea = 0;
                int wallArea = 0;

		for (XBasin basin : this.listOfBasin) {
                    lumenArea = 0;
                    wallArea= 0;
			for (Point point : basin.getPixelList()) {
				// A pixel counts as lumen only when imgP reads exactly 255; any other value counts
				// as wall.
				if (imgP.get(point.x, point.y) == 255) {
					lumenArea++;
				} else {
					wallArea++;
				}
				dataDisplay.set(point.x, point.y, 0);
			}
			basin.setLumen_area(lumenArea);
			basin.setWall_area(wallArea);
			// Double division: when wallArea is 0 this gives Infinity, or NaN if lumenArea is 0
			// too, rather than throwing.
			double ratio = (double) lumenArea / wallArea;
			basin.setRatio_lumenwall(ratio);
                        // transform bassin to mask and analyse it
                        dataDisplay.getMask();
                        // Index [0] of the result is used as circularity and index [1] as
                        // perimeter.
                        resultAnalyzeMask=XUtils.analyseMask(dataDisplay);
                        // apply on basin
                        basin.setCircularity(resultAnalyzeMask[0]);
                        basin.setPerimeter(resultAnalyzeMask[1]);
                    // récupérer le mask filté
                        XMask maskFiltered= basin.getMask(0);
                    // creer le XMask avec les valeur binarisées
                        List<Integer> binaryValues= XUtils.makeBinary(maskFiltered.getValues());
                        XMask binary= new XMask(binaryValues);
                    // ajouter le XMask au basin
                        basin.addMask(2, binary);
                        
                    //Chain code LUMEN
                    	if (lumenArea > 0) {
						basin.setLumenCode(XUtils.codeF(basin, true));
						basin.setLumenCodeX(XUtils.codeOriginX());
						basin.setLumenCodeY(XUtils.codeOriginY());
					}

                    //Chain code WALL
					if (wallArea > 0) {
						basin.setWallCode(XUtils.codeF(basin, false));
						basin.setWallCodeX(XUtils.codeOriginX());
						basin.setWallCodeY(XUtils.codeOriginY());
					}

                    //Reattribue les couleurs du fond
			for (Point point : basin.getPixelList()) {
				dataDisplay.set(point.x, point.y, 255);
				}
                        
                }

	}
        
        /**
         * Class utilisé pour le ByPixel
         */
        private class FJunctionPixel extends Point {

		List<Point> neighbours;

		public FJunctionPixel(int x, int y) {
			super(x, y);
			this.neighbours = new ArrayList<Point>();

		}
		
		public FJunctionPixel(int x, int y,List<Point> juncNeighbor) {
			super(x, y);
			// Keeps the given list object itself as the neighbour list.
			this.setNeighbours(juncNeighbor);
		}

		public List<Point> getNeighbours() {
			return neighbours;
		}

		public void setNeighbours(List<Point> neighbours) {
			this.neighbours = neighbours;
		}

		public void addNeighbour(Point p) {
			this.neighbours.add(p);
		}
	}

        /**
         * Construit les separations a partir des pixels de ligne de partage des eaux,
         * regroupes selon les bassins voisins
         */
        // DETECT EDGE BY PIXEL
	public void extractEdges() {
		// These locals shadow the W and H fields and hold the same values.
		ImageProcessor imp = this.watershedIProcessor;
		int W = imp.getWidth();
		int H = imp.getHeight();

		// Pixels of dropped basins, and any pixel outside a kept basin, look up as null here.
		Map<Point, Integer> mapPixelBasin = this.getPixelVsIdBassin();

		int nb;

		// Local map that shadows the field: each key is a pair of basin ids, and each value holds
		// the line pixels between them.
		HashMap<Pair<Integer>, List<Point>> listOfEdge = new HashMap<Pair<Integer>, List<Point>>();
		List<Point> listOfPixel = new ArrayList<Point>();
		List<FJunctionPixel> listOfJunction = new ArrayList<FJunctionPixel>();
		List<Point> juncNeighbor = new ArrayList<Point>();
		List<Integer> listTemp = new ArrayList<Integer>();
		Set<Integer> listNumberBasin = new HashSet<Integer>();

		Pair<Integer> keyPair = new Pair<Integer>(-8, -8);

		for (int x = 0; x < W; x++) {
			for (int y = 0; y < H; y++) {
				// Only pixels equal to 255 count as line pixels; all eight neighbours are checked,
				// so unlike in trackBasin, diagonals count.
				if (imp.get(x, y) == 255) {
					juncNeighbor.clear();
					// A set, so a basin touching the pixel on several sides counts once; null can
					// be one of its members.
					listNumberBasin.clear();
					if (x != W - 1) {
						if (imp.getPixel(x + 1, y) != 255) {
							listNumberBasin.add(mapPixelBasin.get(new Point(x + 1, y)));
						} else {
							juncNeighbor.add(new Point(x + 1, y));
						}
					}
					if (y != H - 1) {
						if (imp.getPixel(x, y + 1) != 255) {
							listNumberBasin.add(mapPixelBasin.get(new Point(x, y + 1)));
						} else {
							juncNeighbor.add(new Point(x, y + 1));
						}
					}
					if (x != 0 && y != 0) {
						if (imp.getPixel(x - 1, y - 1) != 255) {
							listNumberBasin.add(mapPixelBasin.get(new Point(x - 1, y - 1)));
						} else {
							juncNeighbor.add(new Point(x - 1, y - 1));
						}
					}
					if (x != 0) {
						if (imp.getPixel(x - 1, y) != 255) {
							listNumberBasin.add(mapPixelBasin.get(new Point(x - 1, y)));
						} else {
							juncNeighbor.add(new Point(x - 1, y));
						}
					}
					if (y != 0) {
						if (imp.getPixel(x, y - 1) != 255) {
							listNumberBasin.add(mapPixelBasin.get(new Point(x, y - 1)));
						} else {
							juncNeighbor.add(new Point(x, y - 1));
						}
					}
					if (x != W - 1 && y != 0) {
						if (imp.getPixel(x + 1, y - 1) != 255) {
							listNumberBasin.add(mapPixelBasin.get(new Point(x + 1, y - 1)));
						} else {
							juncNeighbor.add(new Point(x + 1, y - 1));
						}
					}
					if (x != 0 && y != H - 1) {
						if (imp.getPixel(x - 1, y + 1) != 255) {
							listNumberBasin.add(mapPixelBasin.get(new Point(x - 1, y + 1)));
						} else {
							juncNeighbor.add(new Point(x - 1, y + 1));
						}
					}
					if (x != W - 1 && y != H - 1) {
						if (imp.getPixel(x + 1, y + 1) != 255) {
							listNumberBasin.add(mapPixelBasin.get(new Point(x + 1, y + 1)));
						} else {
							juncNeighbor.add(new Point(x + 1, y + 1));
						}
					}

					// One distinct neighbour id: the pixel borders a single basin and is filed
					// under key (id, -1). If that one entry is null, the pixel is skipped.
					if (listNumberBasin.size() == 1) {

						listTemp = new ArrayList<Integer>(listNumberBasin);
						if (listTemp.get(0) == null) {
							continue;
						}

						keyPair=new Pair<Integer>(listTemp.get(0), -1);
						if (listOfEdge.containsKey(keyPair)) {
							listOfEdge.get(keyPair).add(new Point(x, y));
						} else {
							listOfPixel = new ArrayList<Point>();
							listOfPixel.add(new Point(x, y));
							listOfEdge.put(keyPair, listOfPixel);
						}
					}

					// Two distinct ids: a null one is replaced by -2, so a line between kept basin
					// 3 and a removed region is filed under (-2, 3).
					if (listNumberBasin.size() == 2) {
						listTemp = new ArrayList<Integer>(listNumberBasin);

						if (listTemp.get(0) == null) {
							nb = -5;
							if (listTemp.get(1) != null) {
								nb = listTemp.get(1);
							}
							listTemp = new ArrayList<Integer>();
							listTemp.add(nb);
							listTemp.add(-2);
						}

						if (listTemp.get(1) == null) {
							nb = -5;
							if (listTemp.get(0) != null) {
								nb = listTemp.get(0);
							}
							listTemp = new ArrayList<Integer>();
							listTemp.add(nb);
							listTemp.add(-2);
						}

						// Min and max order the key, so both orders of a basin pair build the same
						// key.
						keyPair = new Pair<Integer>(Math.min(listTemp.get(0), listTemp.get(1)),
								Math.max(listTemp.get(0), listTemp.get(1)));

						if (listOfEdge.containsKey(keyPair)) {
							listOfEdge.get(keyPair).add(new Point(x, y));
						} else {
							listOfPixel = new ArrayList<Point>();
							listOfPixel.add(new Point(x, y));
							listOfEdge.put(keyPair, listOfPixel);
						}
					}

					// Three or more distinct ids mark a junction pixel, which joins no edge.
					if (listNumberBasin.size() > 2) {
						listOfJunction.add(new FJunctionPixel(x, y, juncNeighbor));
					}

				}
			}
		}

		// Ajout au xdata
		XEdge edge;
		int number = 0;
		for (Map.Entry<Pair<Integer>, List<Point>> listedge : listOfEdge.entrySet()) {
			// Incremented first, so edge ids start at 1; numbering follows the HashMap's iteration
			// order, not image position.
			number++;
			edge = new XEdge(number, listedge.getValue());

			// Provisional ids taken from the key; tagEdges below overwrites them for every edge
			// that has a kept basin beside it.
			edge.setIdBasin1(listedge.getKey().getFirst());
			edge.setIdBasin2(listedge.getKey().getSecond());
			this.listOfEdge.add(edge);
		}
                
                tagEdges();
	}

}
