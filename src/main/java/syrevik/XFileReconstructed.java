/*
 * Builds a file's cell sequence from several basin lists: addList appends each list to one flat
 * sequence, records the list itself as a segment, and stamps every basin with this id. XFile's
 * constructor copies the flat sequence.
 */
package syrevik;

import java.util.ArrayList;
import java.util.List;

public class XFileReconstructed {	
	private int id;
	
	/** list of list of basin which build the file (initialisation of the file) */
	private List<List<XBasin>> listOfListBasin;
	
	private List<XBasin> listReconstructed;

	

	private XEnumTypeFile.TypeFile type;
	
	public XFileReconstructed(int id){
		this.id = id;
		listOfListBasin = new ArrayList<List<XBasin>>();
		listReconstructed = new ArrayList<XBasin>();
		setType(XEnumTypeFile.TypeFile.UNDEFINED);
	}

	public void setType(XEnumTypeFile.TypeFile type) {
		this.type = type;
	}

	public XEnumTypeFile.TypeFile getType() {
		return type;
	}

	public int getId() {
		return id;
	}

	public List<List<XBasin>> getListOfListBasin() {
		return listOfListBasin;
	}


	public List<XBasin> getListReconstructed() {
		return listReconstructed;
	}
	
	/**
	 * The segment list is stored as given, so later changes to it show in listOfListBasin but not
	 * in the flat copy.
	 */
	public void addList(List<XBasin> listBasin){
		List<XBasin> list = listBasin;
		listReconstructed.addAll(list);
		listOfListBasin.add(list);
		for(XBasin fBasin : list){
			fBasin.file = id;
		}
	}
	

}
