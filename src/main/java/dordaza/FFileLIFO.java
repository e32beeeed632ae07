package dordaza;

import java.util.LinkedList;
import java.util.List;

/**
 * The class <tt>FFileLIFO</tt> implement the main class to build an orderly
 * list of FFile.
 * 
 */
public class FFileLIFO {
	/**
	 * List of FFile which owe follow a LIFO logic.
	 */
	private LinkedList<FFile> fileList;

	/**
	 * create a new empty list of FFile.
	 */
	public FFileLIFO() {
		fileList = new LinkedList<FFile>();
	}

	/**
	 * create a list of FFile from an existing list of FFile.
	 * 
	 * @param file_list
	 *            a list of Ffile which is ordinates with insert it in the right
	 *            order
	 */
	public FFileLIFO(List<FFile> file_list) {
		fileList = new LinkedList<FFile>();
		// The input is reversed, so its last element becomes the head: [a,b,c] is stored as c,b,a.
		for (int i = file_list.size() - 1; i >= 0; i--)
			fileList.addLast(file_list.get(i));
	}

	/**
	 * add an element at the head of the list ie at the position 0
	 * 
	 * @param t
	 *            an FFile that will be added into the list
	 */
	public void addFile(FFile t) {
		// add a element at the head of the list
		this.fileList.addFirst(t);
	}

	/**
	 * remove the first element of the list.
	 */
	public void remove() {
		// remove the head from the list
		this.fileList.removeFirst();
	}

	/**
	 * return the first element of the list.
	 * 
	 * @return the first FFile at the position 0
	 */
	public FFile getFirst() {
		// This throws NoSuchElementException when the list is empty.
		return this.fileList.getFirst();
	}

	/**
	 * remove a file from a list.
	 * 
	 * @param file
	 *            an FFile to remove
	 */
	public void remove(FFile file) {
		// LinkedList.remove uses Object.equals, not the equals(FFile) overload, so a file is
		// matched by identity.
		this.fileList.remove(file);
	}

	/**
	 * return the status of the list.
	 * @return true if the list has no element.
	 */
	public boolean isEmpty() {
		return this.fileList.isEmpty();
	}

	/**
	 * return the size of the current file list.
	 * @return size of the current file list.
	 */
	public int size() {
		return this.fileList.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer ret = new StringBuffer();
		for (int i = 0; i < fileList.size(); i++) {
			ret.append(this.fileList.get(i).toString());
			ret.append("\n");
		}
		ret.append("\n");
		return ret.toString();

	}
	
	public FFile getFile(int i){
		// This returns the first file with that id, or null when none has it.
		for (FFile file : fileList)
			if (file.getId() == i) {
				return (file);
			}
		return null;
		
	}

}
