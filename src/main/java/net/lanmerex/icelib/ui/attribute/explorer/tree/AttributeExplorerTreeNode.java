/*
 * Base node for the attribute explorer tree: a DefaultMutableTreeNode that is its own user object.
 * It adds child add and remove calls that tolerate null, iterators over either the live child list
 * or a copy, recursive destroy, and empty hooks for rendering, popup menus, tree building and
 * cleanUp that subclasses override. Sibling, category, root and root-entity lookups climb the
 * parent chain until a subclass answers, or return null at the top. solve runs cleanUp, then
 * solves a snapshot of the children, so a child may detach itself during the pass. clone copies
 * the whole child subtree recursively.
 */
package net.lanmerex.icelib.ui.attribute.explorer.tree;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.utilities.EnumerationIterator;
import net.dalmedex.icecore.basemodule.util.TreeViewNode;

public class AttributeExplorerTreeNode extends DefaultMutableTreeNode implements TreeViewNode {
	
	private static final long serialVersionUID = 1L;
	public static boolean DEBUG_MODE = false;
	
	/**
	 * Set to true by buildClone on every copy.
	 */
	protected boolean isCloned = false;
	
	public AttributeExplorerTreeNode() {
		super();
		
		// With the node as its own user object, code that reads getUserObject from a tree path
		// gets the node back.
		setUserObject(this);
	}
	
	public void addToTree(AttributeExplorerTreeNode aetn) {
		if (aetn != null) {
			add(aetn);
		}
	}
	
	public void removeFromTree(AttributeExplorerTreeNode aetn) {
		// The node is removed only when this node is its actual parent; other nodes are ignored,
		// which avoids the IllegalArgumentException that DefaultMutableTreeNode.remove throws for
		// a node that is not its child.
		if (aetn != null && aetn.getParent() != null && aetn.getParent().equals(this)) {
			remove(aetn);
		}
	}
	
	/**
	 * Iterates the live child vector, so adding or removing children during the loop can make the
	 * iterator fail; use getClonedChildren for that. A node that has never had children gets an
	 * empty iterator.
	 */
	public Iterator getChildren() {
		if (children != null) {
			return children.iterator();
		} else {
		    return new Iterator() {
		        
				public void remove() {
					// Do Nothing!
				}
				
				public Object next() {
					return null;
				}

				public boolean hasNext() {
					return false;
				}};
		}
	}
	
	public Iterator getClonedChildren() {
		if (children != null) {
			return ((Vector) children.clone()).iterator();
		} else {
		    return new Iterator() {
		        
				public void remove() {
					// Do Nothing!
				}
				
				public Object next() {
					return null;
				}

				public boolean hasNext() {
					return false;
				}};
		}
	}
	
	/**
	 * Allocates the child vector on first use, so this method never returns null, and anything
	 * added to the returned vector becomes a real child.
	 */
	public Vector<AttributeExplorerTreeNode> getChildrenVector() {
		if (children == null) {
			children = new Vector<>();
		}
		return (Vector) children;
	}
	
	public Vector getClonedChildrenVector() {
		if (children != null) {
			return (Vector) children.clone();
		} else {
			return new Vector<AttributeExplorerTreeNode>();
		}
	}
	
	public final AttributeExplorerTreeNode getParentEntity() {
		return (AttributeExplorerTreeNode) getParent();
	}
	
	/**
	 * Children are torn down first, then this node detaches from its parent.
	 */
	public void destroy() {
		destroyChildren();
		cutFromTree();
	}
	
	/**
	 * Each child's destroy removes it from the live vector, so the loop works on a copy, from last
	 * to first.
	 */
	public void destroyChildren() {
		Vector clonedChildren = getClonedChildrenVector();
		for (int i = clonedChildren.size() - 1; i >= 0; i--) {
			AttributeExplorerTreeNode aetn = (AttributeExplorerTreeNode) clonedChildren.get(i);
			aetn.destroy();
		}
		clonedChildren = null;
	}
	
	public void cutFromTree() {		
		if (getParentEntity() != null) {
			getParentEntity().removeFromTree(this);
		}
	}

