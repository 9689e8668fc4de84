/*
 * Models one node of an imported product tree as a Swing TreeNode. Each node holds a sanitized
 * description, key/value attributes, the IDs it is expected to reference as children, and its
 * actual child nodes. Parent links live in a vector whose first entry acts as the parent.
 * validateStructure appends each node to its children's parent lists, and getFullPath and
 * findLevelRoot rely on those links. eliminateOptionalItems is started on the root with a null
 * parent; it drops items marked OPTN or carrying '*' in their ID and re-attaches their
 * grandchildren under the enclosing top-level item.
 */
package net.lanmerex.icelib.dataimport.v2;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.TreeNode;

public class TreeItem implements TreeNode
{
	private String id = null;
	protected String type = null;
	
	/**
	 * Only the first entry counts in getParent; addParent and validateStructure append, so later
	 * entries never replace it.
	 */
	protected Vector<TreeItem> parents = new Vector<TreeItem>();
	protected String productDescription = "";
	protected String optionGroup = "";
	protected HashMap<String, String> attributes = new HashMap<String, String>();
	protected String comment = "";
	protected String itemType = null;
	protected boolean isTopLevelOption = false;
	protected boolean isRoot = false;
	
	protected String requirementModifier = null;
	
	/**
	 * Expected child IDs, kept apart from the actual children vector and free of duplicates when
	 * filled through addChildName.
	 */
	protected Vector<String> refChildNames = new Vector<String>();
	protected boolean isRecursive = false;
	
	/**
	 * Actual child nodes in insertion order; every element is cast to TreeItem when read.
	 */
	protected Vector children = new Vector();
	
	private String readableId = "";
	
	public TreeItem(String id, int parentId, String comment)
	{
		this.id = id;
		this.comment = comment;
	}
	
	public void addAttribute( String keyname, String value )
	{
		attributes.put( keyname, value );
	}
	
	public String getId()
	{
		return this.id;
	}
	
	/**
	 * Returns a sanitized ID built from the description
	 */
	public String getValidId()
	{
		return getLegalString( getDescription() );
	}
	
	public void setId(String id)
	{
		this.id = id;
	}
	
	public void addChildName(String id)
	{
		// add any not found ID
		if ( !refChildNames.contains(id) )
			refChildNames.addElement(id);
	}
	
	public boolean shouldHaveThisChild( String childName )
	{
		return refChildNames.contains(childName);
	}
	
	public int numberOfRequiredChildren()
	{
		return refChildNames.size();
	}
	
	/**
	 * Returns the live list, so changes made by the caller alter this item's expected children.
	 */
	public Vector getReferencedChildren()
	{
		return refChildNames;
	}
	
	public void setChildNames( Vector<String> newChildren )
	{
		refChildNames = newChildren;
	}
	
	
	/**
	 * Compares position by position ignoring case, so order matters: ["A","b"] matches stored
	 * ["a","B"] but ["b","a"] does not, and a size difference fails at once.
	 */
	public boolean checkChildren( Vector otherChildren )
	{
		boolean gmatch = true;
		
		if ( otherChildren.size() == refChildNames.size() )
		{
			for ( int i=0; i<otherChildren.size(); i++ )
			{
				boolean match = ((String)otherChildren.elementAt(i)).equalsIgnoreCase( refChildNames.elementAt(i) );
				
				if ( match == false )
				{
					gmatch = false;
					break;
				}
			}
		}
		else
		{
			gmatch = false;
		}
		
		return gmatch;
	}
	
	public int getChildCount()
	{
		return children.size();
	}

	/**
	 * elementAt throws for an out-of-range index; the null check only covers a null element stored
	 * in the vector.
	 */
	public TreeItem getChildAt(int childIndex_)
	{
		Object childToReturn = children.elementAt(childIndex_);
		
		return ( childToReturn != null ) ? (TreeItem)childToReturn : null;
	}
	
