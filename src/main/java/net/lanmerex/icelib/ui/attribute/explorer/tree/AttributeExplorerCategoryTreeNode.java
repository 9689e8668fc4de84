/*
 * A tree node for one named category whose children are sibling-level nodes, each of which holds
 * entity nodes. The category collects entity nodes from all its sibling levels, creates sibling
 * levels on demand and reorders them by sort index. It also reports a priority used to order
 * categories, read from a static name table that grows as unknown names appear. compareTo and
 * equals match by name only. Cloning copies the selection flag and marks the copy as a clone, and
 * cleanUp removes the category once no children remain.
 */
package net.lanmerex.icelib.ui.attribute.explorer.tree;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.utilities.SortedCollection;

public class AttributeExplorerCategoryTreeNode extends AttributeExplorerTreeNode
{
	private String categoryName;
	/**
	 * Set from outside through setCategorySelected; it starts false and clone carries it over.
	 */
	private boolean isCategorySelected = false;
		
	/**
	 * Shared by every category node: fixed priorities for known names, plus an entry that
	 * getPriority adds for each new unknown name.
	 */
	private static HashMap<String,Integer> categoryPriority = new HashMap<String, Integer>();
	static {
		categoryPriority.put("LANMEREX Walls",1);
		categoryPriority.put("Wall Modules",2);
		categoryPriority.put("Door Modules",3);
		categoryPriority.put("Door Hardware",4);
		categoryPriority.put("Tiles",5);
		categoryPriority.put("Extrusions",6);
		categoryPriority.put("Wall Connections",7);				
		categoryPriority.put("Site Conditions",8);
		categoryPriority.put("Electrical",9);
		categoryPriority.put("Elevations / Details",10);
		categoryPriority.put("Function",11);
		categoryPriority.put("Architectural Walls",12);
		categoryPriority.put("Fixed Walls",13);
		categoryPriority.put("Geometry",14);
		categoryPriority.put("Global",15);	
		categoryPriority.put("Plot Title Block Info",16);
	}
	static {NON_DEFINED_CATEGORY = 1000;}
	private static int NON_DEFINED_CATEGORY;
	
	// -------------------------------------------------------------------------------
	//  Constructor(s)
	// -------------------------------------------------------------------------------
	public AttributeExplorerCategoryTreeNode(String name)
	{ 
		super(); 
		this.categoryName = name;
	}
	
	/**
	 * Labels the node with a fixed prefix and the category name, for example "Category: Tiles".
	 */
	@Override
	public String toString()
		{ return "Category: " + categoryName; }
	
	
	
	// -------------------------------------------------------------------------------
	//  CategoryName accessor methods
	// -------------------------------------------------------------------------------
	public String getCategoryName()
		{ return categoryName; }
	/**
	 * Renaming changes both the priority lookup and equality, since both use the name.
	 */
	public void setCategoryName(String category)
		{ categoryName = category; }

	
	// -------------------------------------------------------------------------------
	//  SiblingLevel accessor methods
	// -------------------------------------------------------------------------------
	public Collection<AttributeExplorerSiblingLevelTreeNode> getSiblingLevels()
	{
		// Keeps only sibling-level children, in their current child order.
		Collection<AttributeExplorerSiblingLevelTreeNode> siblings = new Vector<AttributeExplorerSiblingLevelTreeNode>();
		Iterator<AttributeExplorerTreeNode> it = this.getChildren();
		while (it.hasNext())
		{
			AttributeExplorerTreeNode cell = it.next();
			if (cell instanceof AttributeExplorerSiblingLevelTreeNode)
				siblings.add((AttributeExplorerSiblingLevelTreeNode)cell);
		}
		return siblings;
	}
	public AttributeExplorerSiblingLevelTreeNode getSiblingLevel(String siblingLevel)
	{
		// A null level returns null; otherwise the first sibling-level child whose level text
		// equals the argument is returned.
		if (siblingLevel != null)
		{
			Iterator<AttributeExplorerTreeNode> it = this.getChildren();
			while (it.hasNext())
			{
				AttributeExplorerTreeNode cell = it.next();	
				if (cell instanceof AttributeExplorerSiblingLevelTreeNode)
					if (siblingLevel.equals(((AttributeExplorerSiblingLevelTreeNode)cell).getSiblingLevel()))
						return (AttributeExplorerSiblingLevelTreeNode)cell;
			}
		}	
		return null;
	}
		
