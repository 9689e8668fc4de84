/*
 * Rebuilds a set of value-detail chains on each solve, under one entity node whose merged entities
 * disagree on their current values. For each merged-entity index, getVerticalChain takes the
 * parent entity's detail node at that index and hangs beneath it the detail nodes at the same
 * index from the parent's entity children. solve clears the old children before building new ones,
 * then runs the base solve. Afterwards, applyDetailsCollapse can merge chains that defaultMerge
 * accepts.
 */
package net.lanmerex.icelib.ui.attribute.explorer.tree;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

public class AttributeExplorerConflictingValuesContainer extends AttributeExplorerTreeNode
{
	/**
	 * The entity whose merged values are shown, set once in the constructor; when it is null,
	 * createDetails builds nothing.
	 */
	AttributeExplorerEntityTreeNode parent = null;
	
	// -------------------------------------------------------------------------------
	//  Constructor(s)
	// -------------------------------------------------------------------------------
	public AttributeExplorerConflictingValuesContainer (AttributeExplorerEntityTreeNode node)
	{
		super();
		parent = node;
	}
	
	
	// -------------------------------------------------------------------------------
	//  Overriding node methods we don't care about
	// -------------------------------------------------------------------------------
	@Override
	public String toString() 
		{ return "Conflicting Values Details Container"; }

	
	// -------------------------------------------------------------------------------
	//  Override solve to create our tree nodes
	// -------------------------------------------------------------------------------
	@Override
	public void solve()
	{
		// Clearing first keeps repeated solves from stacking duplicate chains, and the base solve
		// then runs over the freshly built details.
		destroyChildren();
		createDetails();
		super.solve();
	}

	
	// -------------------------------------------------------------------------------
	//  Override the createTree method
	// -------------------------------------------------------------------------------
	public void createTree(DefaultMutableTreeNode node)
	{
		// Simply package us
		node.add(this);
	}

	
	// -------------------------------------------------------------------------------
	//  Loop through and generate our vertical chain of values
	// -------------------------------------------------------------------------------
	private void createDetails()
	{	
		// The only way this should exist. is whenever we are in a conflict of values and parent isn't null.
		if (parent != null && parent.isConflictingCurrentValues())
			for (int i=0;i<=parent.getNumOfMergedEntities();i++)
			{
				AttributeExplorerEntityValuesDetailTreeNode detail = getVerticalChain(i);
				if (detail != null)
					addToTree(detail);
			}
	}
		
	
	// -------------------------------------------------------------------------------
	//  Apply collapsing mechanism to our detail values
	// -------------------------------------------------------------------------------
	public void applyDetailsCollapse()
	{
		// Works on a copy of the detail children, so removing nodes from the tree inside the loops
		// does not disturb iteration; inside this method the loop variable parent hides the field
		// of the same name.
		Collection<AttributeExplorerEntityValuesDetailTreeNode> nodes = getRootEntityTreeNodes();
		Collection<AttributeExplorerEntityValuesDetailTreeNode> removal = new Vector<AttributeExplorerEntityValuesDetailTreeNode>();
		for (AttributeExplorerEntityValuesDetailTreeNode parent : nodes)
			if (parent != null)
			{
				for (AttributeExplorerEntityValuesDetailTreeNode child : nodes)
				{
					// A node already absorbed is not offered as a merge candidate again; once
					// defaultMerge accepts it, it is also detached from the tree.
					if (!removal.contains(child) && child != parent)
						if  (parent.defaultMerge(child))
						{
							removal.add(child);
							if (child.getParent() != null)
								child.removeFromParent();
						}
				}
			}
	}
	
	
	public Collection<AttributeExplorerEntityValuesDetailTreeNode> getRootEntityTreeNodes()
	{
		Collection<AttributeExplorerEntityValuesDetailTreeNode> collection = new Vector<AttributeExplorerEntityValuesDetailTreeNode>();
		Iterator<AttributeExplorerTreeNode> it = this.getChildren();
		while (it.hasNext())
		{
			AttributeExplorerTreeNode node = it.next();
			if (node instanceof AttributeExplorerEntityValuesDetailTreeNode)
				collection.add((AttributeExplorerEntityValuesDetailTreeNode)node);
		}
		return collection;
	}
	
	public AttributeExplorerEntityValuesDetailTreeNode getVerticalChain(int index)
	{
		// Needs the parent field set; returns null when the parent entity has no node for this
		// index.
		AttributeExplorerEntityValuesDetailTreeNode parentNode = (AttributeExplorerEntityValuesDetailTreeNode)parent.getEntityTreeNode(index, false);
		if (parentNode != null && parent.getChildrenVector() != null)
			for (AttributeExplorerTreeNode node : parent.getChildrenVector())
			{
				if (node instanceof AttributeExplorerEntityTreeNode)
				{
					AttributeExplorerEntityValuesDetailTreeNode child = (AttributeExplorerEntityValuesDetailTreeNode)((AttributeExplorerEntityTreeNode)node).getEntityTreeNode(index, false);					
					if (child != null)
						parentNode.addToTree(child);
				}			
			}
		return parentNode;
	}
}
