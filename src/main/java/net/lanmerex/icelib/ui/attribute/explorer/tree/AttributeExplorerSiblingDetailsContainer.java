/*
 * Builds and keeps a subtree of sibling-detail chains under an entity node, one chain for each
 * merged-entity index. solve clears the children and rebuilds them: for each index it takes the
 * parent's detail node and attaches to it the same-index detail nodes of the parent's entity
 * children. applyDetailsCollapse then merges chains that defaultMerge accepts and detaches the
 * absorbed ones. drawAll collects the panels of the chains that remain. Every step reads the
 * parent entity node passed to the constructor.
 */
package net.lanmerex.icelib.ui.attribute.explorer.tree;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

public class AttributeExplorerSiblingDetailsContainer extends AttributeExplorerTreeNode {
    
	/**
	 * Entity node whose detail nodes feed the chains; when it is null, createDetails adds nothing.
	 */
	AttributeExplorerEntityTreeNode parent = null;
	
	public AttributeExplorerSiblingDetailsContainer(AttributeExplorerEntityTreeNode parent) {
		super();
		
		this.parent = parent;
	}
	
	public String toString() {
	    return "Sibling Details Container";
	}
    
	/**
	 * Clearing first keeps repeated solves from stacking duplicate chains; super.solve then runs
	 * cleanUp and solves the freshly built children.
	 */
	public void solve() {
		destroyChildren();
		createDetails();		
		super.solve();
	}
	
	private void createDetails() {
		if (parent == null || parent.isDetailsAvailable() == false) {
		    return;
		}
		
		// The bound is inclusive: with getNumOfMergedEntities() of 2, indices 0, 1 and 2 are
		// requested, and null chains are skipped.
		for (int i = 0; i <= parent.getNumOfMergedEntities(); i++) {
			AttributeExplorerEntitySiblingDetailTreeNode node = this.getVerticalChain(i);
			if (node != null) {
				addToTree(node);
			}
		}
	}

	public void createTree(DefaultMutableTreeNode entityNode) {
		entityNode.add(this);
	}
	
	/**
	 * Each non-null node tries to absorb every other node not yet absorbed; on success the
	 * absorbed node is recorded so it is never merged again as a second, and it is detached from
	 * the tree. Because the node list is a separate snapshot, detaching does not disturb either
	 * loop.
	 */
	public void applyDetailsCollapse() {
        Collection<AttributeExplorerEntitySiblingDetailTreeNode> nodes = getRootEntityTreeNodes();
        Collection<AttributeExplorerEntitySiblingDetailTreeNode> changedNodes = new Vector<AttributeExplorerEntitySiblingDetailTreeNode>();
        
        for (AttributeExplorerEntitySiblingDetailTreeNode first : nodes) {
            if (first == null) {
                continue;
            }
        
            for (AttributeExplorerEntitySiblingDetailTreeNode second : nodes) {            	
                if (changedNodes.contains(second) || second == first) {
                    continue;
                }
                
                if (first.defaultMerge(second)) {
                    changedNodes.add(second);
                    if (second.getParent() != null) {
                    	second.removeFromParent();
                    }
                }
            }
        }
        
        // Conflicting-value containers are revalidated only while the AE_PROTOTYPE flag is set.
        if (AttributeExplorerEntityTreeNode.AE_PROTOTYPE) {
        	updateConflictingValuesContainer();
        }
    }
	
	/**
	 * Returns a new Vector of the direct sibling-detail children in child order and skips other
	 * node types, so callers may detach nodes while looping over it.
	 */
	public Collection<AttributeExplorerEntitySiblingDetailTreeNode> getRootEntityTreeNodes() {
		Collection<AttributeExplorerEntitySiblingDetailTreeNode> nodes = new Vector<AttributeExplorerEntitySiblingDetailTreeNode>();
		
		Iterator i = getChildren();
		while (i.hasNext()) {
			AttributeExplorerTreeNode celm = (AttributeExplorerTreeNode) i.next();
			if (celm instanceof AttributeExplorerEntitySiblingDetailTreeNode) {
				nodes.add((AttributeExplorerEntitySiblingDetailTreeNode) celm);
			}
		}
		
		return nodes;
	}
    
	public Collection<JPanel> drawAll() {
        Collection<JPanel> panels = new Vector<JPanel>();
        
		for (AttributeExplorerEntitySiblingDetailTreeNode entityNode : getRootEntityTreeNodes()) {
			panels.addAll(entityNode.drawAll());
		}
        
        return panels;
    }
	
	/**
	 * Returns the parent's detail node for entityIndex, with the same-index detail node of each
	 * entity-type child of the parent attached beneath it; returns null when the parent has none
	 * for that index.
	 */
	public AttributeExplorerEntitySiblingDetailTreeNode getVerticalChain(int entityIndex) {			
		AttributeExplorerEntitySiblingDetailTreeNode returnValue = (AttributeExplorerEntitySiblingDetailTreeNode) parent.getEntityTreeNode(entityIndex, true);
		
		if (returnValue != null) {
			if (parent.getChildrenVector() != null) {
				for (AttributeExplorerTreeNode aetn : parent.getChildrenVector()) {
					if (aetn instanceof AttributeExplorerEntityTreeNode) {
						AttributeExplorerEntitySiblingDetailTreeNode childNodeDetails = (AttributeExplorerEntitySiblingDetailTreeNode) ((AttributeExplorerEntityTreeNode) aetn).getEntityTreeNode(entityIndex, true);
						if (childNodeDetails != null) {
							returnValue.addToTree(childNodeDetails);
						}
					}
				}
			}
		}
		
		return returnValue;
	}
	
	public void updateConflictingValuesContainer() {
	    // The breadth-first walk starts at this container itself and covers its whole subtree, so
	    // entity nodes nested at any depth are revalidated.
	    Iterator i = getBreadthFirstEnumerationIterator();
	    while (i.hasNext()) {
	        AttributeExplorerTreeNode aetn = (AttributeExplorerTreeNode) i.next();
	        if (aetn instanceof AttributeExplorerEntityTreeNode) {
	            AttributeExplorerEntityTreeNode entity = (AttributeExplorerEntityTreeNode) aetn;
	            entity.validateConflictingValuesDetailsContainer();
	        }
	    }
	}
}