	// -------------------------------------------------------------------------------
	//  RootVerticalEntity accessor methods
	// -------------------------------------------------------------------------------
	public Collection<AttributeExplorerEntityTreeNode> getRootEntityTreeNodes()
	{
		// Concatenates each sibling level's root entity nodes in sibling order; duplicates are
		// kept, and a category with no sibling levels gives an empty collection.
		Collection<AttributeExplorerEntityTreeNode> rootEntities = new Vector<AttributeExplorerEntityTreeNode>();
		Collection<AttributeExplorerSiblingLevelTreeNode> siblings = getSiblingLevels();
		Iterator<AttributeExplorerSiblingLevelTreeNode> it = siblings.iterator();
		while(it.hasNext())
		{
			AttributeExplorerSiblingLevelTreeNode sibling = it.next();
			if (sibling != null)
				rootEntities.addAll(sibling.getRootEntityTreeNodes());
		}
		return rootEntities;
	}
	public Collection<AttributeExplorerEntityTreeNode> getSelectedEntityTreeNodes()
	{
		// Filters the root entity nodes by each entity's isCategoryOriginalySelected, not by this
		// category's isCategorySelected flag; getUnSelectedEntityTreeNodes below keeps the
		// complement.
		Collection<AttributeExplorerEntityTreeNode> selected = new Vector<AttributeExplorerEntityTreeNode>();
		Iterator<AttributeExplorerEntityTreeNode> it = getRootEntityTreeNodes().iterator();
		while(it.hasNext())
		{
			AttributeExplorerEntityTreeNode entity = it.next();
			if (entity != null && entity.isCategoryOriginalySelected())
				selected.add(entity);
		}
		return selected;
	}
	public Collection<AttributeExplorerEntityTreeNode> getUnSelectedEntityTreeNodes()
	{
		Collection<AttributeExplorerEntityTreeNode> selected = new Vector<AttributeExplorerEntityTreeNode>();
		Iterator<AttributeExplorerEntityTreeNode> it = getRootEntityTreeNodes().iterator();
		while(it.hasNext())
		{
			AttributeExplorerEntityTreeNode entity = it.next();
			if (entity != null && !entity.isCategoryOriginalySelected())
				selected.add(entity);
		}
		return selected;
	}
	public Collection<AttributeExplorerEntityTreeNode> getAllEntityTreeNodes()
	{
		// Same walk as getRootEntityTreeNodes, but takes every entity node that each sibling level
		// reports through getAllEntityTreeNodes, not only its roots.
		Collection<AttributeExplorerEntityTreeNode> rootEntities = new Vector<AttributeExplorerEntityTreeNode>();
		Collection<AttributeExplorerSiblingLevelTreeNode> siblings = getSiblingLevels();
		Iterator<AttributeExplorerSiblingLevelTreeNode> it = siblings.iterator();
		while(it.hasNext())
		{
			AttributeExplorerSiblingLevelTreeNode sibling = it.next();
			if (sibling != null)
				rootEntities.addAll(sibling.getAllEntityTreeNodes());
		}
		return rootEntities;
	}
	
	// -------------------------------------------------------------------------------
	//  Additional sibling level utility methods
	// -------------------------------------------------------------------------------
	public AttributeExplorerSiblingLevelTreeNode createSibling(byte siblingLevel)
	{
		// The lookup key is the byte's decimal text, so 3 becomes "3"; a new sibling level is
		// built and added only when no child answers to that text.
		AttributeExplorerSiblingLevelTreeNode sibling =  getSiblingLevel(""+siblingLevel);
		if (sibling == null)
		{
			sibling = new AttributeExplorerSiblingLevelTreeNode(siblingLevel);
			addToTree(sibling);
		}
		return sibling;
	}
	
	// -------------------------------------------------------------------------------
	//  Override compareTo, used to compare node in contrast to one another and whether 
	//  they are equal. 
	// -------------------------------------------------------------------------------
	@Override
	public boolean compareTo(AttributeExplorerTreeNode node)
	{
		// True only for another category with an equal, non-null name; a category with a null name
		// matches nothing, not even another category with a null name.
		if (node instanceof AttributeExplorerCategoryTreeNode)
		{
			AttributeExplorerCategoryTreeNode cat2 = (AttributeExplorerCategoryTreeNode)node;
			String category1 = getCategoryName();
			String category2 = cat2.getCategoryName();
			if (category1 != null && category1.equals(category2)) 
				return true;
		}
		return false;
	}
	
