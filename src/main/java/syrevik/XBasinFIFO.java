package syrevik;

import java.awt.Point;
import java.util.LinkedList;

/**
 * Description : Classe d'objet de pile FIFO de points.
 */
public class XBasinFIFO {

	// les points sont ajoutés en tête et retirés en queue
	private LinkedList<Point> listPoint;
	
	// Constructeur 
	
	public XBasinFIFO(){
		listPoint = new LinkedList<Point>();
	}
	
	// Permet d'ajouter un point à la liste
	
	public void addPoint(Point p){
		// Adds at the head and removes from the tail, so points come out in the order they went
		// in.
		listPoint.addFirst(p);
	}
	
	// Permet de retirer un Point à la liste, retourne le point
	
	public Point remove(){
		// Throws NoSuchElementException when empty; check isEmpty first.
		return listPoint.removeLast();
	}

	public boolean isEmpty(){
		return listPoint.isEmpty();
	}
	
	public int size(){
		return listPoint.size();	
	}
	
	public String toString(){
		StringBuffer ret = new StringBuffer();
		int i;
		for (i=0; i < listPoint.size(); i++){
			// Indexed get on a LinkedList walks the list each time, so this is quadratic in size.
			ret.append(listPoint.get(i).toString());
			ret.append("\n");
		}
		return ret.toString();
	}
	
	
}