	public String toString() {	    
		return "Default AE Tree Node";
	}
	
	public void createTree(DefaultMutableTreeNode entityNode) {
		// By Default does nothing
	}
	
	/**
	 * The two-argument overload fills a fresh menu, which stays empty in this base class, and the
	 * menu is then shown at the click point.
	 */
	public void mouseClicked(MouseEvent e) {						
		JPopupMenu popupMenu = new JPopupMenu();						
		mouseClicked(e, popupMenu);		
		popupMenu.show(e.getComponent(), e.getX(), e.getY());
	}
	
	public void mouseClicked(MouseEvent e, JPopupMenu popupMenu) {
		
	}
	
	public void render(JTree tree, Component component, boolean leaf, boolean selected, boolean expanded, int row, boolean hasFocus) {
		// By Default does nothing
	}
	
    /**
     * Each ancestor lookup recurses upward until a subclass overrides it to return itself, or the
     * top of the tree returns null.
     */
    public AttributeExplorerSiblingLevelTreeNode getSiblingNode() {
		AttributeExplorerTreeNode parentEntity = getParentEntity();
		if (parentEntity != null) {
			return parentEntity.getSiblingNode();
		} else {
		    return null;
		}
    }

    public AttributeExplorerCategoryTreeNode getCategoryNode() {
		AttributeExplorerTreeNode parentEntity = getParentEntity();
		if (parentEntity != null) {
			return parentEntity.getCategoryNode();
		} else {
		    return null;
		}
    }
    
    public AttributeExplorerRootTreeNode getRootNode() {
		AttributeExplorerTreeNode parentEntity = getParentEntity();
		if (parentEntity != null) {
			return parentEntity.getRootNode();
		} else {
		    return null;
		}
    }   
    
    /**
     * The base node matches any node.
     */
    public boolean compareTo(AttributeExplorerTreeNode aetn) {
    	return true;
    }
    
    public Object clone() {
    	return buildClone(new AttributeExplorerTreeNode());
    }
    
    /**
     * The copy becomes its own user object and gets recursive clones of every child; it is not
     * attached to any parent.
     */
    protected AttributeExplorerTreeNode buildClone(AttributeExplorerTreeNode aetn) {
    	aetn.setUserObject(aetn);
    	cloneChildren(aetn);
    	aetn.setCloned(true);
    	
    	return aetn;
    }
    
    protected void cloneChildren(AttributeExplorerTreeNode clonedAetn) {

		Iterator i = getChildren();
		while (i.hasNext()) {
			AttributeExplorerTreeNode node = (AttributeExplorerTreeNode) i.next();
			
			clonedAetn.addToTree((AttributeExplorerTreeNode)node.clone());
		}
		
    }

	public boolean isCloned() {
		return isCloned;
	}

	public void setCloned(boolean isCloned) {
		this.isCloned = isCloned;
	}
    
    public AttributeExplorerEntityTreeNode getRootEntityTreeNode() {
    	AttributeExplorerTreeNode parentEntity = getParentEntity();
		if (parentEntity != null) {
			return parentEntity.getRootEntityTreeNode();
		} else {
		    return null;
		}
    }
    
    /**
     * cleanUp may remove this node or its children, so it runs before the children are solved.
     */
    public void solve() {
    	cleanUp();
    	solveChildren();
    }
    
    protected void solveChildren() {
    	// The snapshot keeps indices stable when a child's solve detaches it from this node.
    	Vector children = (Vector) getChildrenVector().clone();
		
		if (children != null) {			
			Iterator i = null;
			
			for (int j=0; j<children.size(); j++) {
				AttributeExplorerTreeNode aetn = (AttributeExplorerTreeNode) children.elementAt(j);
				if (aetn != null) {
					aetn.solve();
				}
			}
		}
    }
    
    public void cleanUp() {
    	
    }
    
    /**
     * The breadth-first enumeration includes this node first, then its descendants level by level.
     */
    public Iterator getBreadthFirstEnumerationIterator() {
    	return new EnumerationIterator(breadthFirstEnumeration());
    }
}