	// -------------------------------------------------------------------------------
	//  Override getCategoryNode, which will return a handle on itself
	// -------------------------------------------------------------------------------
	@Override
	public AttributeExplorerCategoryTreeNode getCategoryNode() {
		return this;
	}		
	
	
	// -------------------------------------------------------------------------------
	//  Category selection accessor methods
	// -------------------------------------------------------------------------------
	public boolean isCategorySelected() {
		return isCategorySelected;
	}

	public void setCategorySelected(boolean isCategorySelected) {
		this.isCategorySelected = isCategorySelected;
	}
	
	
	// -------------------------------------------------------------------------------
	//  Clone support
	// -------------------------------------------------------------------------------
	protected AttributeExplorerCategoryTreeNode buildClone(AttributeExplorerCategoryTreeNode cloneNode)
	{
		// The base class copies its own state first; this adds the selection flag and marks the
		// copy as cloned.
		super.buildClone(cloneNode);
		cloneNode.setCategorySelected(isCategorySelected());
		cloneNode.setCloned(true);
		return cloneNode;
	}		
	public Object clone()
	{
		// buildClone fills in a fresh node that has the same name.
		AttributeExplorerCategoryTreeNode category = new AttributeExplorerCategoryTreeNode(getCategoryName());
		return buildClone(category);
	}		
	
	
	// -------------------------------------------------------------------------------
	//  Overriding these methods satisfies abstraction but this does not apply to categories.
	// -------------------------------------------------------------------------------
	@Override
	public AttributeExplorerEntityTreeNode getRootEntityTreeNode() {
		// A category has no single root entity, so this always returns null.
		return null;
	}

	
	// -------------------------------------------------------------------------------
	//  Clean up the tree, destroying this category once it has no children left.
	// -------------------------------------------------------------------------------
	@Override
	public void cleanUp() {
		// The base cleanup runs first, so isLeaf sees only the children that survive it; a
		// category left with no children destroys itself.
		super.cleanUp();
		if (isLeaf())
			destroy();
	}
	
	
	// -------------------------------------------------------------------------------
	//  Sort the sibling levels by their sort index
	// -------------------------------------------------------------------------------	
	public void applySorting()
	{
		// The sibling levels are keyed by their sort indexes, and the children are then rebuilt
		// from that collection in its key order. Because the list is cleared and only sibling
		// levels are added back, any child of another type is dropped here.
		SortedCollection<Float, AttributeExplorerSiblingLevelTreeNode> sort = new SortedCollection<Float, AttributeExplorerSiblingLevelTreeNode>();
		for (AttributeExplorerSiblingLevelTreeNode sibling : getSiblingLevels())
			sort.add(sibling.getSortIndex(), sibling);
		this.children.clear();
		for (AttributeExplorerSiblingLevelTreeNode sibling : sort)
			this.children.add(sibling);
	}
	
	
	// -------------------------------------------------------------------------------
	//  Utility method to get the priority, needed for ordering our categories in the proper order
	// -------------------------------------------------------------------------------
	public int getPriority() {
		// Unknown names draw a new number from a static counter that starts at 1000 and is shared
		// by every category. The number is kept for that name, so the same unknown category gets
		// the same value on each call, and always sorts after the known ones.
		Integer priority = categoryPriority.get(categoryName);
		if (priority == null)
		{
			priority = NON_DEFINED_CATEGORY;
			NON_DEFINED_CATEGORY++;
			categoryPriority.put(categoryName, priority);
		}
		return priority;
	}
	
	
	
	// -------------------------------------------------------------------------------
	//  Override the equals method
	// -------------------------------------------------------------------------------
	@Override
	public boolean equals(Object o)
	{
		// Equal when the names match; children, sibling levels and the selection flag are ignored.
		if (o instanceof AttributeExplorerCategoryTreeNode)
		{
			AttributeExplorerCategoryTreeNode cat = (AttributeExplorerCategoryTreeNode)o;
			if (cat.getCategoryName().equals(this.categoryName))
				return true;
		}
		return false;
	}
}
