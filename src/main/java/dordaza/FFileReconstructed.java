/*
 * Gathers lists of basins into one file: each added list is appended to a flat reconstructed list
 * and also kept as its own segment, and every basin in it is tagged with this file's id. The type
 * starts as UNDEFINED.
 */
package dordaza;

import java.util.ArrayList;
import java.util.List;

public class FFileReconstructed {

	private List<List<FBasin>> listOfListBasin;
	private List<FBasin> listReconstructed;
	private int id;
	private FEnumTypeFile.TypeFile type;
	
	public FFileReconstructed(int id) {
		super();
		this.id = id;
		this.listOfListBasin = new ArrayList<List<FBasin>>();
		this.listReconstructed = new ArrayList<FBasin>();
		setType(FEnumTypeFile.TypeFile.UNDEFINED);
	}
	
	public void setType(FEnumTypeFile.TypeFile type) {
		this.type = type;
	}

	public FEnumTypeFile.TypeFile getType() {
		return this.type;
	}
	
	public int getId() {
		return id;
	}

	public List<List<FBasin>> getListOfListBasin() {
		return listOfListBasin;
	}
	
	public List<FBasin> getListReconstructed() {
		return listReconstructed;
	}
	
	/**
	 * Basins are not checked for duplicates, so a basin added twice appears twice in the flat
	 * list.
	 */
	public void addList(List<FBasin> listBasin){
		listReconstructed.addAll(listBasin);
		listOfListBasin.add(listBasin);
		for (FBasin fBasin : listBasin) {
			fBasin.file = id;
		}
	}

}
