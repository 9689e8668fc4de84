/*
 * Type node that puts an optional branch label in front of its tree label and after its
 * information, loads its options through the shared filter, and is removed on collapse.
 */
package net.lanmerex.icelib.ui.dataEditor.utility.database.model;

import net.lanmerex.icelib.ui.dataEditor.utility.database.data.SIFDatabaseFilter;
import net.dalmedex.icebox.dataimport.sif.Type;

public class SIFTypeNode extends SIFAttributeNode {
	private String branch;
	
	public SIFTypeNode(Object o, String branch) {
		super(o);
		this.branch = branch;
	}
	
	
	public String getInformation() {
		if (branch != null)
			return super.getInformation() + "\nBranch: " + branch;
		else 
			return super.getInformation();
	}
	
	
	public String infoHeading() {
		return "Type Information";
	}

	
	public void addChildren() {
		try {
			SIFDatabaseFilter.getInstance().loadType(this);
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * The "Name:" line of the information therefore shows the type name, while the tree label uses
	 * toString.
	 */
	public String getName() {
		return ((Type)getUserObject()).getTypeName();
	}
	
	
	public String toString() {
		// With branch "left" and a type that prints as "Door", the label reads "left: Door"; a
		// null branch gives just "Door".
		String temp = (branch == null) ? "" : branch + ": "; 
		return temp + getUserObject().toString();
	}
	
	
	public boolean removeOnCollapse() {
		return true;
	}
}