	public void addChild( TreeItem child )
	{
		// contains uses equals, which TreeItem does not override, so the same instance is never
		// added twice but distinct nodes with equal IDs both are.
		if ( children.contains(child) == false )
		{
			children.addElement(child);
		}
	}

	/**
	 * Every node reports itself as a non-leaf, even with no children.
	 */
	public boolean isLeaf()
	{
		return false;
	}


	public String getDescription()
	{
		return productDescription;
	}
	
	public String getReadableId()
	{
		return readableId;
	}

	/**
	 * The stored description only has quotes replaced, while readableId also has separators and
	 * spaces turned into underscores.
	 */
	public void setDescription( String productDescription )
	{
		this.productDescription = getSQLLegalString(productDescription);
		
		readableId = getLegalString(productDescription);
	}
	
	public String toString()
	{
		String toReturn;
		
		// Example: ID "A1" with description "Desk" gives "A1  [hash] Desk", where the hash code
		// tells apart nodes with equal IDs.
		toReturn = id + "  [" + hashCode() + "] " + productDescription;
		
		return toReturn;
	}

	public TreeItem getParent()
	{
		return ( parents.size() > 0 ) ? parents.elementAt(0) : null;
	}

	
	/**
	 * Walks up through first parents, joining IDs with '/', so node B under A under ROOT yields
	 * "ROOT/A/B".
	 */
	public String getFullPath()
	{
		String fullPath = "";
		
		if ( getParent() != null )
			fullPath = getParent().getFullPath() + "/" + getId();
		else
			fullPath = getId();
		
		return fullPath;
	}

	/**
	 * Searches depth-first in pre-order, comparing IDs without regard to case. The first match
	 * stops the search, and null means no node in this subtree has the ID.
	 */
	public TreeItem findProductById(String path)
	{
		TreeItem toReturn = null;
		
		if (this.getId().equalsIgnoreCase(path) )
		{
			toReturn = this;
		}
		else
		{
			int i=0;
			
			while( i < children.size() && toReturn == null )
			{
				toReturn = ((TreeItem)(children.elementAt(i))).findProductById(path);
				i++;
			}
		}
		
		return toReturn;
	}
	
	public int getIndex( TreeNode arg0 )
	{
		return children.indexOf(arg0);
	}
	
	
	public boolean getAllowsChildren()
	{
		return true;
	}

	public Enumeration children()
	{
		
		return children.elements();
	}

	public String getOptionGroup()
	{
		return optionGroup;
	}

	public String getComment()
	{
		return comment;
	}

	
	public void setType( String newType )
	{
		type = newType;
	}
	
	public String getType()
	{
		return type;
	}
	
	
	public String getItemType()
	{
		return "GENERIC";
	}


	public void setItemType(String itemType)
	{
		this.itemType = itemType;
	}

	public boolean isRecursive()
	{
		return isRecursive;
	}

	public void setRecursive(boolean isRecursive)
	{
		this.isRecursive = isRecursive;
	}

	public String getRequirementModifier()
	{
		return requirementModifier;
	}

	public void setRequirementModifier(String requirementModifier)
	{
		this.requirementModifier = requirementModifier;
	}
	

