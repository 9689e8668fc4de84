/*
 * Represents a named folder node in the import tree that is its own user object and can collect
 * every catalog part stored beneath it. getChildParts walks its subtree breadth-first and returns
 * each SIFPart found in that order.
 */
package net.dalmedex.icebox.dataimport.ice;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icelib.dataimport.SIFImportable;

public class Folder extends DefaultMutableTreeNode implements SIFImportable {
	
	private String name;
	
	public Folder(String name){
		super();
		this.name = name;
	}

	/**
	 * Folders carry no attributes and return null here, unlike SIFPart, which returns an empty
	 * map.
	 */
	public HashMap<String,String> getAttributes() {return null;}
	public Object getUserObject(){return this;}
	public String getDescription(){return name;}
	public String getId(){return name;}
	
	public List<SIFPart> getChildParts(){
		List<SIFPart> parts = new LinkedList<SIFPart>();
		Enumeration<?> e = breadthFirstEnumeration();
		while(e.hasMoreElements()){
			Object o = e.nextElement();
			if(o instanceof SIFPart){
				parts.add((SIFPart)o);
			}
		}
		return parts;
	}
	
	public String toString(){return name;}
}
