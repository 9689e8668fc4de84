/*
 * Groups entity nodes under one sibling level, stored as a byte. It stops the upward searches of
 * the base node: getSiblingNode returns this node, and getRootEntityTreeNode returns null, so
 * descendants climbing for a root entity stop here. Two such nodes count as equal when their
 * levels match. The sort order comes from the first direct entity child, and cleanUp removes the
 * node once it has no children left.
 */
package net.lanmerex.icelib.ui.attribute.explorer.tree;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.ui.attribute.explorer.tree.entity.AttributeExplorerEntityObjectWrapper;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;

public class AttributeExplorerSiblingLevelTreeNode extends AttributeExplorerTreeNode {

	private byte siblingLevel;
	
	public AttributeExplorerSiblingLevelTreeNode(byte siblingLevel) {
		super();
		this.siblingLevel = siblingLevel;
	}
	
	public String toString() {
	    return "Sibling Node - Level = " + siblingLevel;
	}
	
	public byte getSiblingLevel() {
		return siblingLevel;
	}
	
	public void setSiblingLevel(byte siblingLevel) {
		this.siblingLevel = siblingLevel;
	}
	
	/**
	 * Delegates to the static factory, passing this node as the container for the new entity node.
	 */
	public void createEntityNode(AttributeExplorerEntityObjectWrapper entityWrapper, AttributeExplorerMode.AE_MODES mode) {
		AttributeExplorerEntityTreeNode.createEntityNode(this, entityWrapper, mode);
	}
	
    /**
     * Overrides the base class's upward recursion, so any descendant's getSiblingNode resolves to
     * its nearest sibling-level ancestor.
     */
    public AttributeExplorerSiblingLevelTreeNode getSiblingNode() {
        return this;
    }
    
    /**
     * Returns a match flag, not an ordering: true only for another sibling-level node with the
     * same level, and false for every other node type.
     */
    public boolean compareTo(AttributeExplorerTreeNode aetn) {
    	if (aetn instanceof AttributeExplorerSiblingLevelTreeNode) {
    		AttributeExplorerSiblingLevelTreeNode sln = (AttributeExplorerSiblingLevelTreeNode) aetn; 
    		if (getSiblingLevel() == sln.getSiblingLevel()) {
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Only direct children are collected; getAllEntityTreeNodes below also gathers nested entity
     * nodes, in breadth-first order.
     */
    public Collection<AttributeExplorerEntityTreeNode> getRootEntityTreeNodes() {
    	Collection<AttributeExplorerEntityTreeNode> entityNodes = new Vector<AttributeExplorerEntityTreeNode>();
    	
    	Iterator i = getChildren();
    	while (i.hasNext()) {
    		AttributeExplorerTreeNode celm = (AttributeExplorerTreeNode) i.next();
    		if (celm instanceof AttributeExplorerEntityTreeNode) {
    			entityNodes.add((AttributeExplorerEntityTreeNode) celm);
    		}
    	}
    	
    	return entityNodes;
    }
    
	public Collection<AttributeExplorerEntityTreeNode> getAllEntityTreeNodes() {
		Collection<AttributeExplorerEntityTreeNode> entityNodes = new Vector<AttributeExplorerEntityTreeNode>();
		
    	Enumeration e = breadthFirstEnumeration();
        while (e.hasMoreElements()) {
        	Object elm = e.nextElement();
        	if (elm instanceof AttributeExplorerEntityTreeNode) {
        		entityNodes.add((AttributeExplorerEntityTreeNode) elm);
           }
        }
        
        return entityNodes;
    }
    
    public AttributeExplorerEntityTreeNode getFirstEntityTreeNode() {

    	// Returns the first direct entity child, or null if there is none.
    	for (AttributeExplorerEntityTreeNode entityNode : getRootEntityTreeNodes()) {
    		if (entityNode != null) {
    			return entityNode;
    		}
    	}
    	
    	return null;
    }
    
    protected AttributeExplorerSiblingLevelTreeNode buildClone(AttributeExplorerSiblingLevelTreeNode aeslt) {
    	super.buildClone(aeslt);
    	aeslt.setCloned(true);
    	// The level is copied after the base clone has already copied the children.
    	aeslt.setSiblingLevel(getSiblingLevel());
    	
    	return aeslt;
    }
    
    public Object clone() {
    	return buildClone(new AttributeExplorerSiblingLevelTreeNode(getSiblingLevel()));    	
    }
    
	public AttributeExplorerEntityTreeNode getRootEntityTreeNode() {
		return null;
	}
    
    public void cleanUp() {
    	super.cleanUp();
    	
    	// The category node is looked up before destroy, because destroy detaches this node and a
    	// later lookup through the missing parent would return null.
    	AttributeExplorerCategoryTreeNode categoryNode = getCategoryNode();  

    	// An empty level removes itself and then lets the category node clean up, which may in
    	// turn drop a category that is now empty.
    	if (isLeaf() == true) {
    		destroy();   		
    		if (categoryNode != null) {
    			categoryNode.cleanUp();
    		}
    	}
    }
    
    public float getSortIndex() {
    	AttributeExplorerEntityTreeNode entityNode = getFirstEntityTreeNode();
    	
    	if (entityNode != null) {
    		return entityNode.getSortIndex();
    	} else {
    		// With no entity child, -1 is used as the sort index.
    		return -1;
    	}
    	
    }
}