	/**
	 * Four cases follow from the arguments: a null parent is the root pass, optn=false walks down
	 * looking for optional items, optn=true alone is a child of an optional item, and both true is
	 * a grandchild to be moved. Below the root, parent stays the top-level item the walk started
	 * from.
	 */
	public void eliminateOptionalItems( TreeItem parent, boolean optn, boolean createdNewItem, TreeItem oldParent)
	{
		if ( parent == null ) // this is the ROOT
		{
			for ( int i=0; i<this.getChildCount(); i++ )
			{
				TreeItem child = this.getChildAt(i);
				// Each top-level child passes itself as parent, so relocated nodes land under it,
				// with root as its old parent.
				child.eliminateOptionalItems(child, false, false, this );
				child.isTopLevelOption = true;
				// If the child removed itself from this list, the index steps back so the child
				// shifted into slot i is not skipped.
				if ( this.getIndex(child) < 0 )
					i--;
			}
			
			this.isRoot = true;
		}
		else if ( !optn && !createdNewItem  ) // if this is not an optn and has not created a new PT
		{
			// the modifier is optional (OPTN) OR this item has a '*' in the ID
			if ( requirementModifier.equalsIgnoreCase("OPTN") || this.getId().indexOf("*") > -1 )
			{
				// Before this optional item leaves its parent, its children are visited in the
				// optional state so that their children get re-attached. For example,
				// ROOT>T>X(OPTN)>C>G ends as ROOT>T>G with X detached.
				optn = true;
				
				// remove from old parent
				for ( int k=0; k<this.getChildCount(); k++ )
				{
					this.getChildAt(k).eliminateOptionalItems(parent, optn, false, this );
				}

				oldParent.removeChild(this);
			}
			else
			{
				//traverse down looking for * and OPTN
				for ( int k=0; k<this.getChildCount(); k++ )
				{
					TreeItem child = this.getChildAt(k);
					child.eliminateOptionalItems(parent, false, false, this );
					// When this is the top-level item, nodes appended to it by deeper calls are
					// also visited, since getChildCount is re-read on each pass; the step back
					// covers a child that removed itself.
					if ( this.getIndex(child) < 0 )
						k--;
				}
			}
		}
		else if ( optn && !createdNewItem ) // we are in an OPTN and have NOT created a new PT
		{
			for ( int k=0; k<this.getChildCount(); k++ )
			{
				this.getChildAt(k).eliminateOptionalItems(parent, true, true, this );
			}
		}
		else if ( optn && createdNewItem )
		{
			// A relocated node with exactly one child gets a generated sibling choice: a child
			// "C7" described "Lamp" adds "NO_C7" described "No_Lamp".
			if ( this.getChildCount() == 1 )
			{
				TreeItem child = this.getChildAt(0);
				TreeItem newNode = new TreeItem("NO_" + child.getId(), -1, "Automatically created 'NONE' option");
				newNode.addParent(this);
				newNode.setDescription("No_" + child.getDescription() );
				this.addChild(newNode);
			}

			parent.addChild(this);
			
			// Appended after any existing parents, so getParent keeps returning the earliest one.
			this.parents.addElement(parent);
		}
		
	}

	

	/**
	 * Checks each child's first parent against this by hash code and prints a message on a
	 * mismatch or a null parent. It then appends this to the child's parents and recurses, so
	 * running it twice appends this a second time.
	 */
	public void validateStructure()
	{
		for ( int i=0; i<getChildCount(); i++ )
		{
			TreeItem parent = this.getChildAt(i).getParent();
			
			if ( parent != null )
			{
				if ( parent.hashCode() != this.hashCode() )
					System.out.println("Child has invalid parent. Child: " + this.getChildAt(i).getId() + ", parent: " + getId() + ", previous parent: " + parent.getId() );
			}
			else
			{
				System.out.println("Child has NULL parent. Child: " + this.getChildAt(i).getId() + ", parent: " + getId() + ", previous parent: NULL" );
			}
			
			this.getChildAt(i).addParent(this);
			
			this.getChildAt(i).validateStructure();
		}
	}


	public void addParent(TreeItem parent)
	{
		parents.addElement(parent);
	}

	private void removeChild(TreeItem treeItem)
	{
		children.remove(treeItem);
	}

	/**
	 * Spaces become '_' before trimming, so outer spaces survive as underscores: " A/B, C "
	 * becomes "_A_B__C_".
	 */
	public String getLegalString(String name)
	{
		while ( name.indexOf("\\") > -1 )
		{
			name = name.replace("\\","_");
		}
		
		while ( name.indexOf("/") > -1 )
		{
			name = name.replace("/","_");
		}
		
		while ( name.indexOf(" ") > -1 )
		{
			name = name.replace(" ", "_");
		}
		
		while ( name.indexOf("&") > -1 )
		{
			name = name.replace("&", "_");
		}
		
		while ( name.indexOf(",") > -1 )
		{
			name = name.replace(",", "_");
		}
		
		while( name.indexOf("+") > -1 )
		{
			name = name.replace("+", "_");
		}
		
		return getSQLLegalString(name.trim());
	}
	
