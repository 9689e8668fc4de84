package net.lanmerex.icelib.ui.dataEditor.utility.database.model;

import javax.swing.tree.DefaultMutableTreeNode;

public class SIFTreeNode extends DefaultMutableTreeNode {
	//CONSTRUCTORS
	public SIFTreeNode(Object o) {super(o);}
	public SIFTreeNode() {super();}

	
	//PUBLIC METHODS
	public String getInformation() {
		return "Name: " + getName();
	}
	
	/**
	 * This method is to be overwritten to add all children to this node.
	 */
	public void addChildren() {}
	
	
	/**
	 * Defaults to toString, which DefaultMutableTreeNode takes from the user object, or null when
	 * there is none.
	 */
	public String getName() {
		return toString();
	}
	
	
	public boolean removeOnCollapse() {
		return false;
	}
}
