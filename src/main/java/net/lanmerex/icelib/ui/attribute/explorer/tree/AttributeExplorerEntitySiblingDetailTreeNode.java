/*
 * An entity tree node used as a detail inside a sibling details container. It matches another
 * entity node when the questions and the depths below the nearest container agree and their
 * children compare equal. It returns its question as its prompt and never reports conflicting
 * values.
 */
package net.lanmerex.icelib.ui.attribute.explorer.tree;

import java.util.Collection;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;

public class AttributeExplorerEntitySiblingDetailTreeNode extends AttributeExplorerEntityTreeNode
{
	// -------------------------------------------------------------------------------
	//  Constructors
	// -------------------------------------------------------------------------------
	public AttributeExplorerEntitySiblingDetailTreeNode(Attribute attribute, String question, Collection<PossibleValue> values, String currentValue, byte siblingLevel, Collection<EntityObject> objects, boolean categorySelected)
	{
		super(attribute, question, values, currentValue, siblingLevel, objects, categorySelected);
	}

	@Override
	public boolean compareTo(AttributeExplorerTreeNode node)
	{
		// Both questions must be non-null and equal and both depths the same before the children
		// are compared; any other case gives false.
		boolean equal = false;
		if (node instanceof AttributeExplorerEntityTreeNode)
		{
			AttributeExplorerEntityTreeNode entity = (AttributeExplorerEntityTreeNode)node;
			String ourQuestion = getQuestion();
			String externalQuestion = entity.getQuestion();
			if (ourQuestion != null && externalQuestion != null && ourQuestion.equals(externalQuestion))
				if (this.getVerticalHierarchyIndex() == entity.getVerticalHierarchyIndex())
					return compareChildren(entity.getChildrenVector());
		}
		return equal;
	}
	
	@Override
	public int getVerticalHierarchyIndex()
	{
		// Counts parent-entity steps up to the nearest sibling details container: a container as
		// the direct parent gives 0, one node between gives 1, and no container at all gives -1.
		AttributeExplorerTreeNode parent = getParentEntity();
		int hierarchy = 0;
		while (parent != null)
		{
			if (parent instanceof AttributeExplorerSiblingDetailsContainer)
				return hierarchy;
			hierarchy++;
			parent = parent.getParentEntity();
		}
		return -1;		
	}	
	public String getPrompt()
		{ return getQuestion(); }
	/**
	 * Always false, so a conflicting-values container built on this node adds no chains.
	 */
	public boolean isConflictingCurrentValues()
		{ return false; }
}
