/*
 * Stack of files: addFile pushes onto the front and getFirst reads it, while remove() pops it, so
 * the file added last is handled first.
 */
package syrevik;

import java.util.LinkedList;
import java.util.List;

public class XFileLIFO {

	private LinkedList<XFile> fileList;
	
	public XFileLIFO(){
		fileList = new LinkedList<XFile>();
	}
	
	/**
	 * Reading the list backwards gives the same order as pushing its items from first to last:
	 * [a,b,c] stores [c,b,a] and getFirst returns c.
	 */
	public XFileLIFO(List<XFile> file_list){
		fileList = new LinkedList<XFile>();
		for(int i = file_list.size()-1; i >= 0; i--){
			fileList.addLast(file_list.get(i));
		}
	}
	
	public void addFile(XFile t){
		fileList.addFirst(t);
	}
	
	public void remove(){
		this.fileList.removeFirst();
	}
	
	public XFile getFirst(){
		return fileList.getFirst();
	}
	
	public void remove(XFile file){
		this.fileList.remove(file);
	}
	
	public boolean isEmpty(){
		return this.fileList.isEmpty();
	}
	
	public int size(){
		return this.fileList.size();
	}
	
	public String toString(){
		StringBuffer ret = new StringBuffer();
		for(int i = 0; i < this.fileList.size(); i++){
			ret.append(fileList.get(i).toString());
			ret.append("\n");
		}
		ret.append("\n");
		return ret.toString();
	}

	/**
	 * Linear search by id; returns null when no file has it.
	 */
	public XFile getFile(int i){
		for(XFile file: this.fileList){
			if(file.getId() == i){
				return file;
			}
		}
		return null;
	}
}