	/**
	 * Quotes become unit-like tokens: 5'6" turns into 5ft_6in_.
	 */
	public String getSQLLegalString(String name)
	{
		while ( name.indexOf("'") > -1 )
		{
			name = name.replace("'","ft_");
		}
		
		while ( name.indexOf("\"") > -1 )
		{
			name = name.replace("\"","in_");
		}
		
		return name.trim();
	}
	
	/**
	 * Returns the attributes as KEY=VALUE lines
	 */
	public String getAttributesAsString()
	{
		// HashMap iteration order is unspecified, so line order can differ between runs; each line
		// ends with a newline.
		Iterator iterator = attributes.keySet().iterator();
		StringBuffer csvList =  new StringBuffer();
		String key = null;
		while( iterator.hasNext() )
		{
			key = (String) iterator.next();
			csvList.append(key+"="+attributes.get(key));
			csvList.append("\n");
		}
		
		return csvList.toString();
	}
	
	public String getChildrenNamesAsString()
	{
		// Each name is followed by ", ", including the last: [A, B] gives "A, B, ".
		Iterator iterator = refChildNames.iterator();
		StringBuffer csvList =  new StringBuffer();
		String val = null;
		while( iterator.hasNext() )
		{
			val = (String) iterator.next();
			csvList.append(val);
			csvList.append(", ");
		}
		
		return csvList.toString();
	}

	public void setAttributes( HashMap<String, String> attribs)
	{
		this.attributes = attribs;
	}

	public void setOptionGroup(String optionGroup)
	{
		this.optionGroup = optionGroup;
	}


	public boolean isRoot()
	{
		return isRoot;
	}

	/**
	 * Recursively drills down the last children to the requested level
	 * 
	 * 0 = parent of the last child
	 */
	public TreeItem findLevelRoot(int levelsPath )
	{
		// findLevelRoot(3) follows the last child three times, and a negative level is handled
		// like 1. With no children getLastChild returns this, so level 0 gives this item's own
		// parent.
		TreeItem rootParent = this;
		
		if ( levelsPath > 1 )
		{
			rootParent = this.getLastChild().findLevelRoot( --levelsPath );
		}
		else if ( levelsPath == 0 )
		{
			rootParent = this.getLastChild().getParent();
		}
		else // levelsPath == 1
		{
			rootParent = this.getLastChild();
		}
		
		return rootParent;
	}

	/**
	 * Returns this item itself when it has no children, so the result is never null.
	 */
	public TreeItem getLastChild()
	{
		TreeItem lastChild = this;
		
		if ( children.size() > 0 )
		{
			lastChild = (TreeItem) children.elementAt( children.size() - 1);
		}
		
		return lastChild;
	}

	
	/**
	 * Flattens all descendants in pre-order, each child followed by its own subtree; this item is
	 * not included.
	 */
	public Vector<TreeItem> getAllChildren()
	{
		Vector<TreeItem> allChildren = new Vector<TreeItem>();
		
		for(int i=0; i<getChildCount(); i++)
		{
			allChildren.addElement( getChildAt(i) );
			allChildren.addAll( getChildAt(i).getAllChildren() );
		}
		
		return allChildren;
	}

	
	/**
	 * Unlike checkChildren, this ID lookup is case-sensitive.
	 */
	public boolean requiresChild(TreeItem treeItem)
	{
		boolean requires = false;
		
		if ( refChildNames.contains( treeItem.getId() ) )
		{
			requires = true;
		}
		
		return requires;
	}
}
