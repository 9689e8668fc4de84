/*
 * Models one attribute of one or more catalog entities as a node in the attribute explorer tree,
 * and merges nodes that describe the same attribute. createEntityNode walks a wrapper tree of
 * entities and builds one node per attribute. Chaining attributes nest under each other, and the
 * others sit under cloned sibling-level nodes. defaultMerge folds a matching node into this one,
 * storing its data under the next integer merge level in parallel maps and grouping every merged
 * entity by its current value in currentValuesMerge. solve rebuilds the detail containers from
 * that merged state, and draw turns the node, or its sibling details, into Swing panels laid out
 * on a grid. The popup debug actions print the merge maps to standard error.
 */
package net.lanmerex.icelib.ui.attribute.explorer.tree;

import com.dalmedex.icebox.icecore.aspects.IceAttributeExplorerAspect;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import net.lanmerex.icelib.main.AttributeUtilities;
import net.lanmerex.icelib.main.CatalogOptionObject;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.questions.Question;
import net.lanmerex.icelib.ui.attribute.explorer.misc.UIPrototype;
import net.lanmerex.icelib.ui.attribute.explorer.tree.entity.AttributeExplorerEntityObjectWrapper;
import net.lanmerex.icelib.ui.attribute.explorer.ui.AttributeExplorerMainFrame;
import net.lanmerex.icelib.ui.attribute.explorer.ui.category.details.CategoryDetailsPanel;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.AttributeDetailable;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.EntityDetailContainer;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.EntityDetailsPanel;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerUtilities;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogOption;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.LightWeightSubComponentHost;
import net.dalmedex.icecore.basemodule.util.TreeViewer;

/**
 * <P><CODE>AttributeExplorerEntityTreeNode</CODE> is used for the Entity representation in the tree.
 */

public class AttributeExplorerEntityTreeNode extends AttributeExplorerTreeNode
{
	/**
	 * The single-valued fields hold the data this node was constructed with, which is also stored
	 * as merge level 0; defaultMerge never changes them.
	 */
	private String question;
	private Attribute attribute;
	private Collection<PossibleValue> attributePossibleValues;
	private PossibleValue currentValue;
	private String category;
	/**
	 * Sibling level given at construction; the per-level values of merged nodes live in
	 * siblingLevelMerge.
	 */
	private byte siblingLevel;
	/**
	 * Returned by isCategoryOriginalySelected and handed on to every node built by clone and
	 * getEntityTreeNode.
	 */
	private boolean isCategoryOriginalySelected;

	/**
	 * Highest merge level in use: 0 for the node's own data, plus one for each successful
	 * defaultMerge, so the merge maps hold keys 0 through this value.
	 */
	private int numOfMergedEntities = 0;
	/**
	 * The Integer-keyed maps below are indexed by merge level, and each gets one entry per level,
	 * written by the constructor and by defaultMerge.
	 */
	private HashMap<Integer, String> questionsMerge = new HashMap<Integer, String>();
	/**
	 * Each entry holds the possible-value collection of one merge level; buildClone casts the
	 * entries above level 0 to Vector before cloning them.
	 */
	private HashMap<Integer, Collection<PossibleValue>> attrPossValuesMerge = new HashMap<Integer, Collection<PossibleValue>>();
	/**
	 * Keys are PossibleValue objects built from each entity's attribute value string, so grouping
	 * depends on PossibleValue equality and hashing. More than one key means the merged entities
	 * disagree.
	 */
	private HashMap<PossibleValue, Collection<EntityObject>> currentValuesMerge = new HashMap<PossibleValue, Collection<EntityObject>>(); // current value of each merged Entity mapped to the entities holding it
	private HashMap<Integer, String> categoryMerge = new HashMap<Integer, String>();
	/**
	 * Read by createSiblingLevelGrouping and isDetailsAvailable to tell which sibling level each
	 * merge level came from.
	 */
	private HashMap<Integer, Byte> siblingLevelMerge = new HashMap<Integer, Byte>();
	private HashMap<Integer, Collection<EntityObject>> entityMerge = new HashMap<Integer, Collection<EntityObject>>(); // all entities that make up this node, per merge level
	/**
	 * getAttributes collects the keys of these attributes, and getEntityTreeNode rebuilds a node
	 * from the one stored at a given level.
	 */
	private HashMap<Integer, Attribute> attributeMerge = new HashMap<Integer, Attribute>();

	/**
	 * Copied onto the nodes that getEntityTreeNode builds.
	 */
	public boolean isPartOfCascadingFinishes = false;

	/**
	 * When true, drawAll shows only the panels of the sibling details container in place of this
	 * node and its children; toggled through the checkbox built in draw.
	 */
	private boolean isShowSiblingDetails = false;
	/**
	 * Rebuilt from scratch on every call to draw.
	 */
	private JPanel mainPanel;

	/**
	 * Icon placed in the first grid column of draw for rows whose attribute key differs from the
	 * first row's key.
	 */
	private String offsetArrow = Path.ICE_2D_ICONS + "bent_arrow_small.png";

	/**
	 * Built by validateDetailsContainer during solve; it must exist when isShowSiblingDetails is
	 * true, because drawAll reads it then.
	 */
	private AttributeExplorerSiblingDetailsContainer siblingDetailsContainer = null;

	/**
	 * Debug viewers opened from the popup menu; they are kept in fields so destroy can hide and
	 * dispose them.
	 */
	private TreeViewer detailsContainerTreeViewer;
	private TreeViewer detailsContainerSlaveTreeViewer;

	/**
	 * Built by validateConflictingValuesDetailsContainer, which solve calls only when AE_PROTOTYPE
	 * is set.
	 */
	private AttributeExplorerConflictingValuesContainer conflictingValuesContainer = null;

	private TreeViewer conflictingValuesContainerContainerTreeViewer;
	private TreeViewer conflictingValuesContainerContainerSlaveTreeViewer;

	/**
	 * Static switch shared by all nodes; when true, solve also rebuilds the conflicting values
	 * container.
	 */
	public static boolean AE_PROTOTYPE = false;

	/**
	 * Debug action that dumps the node, its category node and every merge map to standard error.
	 */
	AbstractAction printAll = new AbstractAction("Print All")
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			System.err.println("EntityTreeNode: " + this);
			AttributeExplorerCategoryTreeNode categoryTree = getCategoryNode();
			if(categoryTree != null)
			{
				System.err.println("Category Node: " + categoryTree
								+ " isCategorySelected(): " + categoryTree.isCategorySelected());
			}
			printMergeMap(siblingLevelMerge, "Sibling");
			printMergeMap(categoryMerge, "Category");
			printMergeMap(attributeMerge, "Attribute");
			printMergeMap(questionsMerge, "Question");
			printMergeMap(entityMerge, "Entity");
			printMergeMap(attrPossValuesMerge, "Possible Values:");
			// Unlike the maps above, this prints the union of possible values across all merge
			// levels.
			printPossibleValuesMapping();
		}
	};


	/**
	 * The single-map print actions below each dump one merge map, ordered by merge level.
	 */
	AbstractAction printSiblings = new AbstractAction("Print Siblings")
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			printMergeMap(siblingLevelMerge, "Sibling");
		}
	};

	AbstractAction printPossibleValues = new AbstractAction("Print Possible Values")
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			printMergeMap(attrPossValuesMerge, "Possible Values:");
		}
	};
	AbstractAction printQuestions = new AbstractAction("Print Questions")
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			printMergeMap(questionsMerge, "Question");
		}
	};

	AbstractAction printAttributes = new AbstractAction("Print Attributes")
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			printMergeMap(attributeMerge, "Attribute");
		}
	};
	AbstractAction printEntities = new AbstractAction("Print Entities")
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Prints one line per entity, not one per merge level.
			printEntities("Entity");
		}
	};

	AbstractAction printCategories = new AbstractAction("Print Categories")
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			printMergeMap(categoryMerge, "Category");
		}
	};

	AbstractAction printPossibleValuesMapping = new AbstractAction("Print Possible Values Mapping")
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			printPossibleValuesMapping();
		}
	};

	/**
	 * Opens the prototype view for this node; the frame object is not kept.
	 */
	AbstractAction showUIPrototype = new AbstractAction("Show UI Prototype")
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			showUIPrototype();
		}
	};

	/**
	 * Shows the container this node built during solve; the master variant below builds and solves
	 * a fresh one on each click.
	 */
	AbstractAction showSlaveSiblingDetailsContainer = new AbstractAction("Show slave sibling details container")
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Both sibling actions need a stored container, so they do nothing but print a message
			// before solve has built one.
			if(siblingDetailsContainer != null)
			{
				detailsContainerTreeViewer = new TreeViewer();
				detailsContainerTreeViewer.setSize(400, 400);
				detailsContainerTreeViewer.setTitle("Details Slave Sibling Container Tree");
				detailsContainerTreeViewer.rebuildTree(siblingDetailsContainer);
			}
			else
			{
				System.err.println("No defaults for this node");
			}
		}
	};
	/**
	 * The fresh container is built from this node and solved independently of the stored one, so
	 * the two viewers can be compared side by side.
	 */
	AbstractAction showMasterSiblingDetailsContainer = new AbstractAction("Show master sibling details container")
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			if(siblingDetailsContainer != null)
			{
				detailsContainerSlaveTreeViewer = new TreeViewer();
				detailsContainerSlaveTreeViewer.setSize(400, 400);
				detailsContainerSlaveTreeViewer.setTitle("Details Master Sibling Container Tree");
				detailsContainerSlaveTreeViewer.rebuildTree(getMasterSiblingDetailsContainer());
			}
			else
			{
				System.err.println("No defaults for this node");
			}
		}
	};


	/**
	 * Same pairing as the sibling actions, but for the conflicting values container, which exists
	 * only after a solve with AE_PROTOTYPE set.
	 */
	AbstractAction showSlaveConflictingValuesDetailsContainer = new AbstractAction("Show slave conflicting values details container")
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			if(conflictingValuesContainer != null)
			{
				conflictingValuesContainerContainerTreeViewer = new TreeViewer();
				conflictingValuesContainerContainerTreeViewer.setSize(400, 400);
				conflictingValuesContainerContainerTreeViewer.setTitle("Details Slave conflicting values Container Tree");
				conflictingValuesContainerContainerTreeViewer.rebuildTree(conflictingValuesContainer);
			}
			else
			{
				System.err.println("No defaults for this node");
			}
		}
	};
	/**
	 * The master view again builds and solves a new container from this node on each click.
	 */
	AbstractAction showMasterConflictingValuesDetailsContainer = new AbstractAction("Show master conflicting values details container")
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			if(conflictingValuesContainer != null)
			{
				conflictingValuesContainerContainerSlaveTreeViewer = new TreeViewer();
				conflictingValuesContainerContainerSlaveTreeViewer.setSize(400, 400);
				conflictingValuesContainerContainerSlaveTreeViewer.setTitle("Details Master conflicting values Container Tree");
				conflictingValuesContainerContainerSlaveTreeViewer.rebuildTree(getMasterConflictingValuesDetailsContainer());
			}
			else
			{
				System.err.println("No defaults for this node");
			}
		}
	};

	/**
	 * Set by draw and passed down to child nodes by drawChildren; refresh and updatePanels
	 * dereference it, so they work only after draw.
	 */
	public CategoryDetailsPanel parentPanel;

	/**
	 * Records every argument as merge level 0 and builds currentValuesMerge from the given
	 * entities, so a single-entity node starts with exactly one current-value key when that entity
	 * holds the attribute.
	 */
	public AttributeExplorerEntityTreeNode(Attribute attribute,
								String question,
								Collection<PossibleValue>attributePossibleValues,
								String category,
								byte siblingLevel,
								Collection<EntityObject> entity,
								boolean isCategoryOriginalySelected)
	{
		super();

		//set into this node the elements provided

		this.question = question;
		this.attribute = attribute;
		this.attributePossibleValues = attributePossibleValues;

		//get the type for this entity
		TypeObject type = null;

		// Takes the current type of the first TypeableEntity that has one; entities whose type is
		// null are skipped, and the break fires only once a type has been found.
		for (Iterator<EntityObject> iter = entity.iterator(); iter.hasNext();)
		{
			EntityObject entityObject = iter.next();

			if (entityObject instanceof TypeableEntity)
			{
				type = ((TypeableEntity) entityObject).getCurrentType();
			}
			if (type != null)
			{
				break;

			}

		}
		// The editor form of the value feeds currentValue, while currentValuesMerge below is keyed
		// by getValueAsString.
		String possValue = attribute.getValueAsStringForEditor();

		// When no entity has a type, the raw value doubles as its own description; for example, a
		// value "12" becomes a PossibleValue with both value and description "12", resolved
		// against the given possible values.
		this.currentValue = AttributeExplorerUtilities.getPossibleValue(
				possValue,
				type == null ? possValue : EntityObject.getAttributePossibleDescription(attribute.getKey(), possValue, type) ,
				attributePossibleValues);

		this.category = category;

		this.siblingLevel = siblingLevel;

		this.isCategoryOriginalySelected = isCategoryOriginalySelected;

		//record this data
		questionsMerge.put(numOfMergedEntities, question);
		attrPossValuesMerge.put(numOfMergedEntities, attributePossibleValues);

		//merge	on iterator from this list of entities
		for (Iterator<EntityObject> iter = entity.iterator(); iter.hasNext();)
		{
			EntityObject entityObject = iter.next();

			// Sub-component hosts put their own entries into currentValuesMerge; every other
			// entity adds at most one entry.
			if(entityObject instanceof LightWeightSubComponentHost)
			{
				//have the sub-components contribute their values to the Properties Editor
				((LightWeightSubComponentHost) entityObject).contributeAttributesToCurrentValuesMergeForPropertyEditor(currentValuesMerge, this.attribute);

			}
			else
			{

				String key = this.attribute.getKey();

				// The lookup uses this node's attribute key, and the aspect is tried only when the
				// entity has no such attribute.
				Attribute attr = entityObject.getAttributeObject(key);

				if(attr == null)
				{
					attr = getAttributeFromAspect(entityObject, attr);
				}

				// Only typeable entities that hold the attribute are grouped; any other entity
				// stays in entityMerge but never appears under a current value.
				if(attr != null && entityObject instanceof TypeableEntity)
				{

					PossibleValue possVal = new PossibleValue(attr.getValueAsString());

					if (currentValuesMerge.get(possVal) == null)
					{
						//create a new LL for this possible value
						currentValuesMerge.put(possVal, new LinkedList<EntityObject>());
					}

					//add the current entity (the one for whom this attribute possible value is the
					//current one as well) to the list for this possible value
					currentValuesMerge.get(possVal).add(entityObject);
				}
			}

		}

		//record this data
		categoryMerge.put(numOfMergedEntities, category);
		siblingLevelMerge.put(numOfMergedEntities, siblingLevel);
		// The caller's collection object itself is stored, so later changes to it show up in
		// entityMerge.
		entityMerge.put(numOfMergedEntities, entity);

		attributeMerge.put(numOfMergedEntities, attribute);
	}

	/**
	 * Looks the attribute of this node up through the entity's attribute explorer aspect.
	 * @param entityObject
	 * @param attr value returned when the entity has no such aspect
	 * @return
	 */
	public Attribute getAttributeFromAspect(EntityObject entityObject, Attribute attr)
	{
		// The attribute is looked up under this node's attribute key, not under a key taken from
		// the entity.
		IceAttributeExplorerAspect aspect = entityObject.findAspect(IceAttributeExplorerAspect.class);

		if(aspect != null)
		{
			attr = aspect.getAttributeObject(attribute.getKey());
		}
		// Without the aspect, the passed-in attr comes back unchanged; both callers pass null
		// there, and the aspect itself may also return null.
		return attr;
	}

	/**
	 * Merges only when compareTo accepts the node: the node's data goes under the next merge
	 * level, its entities join this node's current-value groups, and matching children are merged
	 * pairwise. For example, merging a node B into a fresh node A stores B's question at A's level
	 * 1. The entities stored there are B.getEntities(), the union of all of B's levels, while B's
	 * other per-level questions are not carried over.
	 */
	public boolean defaultMerge(AttributeExplorerEntityTreeNode node)
	{
		if(compareTo(node))
		{
			//increase the number of merged entities
			numOfMergedEntities++;

			//record this data
			questionsMerge.put(numOfMergedEntities, node.getQuestion());
			// The node's getAttributePossibleValues already returns the union over all of its own
			// merge levels.
			attrPossValuesMerge.put(numOfMergedEntities, node.getAttributePossibleValues());

			//merge	on iterator from this list of entities
			for (Iterator<EntityObject> iter = node.getEntities().iterator(); iter.hasNext();)
			{
				EntityObject entityObject = iter.next();

				// The same grouping as in the constructor, but always keyed by this node's
				// attribute, not the argument's.
				if(entityObject instanceof LightWeightSubComponentHost)
				{
					//have the sub-components contribute their values to the Properties Editor
					((LightWeightSubComponentHost) entityObject).contributeAttributesToCurrentValuesMergeForPropertyEditor(currentValuesMerge, attribute);

				}
				else
				{

					String key = attribute.getKey();

					Attribute attr = entityObject.getAttributeObject(key);

					if(attr == null)
					{
						attr = getAttributeFromAspect(entityObject, attr);
					}

					if(attr != null && entityObject instanceof TypeableEntity)
					{

						PossibleValue possVal = new PossibleValue(attr.getValueAsString());

						if (currentValuesMerge.get(possVal) == null)
						{
							//create a new LL for this possible value
							currentValuesMerge.put(possVal, new LinkedList<EntityObject>());
						}

						//add the current entity (the one for whom this attribute possible value is the
						//current one as well) to the list for this possible value
						currentValuesMerge.get(possVal).add(entityObject);
					}
				}
			}

			//record this data
			categoryMerge.put(numOfMergedEntities, node.getCategory());
			siblingLevelMerge.put(numOfMergedEntities, node.getSiblingLevel());
			// getEntities builds a new HashSet on each call, so this level holds its own set and
			// not the node's collections.
			entityMerge.put(numOfMergedEntities, node.getEntities());
			attributeMerge.put(numOfMergedEntities, node.getAttribute());

			// Children merge after the parent's data is recorded, so each child pair goes through
			// its own compareTo and defaultMerge.
			defaultMergeChildren(node);

			//true if merge was performed
			return true;
		}

		//no merge was performed
		return false;
	}

	/**
	 * Pairs each child of this node with the first child of the argument that compareTo accepts
	 * and merges the two. Children of the argument that find no partner are not added to this
	 * node.
	 */
	private void defaultMergeChildren(AttributeExplorerEntityTreeNode node)
	{
		if(node != null)
		{
			Vector<AttributeExplorerTreeNode> childrenVector = this.getChildrenVector();

			Vector<AttributeExplorerTreeNode> nodeChildrenVector = node.getChildrenVector();

			// The copy is made per child of this node, so children already removed by earlier
			// matches are no longer offered.
			if(childrenVector != null && nodeChildrenVector != null)
			{
				//iterate on the children vector set
				for (Iterator<AttributeExplorerTreeNode> iter = childrenVector.iterator(); iter.hasNext();)
				{
					AttributeExplorerTreeNode childrenVectorNode = iter.next();

					//attempt to merge each with a node in the children node set of the node provided
					for (Iterator<AttributeExplorerTreeNode> iterator = ((Vector<AttributeExplorerTreeNode> ) nodeChildrenVector.clone()).iterator(); iterator.hasNext();)
					{
						AttributeExplorerTreeNode nodeChildrenVectorNode = iterator.next();
						// Both children are cast to entity tree nodes, so a match is expected only
						// between entity nodes; the matched child is then removed from the vector
						// returned by node.getChildrenVector().
						if (childrenVectorNode.compareTo(nodeChildrenVectorNode))
						{
							//found a match
							//defaultMerge the children nodes
							((AttributeExplorerEntityTreeNode) childrenVectorNode).defaultMerge((AttributeExplorerEntityTreeNode) nodeChildrenVectorNode);

							//take out the node with which we just merged	from the nodeChildrenVector
							nodeChildrenVector.remove(nodeChildrenVectorNode);

							//break out of the inner loop
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * toString()
	 * @return the string representation
	 */

	@Override
	public String toString()
	{
		//print node according to the attribute
		if (attribute != null)
		{
			// For example, "Attr ID: W=30 Question: Size Merged: #: 1 Category: Base" for a node
			// holding one merge.
			return "Attr ID: " + attribute.getKey()
							+ "=" + attribute.getValueAsString() + " Question: " + question + " Merged: #: " + numOfMergedEntities + " Category: " + category;
		}

		return "Attr ID: null Question: " + question + " Merged #: " + numOfMergedEntities;
	}

	/**
	 * Static function to create all the entites under the root node according to the questions hierarchy
	 *  @param parentNode
	 * @param wrapper
	 * @param mode
	 */
	public static void createEntityNode(AttributeExplorerTreeNode parentNode, AttributeExplorerEntityObjectWrapper wrapper, AttributeExplorerMode.AE_MODES mode)
	{
		// Recurses over the wrapper tree. Each attribute whose proxy chains in this mode is nested
		// under the previous one, and the rest each go into their own copy of the sibling-level
		// node under the category. For example, attributes [A chaining, B not, C chaining] give A
		// under the parent, B in a cloned sibling node and C under A. The wrapper's children are
		// then built under C, because parentNode was reassigned.
		if (wrapper != null && parentNode != null)
		{
			//create one entity node per Attribute of the EntityObject

			EntityObject entityObject = wrapper.getEntity();

			if (entityObject != null)
			{
				CatalogOptionObject.Type catType		= entityObject.getCatalogType();
				// The root is assumed to be an AttributeExplorerRootTreeNode, since it is cast
				// without a check.
				AttributeExplorerMode.AE_MODES					editorMode	= ((AttributeExplorerRootTreeNode)parentNode.getRoot()).getEditorMode();

				// Even when skip is true, the loop over the wrapper's children below still runs,
				// so the children of a skipped entity still get nodes.
				boolean                 skip = editorMode != AttributeExplorerMode.AE_MODES.FINISH_EDITOR && (catType == CatalogOptionObject.Type.finish
								|| catType == CatalogOptionObject.Type.grade
								|| entityObject.getCatalogType() == CatalogOptionObject.Type.com);

				if (! skip)		// outside the finish editor, finish/grade/com entities get no attribute nodes
				{
					//build attributes map based on editor mode
					Collection<Attribute> entities = new Vector<Attribute>();

					// Without a root node the attribute list stays empty, and only the wrapper's
					// children are walked.
					if(parentNode.getRootNode() != null)
					{
						entities.addAll(entityObject.getAttributesForAttributeExplorer(parentNode.getRootNode().getEditorMode()));
					}
					else
					{
						System.err.println("AEEntityTreeNode.createEntityNode():root node is null");
					}

					String		question = wrapper.getQuestion();

					for (Iterator<Attribute> iter = entities.iterator(); iter.hasNext();)
					{
						Attribute                attribute = iter.next();
						// Null attributes are reported and skipped, so they produce no node.
						if (attribute == null)
						{
							System.err.println("AEEntityTreeNode.createEntityNode():Attribute is null on entity: " + entityObject);
							continue;
						}
						Collection<PossibleValue> attributePossibleValues	= entityObject.getAttributePossibleValues(attribute.getKey(), true, null);
						// The category and sibling nodes are read from the current parent on each
						// pass, because parentNode changes when an attribute chains.
						AttributeExplorerCategoryTreeNode categoryNode = parentNode.getCategoryNode();
						AttributeExplorerSiblingLevelTreeNode siblingLevelNode = parentNode.getSiblingNode();

						// Each new node starts with a one-element entity list; merging adds more
						// later.
						Collection<EntityObject> entityList = new Vector<EntityObject>();
						entityList.add(wrapper.getEntity());

						AttributeExplorerTreeNode node = new AttributeExplorerEntityTreeNode(attribute,
																question,
																attributePossibleValues,
																categoryNode .getCategoryName(),
																siblingLevelNode.getSiblingLevel(),
																entityList,
																wrapper.isCategorySelected());

						if(attribute.getAttributeProxy() != null && attribute.getAttributeProxy().shouldChain(mode))
						{
							//add the newly created node to the parent node we received as argument
							parentNode.addToTree(node);

							//switch parents for the next node
							parentNode = node;
						}
						else
						{
							//add the node to its category parent through a copy of the sibling level
							AttributeExplorerSiblingLevelTreeNode tempSibling = (AttributeExplorerSiblingLevelTreeNode) siblingLevelNode.clone();
							tempSibling.addToTree(node);
							categoryNode.addToTree(tempSibling);
						}
					}
				}

				//now walk the tree of nodes
				for (Iterator<AttributeExplorerEntityObjectWrapper> iter = wrapper.getChildren();
								iter.hasNext();)
				{
					//create the child node and its children
					createEntityNode(parentNode, iter.next(), mode);
				}
			}
		}
	}

	/**
	 * Matching needs an entity node on both sides, non-null attributes with equal alternate names,
	 * a compareGO pass, the same vertical hierarchy index and matching children. defaultMerge and
	 * compareChildren both depend on this test.
	 */
	@Override
	public boolean compareTo(AttributeExplorerTreeNode node)
	{
		boolean ret = false;

		if(node instanceof AttributeExplorerEntityTreeNode)
		{
			AttributeExplorerEntityTreeNode entityTreeNode = (AttributeExplorerEntityTreeNode) node;

			Attribute attribute1 = getAttribute();
			Attribute attribute2 = entityTreeNode.getAttribute();

			// The two stacked ifs act as one condition: if either attribute is null, ret stays
			// false.
			if (attribute1 != null)		if (attribute2 != null)
			{
				if (attribute1.getAlternateName().equals(attribute2.getAlternateName()))
					if (compareGO(node))
						if (getVerticalHierarchyIndex() == entityTreeNode.getVerticalHierarchyIndex())
							ret = compareChildren(entityTreeNode.getChildrenVector());
			}
		}

		return ret;
	}


	/**
	 * builds an identifier from the alternate name, the sibling level (for AE_Expand_GO attributes),
	 * the vertical hierarchy index and the identifiers of the entity children
	 */

	public String calculateUniqueID()
	{
		// Concatenates the parts with no separator; for example, alternate name "Width" with
		// AE_Expand_GO set, sibling level 2, vertical index 0 and no entity children gives
		// "Width20". The attribute and its proxy must be non-null, and the sibling node must exist
		// when the flag is set.
		StringBuffer buff = new StringBuffer();

		buff.append(getAttribute().getAlternateName());

		AttributeExplorerSiblingLevelTreeNode siblingNode = getSiblingNode();

		if (attribute.getAttributeProxy().isFlagSet("AE_Expand_GO"))
		{
			buff.append(siblingNode.getSiblingLevel());
		}

		buff.append(getVerticalHierarchyIndex());

		// The children's identifiers are appended depth first, in the order of the children
		// vector.
		calculateChildrenUniqueID(buff);

		return buff.toString();
	}


	public void calculateChildrenUniqueID(StringBuffer buff)
	{
		for (Iterator<AttributeExplorerTreeNode> iterator = getChildrenVector().iterator(); iterator.hasNext();)
		{
			AttributeExplorerTreeNode child = iterator.next();

			// Non-entity children add nothing to the identifier.
			if (child instanceof AttributeExplorerEntityTreeNode)
			{
				buff.append(((AttributeExplorerEntityTreeNode) child).calculateUniqueID());
			}
		}

	}

	/**
	 * Defaults to a match. It gives false only when both nodes have sibling nodes, this node's
	 * attribute has the AE_Expand_GO flag and the two sibling levels differ; the other node's flag
	 * is not consulted.
	 */
	private boolean compareGO(AttributeExplorerTreeNode node)
	{
		boolean ret = true;

		AttributeExplorerSiblingLevelTreeNode siblingNode1 = getSiblingNode();
		AttributeExplorerSiblingLevelTreeNode siblingNode2 = node.getSiblingNode();

		if (siblingNode1 != null)		if (siblingNode2 != null)
		{
			//attributes flagged AE_Expand_GO only match on the same sibling level
			if (attribute.getAttributeProxy().isFlagSet("AE_Expand_GO"))
			{
				if (siblingNode1.getSiblingLevel() != siblingNode2.getSiblingLevel()) ret = false;
			}
		}

		return ret;
	}

	/**
	 * Each of this node's children only needs some match in the argument vector, so one argument
	 * child can satisfy several of ours; the size check is the only count rule. This recursion
	 * together with compareTo makes whole subtrees part of the match.
	 */
	protected boolean compareChildren(Vector<AttributeExplorerTreeNode> childrenVector)
	{
		//IF both children vectors are null return TRUE
		//IF only one of them is null return FALSE
		//IF both not null but DIFFERENT sizes return FALSE

		//iterate on this node children and see if any of the nodes on them
		//match on the argument node children

		boolean ret = true;

		Vector<AttributeExplorerTreeNode> thisChildrenVector = this.getChildrenVector();

		if(thisChildrenVector == null && childrenVector == null)
			return true;
		// The vectors differ whenever exactly one of them is null or their sizes differ; for
		// example, 2 children against 3 fails before any child is compared.
		if(thisChildrenVector == null || childrenVector == null || thisChildrenVector.size() != childrenVector.size())
			return false;

		//iterate on the children vector set
		for (Iterator<AttributeExplorerTreeNode> iter = thisChildrenVector.iterator(); iter.hasNext();)
		{
			AttributeExplorerTreeNode childrenVectorNode = iter.next();
			boolean foundTheSame = false;

			//attempt to find the same node on the children vector
			for (Iterator<AttributeExplorerTreeNode> iterator = childrenVector.iterator(); iterator.hasNext();)
			{
				AttributeExplorerTreeNode nodeChildrenVectorNode = iterator.next();
				// The search stops at the first match, and a single unmatched child ends the whole
				// comparison with false.
				if (childrenVectorNode.compareTo(nodeChildrenVectorNode))
				{
					//found a match
					foundTheSame = true;

					//break out of the inner loop
					break;
				}
			}

			//not found the same node on the children vector
			if(!foundTheSame)
			{
				ret = false;
				break;
			}
		}
		return ret;
	}

	/**
	 * Counts ancestors up to the nearest sibling-level node. A node directly under a sibling node
	 * gives 0, a node under one entity node under a sibling node gives 1, and a node with no
	 * sibling-level ancestor gives -1.
	 */
	public int getVerticalHierarchyIndex()
	{
		//walk back to root
		int ret = 0;
		AttributeExplorerTreeNode parentNode = getParentEntity();

		while (parentNode != null)
		{
			if (parentNode instanceof AttributeExplorerSiblingLevelTreeNode)
			{
				return ret;
			}

			ret++;

			parentNode = parentNode.getParentEntity();
		}

		return	-1;
	}

	/**
	 * Collects the entity node ancestors from the nearest upward, stopping before the first
	 * sibling-level node; ancestors of other types are passed over.
	 */
	public Vector<AttributeExplorerEntityTreeNode> getParentEntityTreeNodes()
	{
		Vector<AttributeExplorerEntityTreeNode>	ret					= new Vector<AttributeExplorerEntityTreeNode>();
		AttributeExplorerTreeNode 				parentNode	= getParentEntity();

		while (parentNode != null)
		{
			if (parentNode instanceof AttributeExplorerSiblingLevelTreeNode)
			{
				return ret;
			}

			if (parentNode instanceof AttributeExplorerEntityTreeNode)	ret.add((AttributeExplorerEntityTreeNode) parentNode);
			parentNode = parentNode.getParentEntity();
		}

		return	ret;
	}


	/**
	 * Right-clicks add the debug actions to the menu the superclass has already handled; the
	 * detail and conflict entries appear only when this node has data for them.
	 */
	@Override
	public void mouseClicked(MouseEvent e, JPopupMenu menu)
	{
		super.mouseClicked(e, menu);

		if(e.getButton() == MouseEvent.BUTTON3)
		{
			menu.add(printSiblings);
			menu.add(printCategories);
			menu.add(printAttributes);
			menu.add(printQuestions);
			menu.add(printEntities);
			menu.add(printPossibleValues);
			menu.add(printPossibleValuesMapping);

			menu.addSeparator();

			menu.add(printAll);
			if(isDetailsAvailable())
			{
				menu.addSeparator();
				menu.add(showMasterSiblingDetailsContainer);
				menu.add(showSlaveSiblingDetailsContainer);
			}

			if(isConflictingCurrentValues())
			{
				menu.addSeparator();
				menu.add(showSlaveConflictingValuesDetailsContainer);
				menu.add(showMasterConflictingValuesDetailsContainer);
			}

			menu.addSeparator();
			menu.add(showUIPrototype);
		}
	}

	private void showUIPrototype()
	{
		new UIPrototype(this);
	}

	/**
	 * Each call builds and solves a new container, separate from the one kept in
	 * siblingDetailsContainer.
	 */
	private AttributeExplorerSiblingDetailsContainer getMasterSiblingDetailsContainer()
	{
		AttributeExplorerSiblingDetailsContainer ret = new AttributeExplorerSiblingDetailsContainer(this);
		ret.solve();
		return ret;
	}

	/**
	 * Same as above for the conflicting values container.
	 */
	private AttributeExplorerConflictingValuesContainer getMasterConflictingValuesDetailsContainer()
	{
		AttributeExplorerConflictingValuesContainer ret = new AttributeExplorerConflictingValuesContainer(this);
		ret.solve();
		return ret;
	}


	/**
	 * The raw map's keys are sorted and read as Integer, so only the Integer-keyed merge maps may
	 * be passed here.
	 */
	private void printMergeMap(HashMap map, String toStr)
	{
		System.err.println(toStr + "(s):");

		for (Iterator<Integer> iterator = AttributeExplorerUtilities.sort(map.keySet()).iterator(); iterator.hasNext();)
		{
			Integer mergeLevel = iterator.next();

			Object line = map.get(mergeLevel);

			System.err.println("Merge Level: " + mergeLevel + "   " + toStr + ": " + line);
		}
		System.err.println();
	}

	private void printEntities(String toStr)
	{
		System.err.println(toStr + "(s):");

		Collection<Integer> sort = AttributeExplorerUtilities.sort(this.entityMerge.keySet());
		for (Iterator<Integer> iterator = sort.iterator(); iterator.hasNext();)
		{
			Integer mergeLevel = iterator.next();

			Collection<EntityObject> line = this.entityMerge.get(mergeLevel);

			for (Iterator<EntityObject> innerIterator = line.iterator(); innerIterator.hasNext();)
			{
				EntityObject enttityObject = innerIterator.next();

				// Each line is labelled with the entity and followed by the whole collection of
				// its merge level.
				System.err.println("Merge Level: " + enttityObject + "   " + toStr + ": " +  line);
			}

		}
		System.err.println();
	}

	/**
	 * Works on the union of possible values over all merge levels; null entries are skipped.
	 */
	private void printPossibleValuesMapping()
	{
		System.err.println("Possible Value Mappings: ");

		for (Iterator<PossibleValue> iterator = getAttributePossibleValues().iterator(); iterator.hasNext();)
		{
			PossibleValue value = iterator.next();

			if(value != null)
			{
				System.err.println("Value: " + value.getValue() + "\tUser Friendly Value: " + value.getDescription());
			}
		}
		System.err.println();
	}

	/**
	 * Distinct attribute keys over all merge levels, sorted by the TreeSet.
	 */
	public Collection<String> getAttributes()
	{
		Collection<String> ret = new TreeSet<String>();

		for (Iterator<Attribute> iter = attributeMerge.values().iterator(); iter.hasNext();)
		{
			Attribute attribute = iter.next();

			ret.add(attribute.getKey());
		}

		return ret;
	}

	/**
	 * Returns null for a merge level that has no entry.
	 */
	public Attribute getAttribute(int key)
	{
		return attributeMerge.get(key);
	}

	public Attribute getAttribute()
	{
		return attribute;
	}

	/**
	 * Only the field changes; attributeMerge keeps the attribute stored at level 0.
	 */
	public void setAttribute(Attribute attribute)
	{
		this.attribute = attribute;
	}

	/**
	 * Union of the possible values of every merge level, without duplicates; for example, levels
	 * holding {a, b} and {b, c} give a, b and c, each once. The order follows the map's iteration
	 * over levels and then each collection's own order.
	 */
	public Vector<PossibleValue> getAttributePossibleValues()
	{
		Vector<PossibleValue> ret = new Vector<PossibleValue>();

		Collection<Collection<PossibleValue>> possibleValues = this.attrPossValuesMerge.values();

		//HashSet used to speed up uniqueness pre-condition
		HashSet<PossibleValue> hashSet = new HashSet<PossibleValue>();

		for (Iterator<Collection<PossibleValue>> iterator = possibleValues.iterator(); iterator.hasNext();)
		{
			Collection<PossibleValue> possibleValuesCol = iterator.next();

			for (Iterator<PossibleValue> iter = possibleValuesCol.iterator(); iter.hasNext();)
			{
				PossibleValue possibleValue = iter.next();

				// Equality and hashing of PossibleValue decide what counts as a duplicate.
				if(!hashSet.contains(possibleValue))
				{
					hashSet.add(possibleValue);
					ret.add(possibleValue);
				}
			}
		}

		hashSet.clear();
		hashSet = null;

		return ret;
	}

	/**
	 * Equals the number of successful defaultMerge calls, and 0 when none has happened.
	 */
	public int getNumOfMergedEntities()
	{
		return numOfMergedEntities;
	}

	public String getCategory()
	{
		return category;
	}

	public void setCategory(String category)
	{
		this.category = category;
	}

	public PossibleValue getCurrentValue()
	{
		return currentValue;
	}

	public void setCurrentValue(PossibleValue currentValue)
	{
		this.currentValue = currentValue;
	}

	public String getQuestion()
	{
		return question;
	}

	/**
	 * Returns null for a merge level that has no entry.
	 */
	public String getQuestion(int key)
	{
		return getQuestionsMerge().get(key);
	}

	public void setQuestion(String question)
	{
		this.question = question;
	}

	/**
	 * Identity comparison, so an equal but distinct category node does not match; a null argument
	 * gives false.
	 */
	public boolean isChildOfCategory(AttributeExplorerCategoryTreeNode categoryNode)
	{
		//find out if the argument node is the category node
		//to which this entity node belongs

		if(categoryNode != null && categoryNode == getCategoryNode())
			return true;

		return false;
	}

	/**
	 * Joins the sorted distinct categories with "/", so categories "Doors" and "Base" give
	 * "Base/Doors"; a single category is returned alone.
	 */
	public String getCategoryPrompt()
	{
		//the category prompt is a concatenation of all the categories this entity maps to

		String ret = "";

		Collection<String> categories = getCategories();

		// The flag keeps "/" off the front, so the separator goes only between entries.
		boolean primus = true;

		for (Iterator<String> iter = categories.iterator(); iter.hasNext();)
		{
			String cat = iter.next();

			if(primus)
			{
				ret = cat;
				primus = false;
			}
			else
			{
				ret += "/"+cat;
			}
		}
		return ret;
	}

	/**
	 * The TreeSet removes repeats and sorts by natural string order.
	 */
	public Collection<String> getCategories()
	{
		Collection<String> ret = new TreeSet<String>();

		for (Iterator<String> iter = categoryMerge.values().iterator(); iter.hasNext();)
		{
			String category = iter.next();
			ret.add(category);
		}

		return ret;
	}

	/**
	 * Returns null for a merge level that has no entry.
	 */
	public String getCategories(int key)
	{
		return categoryMerge.get(key);
	}

	/**
	 * Returns the map's live key set, so later merges show up in it and removing through it
	 * changes the map.
	 */
	public Collection<PossibleValue> getCurrentValues()
	{
		return currentValuesMerge.keySet();
	}


	/**
	 * The level must exist, since current is used without a null check. The values are copied into
	 * a TreeSet, so they come back in PossibleValue's natural order.
	 */
	public Collection<PossibleValue> getAttributePossibleValues(int key)
	{
		Collection<PossibleValue> ret = new TreeSet<PossibleValue>();
		Collection<PossibleValue> current = attrPossValuesMerge.get(key);

		for (Iterator<PossibleValue> iter = current.iterator(); iter.hasNext();)
		{
			PossibleValue possibleValue = iter.next();

			ret.add(possibleValue);
		}

		return ret;
	}

	/**
	 * Distinct sibling levels over all merge levels, in ascending order.
	 */
	public Collection<Byte> getSiblingLevels()
	{
		Collection<Byte> ret = new TreeSet<Byte>();

		for (Iterator<Byte> iter = siblingLevelMerge.values().iterator(); iter.hasNext();)
		{
			Byte byteValue = iter.next();

			ret.add(byteValue);
		}

		return ret;
	}

	/**
	 * Returns null for a merge level that has no entry.
	 */
	public Byte getSiblingLevels(int key)
	{
		return siblingLevelMerge.get(key);
	}

	public byte getSiblingLevel()
	{
		return siblingLevel;
	}

	public void setSiblingLevel(byte siblingLevel)
	{
		this.siblingLevel = siblingLevel;
	}

	/**
	 * Returns null when the node is not attached under a root tree node.
	 */
	public Solution getSolution()
	{
		AttributeExplorerRootTreeNode rootEntityTree = getRootNode();

		if(rootEntityTree != null)
		{
			return rootEntityTree.getSolution();
		}

		return null;
	}

	/**
	 * Returns the first entity of merge level 0 in that collection's iteration order, or null when
	 * level 0 is missing or empty; the loop returns on its first pass.
	 */
	public EntityObject getAEntity()
	{
		// returns the entity object from the first merge;

		Collection<EntityObject> coll_eo = entityMerge.get(0);
		if (coll_eo != null) for (Iterator<EntityObject> iter = coll_eo.iterator(); iter.hasNext();)
		{
			EntityObject entityObject = iter.next();

			return entityObject;
		}
		return	null;
	}

	/**
	 * Builds a new HashSet on each call, so an entity present at several levels appears once and
	 * the original order is not kept.
	 */
	public Collection<EntityObject> getEntities()
	{

		Collection<EntityObject> ret = new HashSet<EntityObject>();

		for (Iterator<Collection<EntityObject>> iter = entityMerge.values().iterator(); iter.hasNext();)
		{
			Collection<EntityObject> collection = iter.next();

			ret.addAll(collection);
		}

		return ret;
	}

	/**
	 * Copies merge levels above 0 into a node built by clone, whose constructor has already filled
	 * level 0. Strings and boxed numbers are copied, possible-value Vectors are shallow-cloned,
	 * and entity collections and attributes are shared. The current-value lists are also shared,
	 * so changes to them show up in both nodes.
	 */
	protected AttributeExplorerEntityTreeNode buildClone(AttributeExplorerEntityTreeNode newNode)
	{
		//clone elements
		super.buildClone(newNode);

		//copy the merge data beyond the first merge level
		if (questionsMerge != null) for (Iterator<Integer> iterator = questionsMerge.keySet().iterator(); iterator.hasNext();)
		{
			Integer key = iterator.next();

			// Level 0 is skipped because the constructor call in clone has already written it.
			if(key.intValue() != 0)
				newNode.questionsMerge.put(new Integer(key.intValue()), new String(questionsMerge.get(key)));
		}

		if (attrPossValuesMerge != null) for (Iterator<Integer> iterator = attrPossValuesMerge.keySet().iterator(); iterator.hasNext();)
		{
			Integer key = iterator.next();

			// The cast requires the collections stored at these levels to be Vectors.
			if(key.intValue() != 0)
				newNode.attrPossValuesMerge.put(new Integer(key.intValue()), (Collection<PossibleValue>)((Vector<PossibleValue>)attrPossValuesMerge.get(key)).clone());
		}


		if (currentValuesMerge != null) for (Iterator<PossibleValue> iterator = currentValuesMerge.keySet().iterator(); iterator.hasNext();)
		{
			PossibleValue key = iterator.next();

				// All keys are copied, and each replaces any list the clone's constructor built
				// for the same value with the original's list object.
				newNode.currentValuesMerge.put(key, currentValuesMerge.get(key));
		}

		if (categoryMerge != null) for (Iterator<Integer> iterator = categoryMerge.keySet().iterator(); iterator.hasNext();)
		{
			Integer key = iterator.next();

			if(key.intValue() != 0)
				newNode.categoryMerge.put(new Integer(key.intValue()), new String(categoryMerge.get(key)));
		}

		if (siblingLevelMerge != null) for (Iterator<Integer> iterator = siblingLevelMerge.keySet().iterator(); iterator.hasNext();)
		{
			Integer key = iterator.next();

			if(key.intValue() != 0)
				newNode.siblingLevelMerge.put(new Integer(key.intValue()), new Byte(siblingLevelMerge.get(key).byteValue()));
		}

		if (entityMerge != null) for (Iterator<Integer> iterator = entityMerge.keySet().iterator(); iterator.hasNext();)
		{
			Integer key = iterator.next();

			if(key.intValue() != 0)
				newNode.entityMerge.put(new Integer(key.intValue()),	entityMerge.get(key));
		}

		if (attributeMerge != null) for (Iterator<Integer> iterator = attributeMerge.keySet().iterator(); iterator.hasNext();)
		{
			Integer key = iterator.next();

			if(key.intValue() != 0)
				newNode.attributeMerge.put(new Integer(key.intValue()), attributeMerge.get(key));
		}

		// Restores the merge count, so later defaultMerge calls on the clone continue at the right
		// level.
		newNode.numOfMergedEntities = numOfMergedEntities;

		newNode.setCloned(true);

		return newNode;
	}

	/**
	 * The clone's level 0 gets the union of possible values and the union of entities from all
	 * levels, so its constructor groups every merged entity by current value. buildClone then
	 * restores the per-level data above level 0.
	 */
	@Override
	public Object clone()
	{
		// Create the instance of the TreeNode
		AttributeExplorerEntityTreeNode newNode = new AttributeExplorerEntityTreeNode(	getAttribute(),
						getQuestion(),
						getAttributePossibleValues(),
						getCategory(),
						getSiblingLevel(),
						getEntities(),
						isCategoryOriginalySelected());

		return buildClone(newNode);
	}

	/**
	 * For example, two merged entities whose values are "Oak" and "Maple" give two keys and a
	 * conflict, while two entities both at "Oak" give one key and none.
	 */
	public boolean isConflictingCurrentValues()
	{
		//more than one current value means the merged entities conflict
		Collection<PossibleValue> values = currentValuesMerge.keySet();


		if(DEBUG_MODE)
			if(values.size() == 0)
			{
				System.err.println("No possible values found for attribute: " + attribute);
			}

		return values.size() > 1;
	}

	/**
	 * A node counts as a root entity node when its parent is a sibling-level node, whatever lies
	 * above that.
	 */
	public boolean isRootEntityTreeNode()
	{
		//true if the parent entity is of type SiblingLevel
		if(getParentEntity() instanceof AttributeExplorerSiblingLevelTreeNode)
			return true;

		return false;
	}

	@Override
	public AttributeExplorerEntityTreeNode getRootEntityTreeNode()
	{
		//return the entity tree node closest to root
		if(isRootEntityTreeNode())
		{
			return this;
		}

		return super.getRootEntityTreeNode();
	}


	/**
	 * Root entity nodes always allow input. Other nodes walk up through consecutive entity-node
	 * ancestors, and any conflicting one disables input; for example, a node under a conflicting
	 * entity parent returns false. The walk stops at the first ancestor that is not an entity
	 * node.
	 */
	public boolean isUserInputEnabled()
	{
		//true if no entity ancestor directly above this node is conflicting
		if(isRootEntityTreeNode())
		{
			return true;
		}

		AttributeExplorerTreeNode parent = getParentEntity();

		while(parent != null && parent instanceof AttributeExplorerEntityTreeNode)
		{
			if(((AttributeExplorerEntityTreeNode)parent).isConflictingCurrentValues())
				return false;
			parent = parent.getParentEntity();
		}

		return true;
	}

	/**
	 * Delegates entirely to the attribute's own editable flag.
	 */
	public boolean isUserEditable()
	{
		//true if the attribute is user editable
		if(getAttribute().isEditable())
			return true;

		return false;
	}


	/*
	 * true when the merged entities span several sibling levels and one of them
	 * has a type that differs from the type of the first merged entity
	 */
	public boolean isDetailsAvailable() 
	{
		// The check uses the number of merge levels, not of distinct sibling levels, so two merges
		// from the same sibling level also pass it. Each entity of every level, level 0 included,
		// is then compared with getAEntity, which must be a BasicCatalogOption. A pair whose two
		// non-null types differ both by equals and by description makes the method return true at
		// once.
		Collection<Byte> siblingLevels = new TreeSet<Byte>();
		
		Collection<Byte> values = siblingLevelMerge.values();
		
		boolean ret = false;
		
		if(DEBUG_MODE)
			if(values.size() == 0)
			{
				System.err.println("No sibling levels available for attribute: " + attribute);
			}
		
		HashMap<Integer, Collection<EntityObject>> siblingLevelsMapping;
		
		// This is the same map object as entityMerge, not a copy.
		siblingLevelsMapping = entityMerge;
		
		if (values.size() > 1) 
		{
			siblingLevels.addAll(values);
			if (siblingLevelsMapping.keySet().size() > 1) 
			{
				EntityObject aEntity = getAEntity();	
					
				for (Iterator<Integer> iter = siblingLevelsMapping.keySet().iterator(); iter
					.hasNext();) 
				{
					
					Integer element = iter.next();
					for (Iterator<EntityObject> iterator = siblingLevelsMapping.get(element).iterator(); iterator.hasNext();)
					{
						EntityObject tempEntity = iterator.next();

						if (tempEntity instanceof TypeableEntity && aEntity instanceof BasicCatalogOption)
						{
							if(((TypeableEntity)tempEntity).getCurrentType()!= null && 
							   ((TypeableEntity)aEntity).getCurrentType()  != null && 
								!((TypeableEntity)tempEntity).getCurrentType().equals(((TypeableEntity)aEntity).getCurrentType()) && 
							   !((TypeableEntity)tempEntity).getCurrentType().getDescription().equals(((TypeableEntity)aEntity).getCurrentType().getDescription()))
							{
								return true; 
							}
						}
					}
					
				}			
				
			}
		}
		return ret;
	}

	/**
	 * Maps each sibling level to the merge levels that came from it; for example, levels {0→1,
	 * 1→2, 2→1} give {1→[0, 2], 2→[1]}. The order within each list follows the map's key
	 * iteration.
	 */
	public HashMap<Byte, Collection<Integer>> createSiblingLevelGrouping()
	{
		HashMap<Byte, Collection<Integer>> ret = new HashMap<Byte, Collection<Integer>>();

		//create sorted list of sibling levels at this point
		Collection<Byte> siblingLevels = new TreeSet<Byte>();

		siblingLevels.addAll(siblingLevelMerge.values());

		//iterate through all the merge keys
		for (Iterator<Integer> iter = siblingLevelMerge.keySet().iterator(); iter.hasNext();)
		{
			//determine the sibling level of the node using the current merge key (iterator)
			Integer  mergeKey		= iter.next();
			// The boxed Byte is the lookup key, so equal byte values share one group.
			Byte	 siblingLevel	= siblingLevelMerge.get(mergeKey);

			//create to return the data
			Collection<Integer> siblingLevelMapping = ret.get(siblingLevel);

			//create a new collection
			if(siblingLevelMapping == null)
			{
				siblingLevelMapping = new Vector<Integer>();
			}

			//add this merge key to the collection
			siblingLevelMapping.add(mergeKey);

			//store this in return
			ret.put(siblingLevel, siblingLevelMapping);
		}

		return ret;
	}

	/**
	 * Returns the stored collection itself, or null for a merge level that has no entry.
	 */
	public Collection<EntityObject> getEntity(int numMerge)
	{
		return entityMerge.get(numMerge);
	}

	/**
	 * @return
	 */
	public JPanel draw(CategoryDetailsPanel _parentPanel)
	{
		//set the parent this instance is being added on
		parentPanel = _parentPanel;

		//create the main panel which holds all such sibling levels panels
		mainPanel = new JPanel();
		// Lays out four columns: a fixed column for indent icons, a column of weight 0 and minimum
		// width 1, a column that takes half of the spare width, and an unused trailing column.
		// Rows hold the optional checkbox, one row per detail panel and one trailing row.
		GridBagConstraints gridConstraints = new GridBagConstraints();
		GridBagLayout mainGridLayout = new GridBagLayout();

		//set the panel background color white
		mainPanel.setBackground(Color.white);

		//set the layout
		mainPanel.setLayout(mainGridLayout);

		//set the column	weight & width
		double []   xCoord	=	{0.0,0.0,0.5,0.0};
		int []	  xRes		=	{0,1,1,0};

		//set the row weight & width
		double []	yCoord;
		int [] 	yRes;

		// Sibling details decide whether a checkbox row comes before the detail panels.
		boolean showAttrOption = isDetailsAvailable();

		// The panels are built before the row arrays are sized, because the row count depends on
		// how many there are.
		Collection<JPanel> detailsPanels =	drawAll();

		//set the row weight	according to the siblingLevelGroup
		if(showAttrOption)
		{
			// For example, 3 panels with details give 5 rows: the checkbox, three panels and a
			// trailing row whose minimum height is 1.
			yCoord	=	new double[detailsPanels.size() + 1	+ 1];
			yRes	=	new int[	detailsPanels.size() + 1	+ 1];
			yRes[detailsPanels.size() + 1] = 1;
		}
		else
		{
			// Without the checkbox, 3 panels give 4 rows, and the trailing empty row gets weight
			// 1.0 so it takes up the spare height.
			yCoord	=	new double[detailsPanels.size() + 1];
			yRes	=	new int[	detailsPanels.size() + 1];
			yCoord[detailsPanels.size()] = 1.0;
		}

		//set the dynamic tree column	and row weights and res so as to pack the nodes in a compact manner
		mainGridLayout.	columnWeights	=	xCoord;
		mainGridLayout.	columnWidths	=	xRes;
		mainGridLayout.	rowWeights		=	yCoord;
		mainGridLayout.	rowHeights		=	yRes;

		//initialize the grid y index
		int gridY = - 1;

		// gridY starts at -1, so the first row added, checkbox or panel, lands at row 0.
		if(showAttrOption)
		{
			//increment row index
			gridY++;

			gridConstraints.gridx = 1;
			gridConstraints.gridy = gridY;
			gridConstraints.gridheight = 1;
			gridConstraints.gridwidth = 2;
			gridConstraints.fill = GridBagConstraints.BOTH;
			gridConstraints.anchor = GridBagConstraints.WEST;

			//add a checkbox
			final JCheckBox showOptions = new JCheckBox("Use the same options where possible");
			showOptions.setBackground(Color.WHITE);
			// A checked box means sibling details are hidden; toggling it calls updatePanels with
			// the opposite of the box's state.
			showOptions.setSelected(!isShowSiblingDetails());
			showOptions.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					JCheckBox source = (JCheckBox) e.getSource();

					if(source.isSelected())
					{
						//use override and de-select
						updatePanels(false);
					}
					else
					{
						//don't use override and do select
						updatePanels(true);
					}
				}
			});
			mainPanel.add(showOptions,  gridConstraints);
		}

		//attributes start
		boolean firstIteration = true;


		// firstDraw allows a single expand toggle per draw, and firstAttrKey holds the key of the
		// first panel, against which later rows decide their indent.
		boolean firstDraw = true;
		String firstAttrKey = "";
		//now determine the left offsets of the panel elements
		for (Iterator<JPanel> iter = detailsPanels.iterator(); iter.hasNext();)
		{
			//increment y
			gridY++;

			JPanel panel = iter.next();
			// Every panel returned by drawAll must implement AttributeDetailable, as the cast
			// requires.
			AttributeDetailable detail = (AttributeDetailable)panel;

			//first time around we record the first attributeKey
			if(firstAttrKey.equals(""))
				firstAttrKey = detail.getAttribute().getKey();

			{
				if (firstDraw // only the first conflicting detail gets the expand/collapse toggle
								&& !detail.getAttribute().getAttributeProxy().isFlagSet("force_expand")
								&& detail.isConflictingCurrentValues())
				{
					//add indent
					gridConstraints.gridx = 0;
					// The icon shows the current expanded state, and a click flips the main
					// frame's per-key flag and then rebuilds the panel.
					gridConstraints.gridy = gridY;
					gridConstraints.anchor	=	GridBagConstraints.NORTH;

					JLabel indentLabel = new JLabel(" ");

					if(detail.isShowConflictingDetails())
					{
						indentLabel.setIcon(UIManager.getIcon("Tree.expandedIcon"));
					}
					else
					{
						indentLabel.setIcon(UIManager.getIcon("Tree.collapsedIcon"));
					}

					mainPanel.add(indentLabel,gridConstraints);

					indentLabel.addMouseListener(new MouseListener()
					{
						@Override
						public void mouseReleased(MouseEvent e)
						{
							//do nothing
						}

						@Override
						public void mousePressed(MouseEvent e)
						{
							//do nothing
						}

						@Override
						public void mouseExited(MouseEvent e)
						{
							//do nothing							
						}

						@Override
						public void mouseEntered(MouseEvent e)
						{
							//do nothing							
						}

						@Override
						public void mouseClicked(MouseEvent e)
						{
							//mouse clicked so toggle the showConfictingDetails variable
							AttributeExplorerMainFrame mainFrame = AttributeExplorerMainFrame.getInstance();
							// Without a main frame, a click only refreshes and the state stays the
							// same.
							if(mainFrame != null)
							{
								//toggle	expandable for this detail
								mainFrame.setIsExpandable(detail.getAttribute().getKey(), !detail.isShowConflictingDetails());
							}

							//refresh the tree from this node
							refresh();
						}
					});

					firstDraw = false;
				}

				// Forced attributes are marked expandable again on every draw, so a toggle cannot
				// keep them collapsed.
				if(detail.getAttribute().getAttributeProxy().isFlagSet("force_expand"))
				{
					AttributeExplorerMainFrame mainFrame = AttributeExplorerMainFrame.getInstance();
					if(mainFrame != null)
					{
						//always expandable for this detail
						mainFrame.setIsExpandable(detail.getAttribute().getKey(), true);
					}
				}

				// Rows whose key differs from the first row's key get the bent arrow in column 0
				// and their panel in column 2 only. Rows with the same key span columns 1 and 2;
				// for example, keys [W, W, H] put the arrow only beside H. The first row always
				// takes the else branch.
				if (!firstIteration && !firstAttrKey.equals(detail.getAttribute().getKey()))
				{
					//add indent
					gridConstraints.gridx			=	0;
					gridConstraints.gridwidth	= 	1;
					gridConstraints.gridy			=	gridY;
					gridConstraints.gridheight	=	1;
					gridConstraints.anchor		=	GridBagConstraints.NORTH;
					gridConstraints.fill			=	GridBagConstraints.HORIZONTAL;

					//add indent					
					JLabel indentLabel = new JLabel();
					//add the indentation
					indentLabel.setIcon(new ImageIcon(offsetArrow));

					mainPanel.add(indentLabel,gridConstraints);

					gridConstraints.gridx			=	2;
					gridConstraints.gridwidth	= 	1;
					gridConstraints.fill			=	GridBagConstraints.BOTH;
				}
				else
				{
					gridConstraints.gridx = 1;
					gridConstraints.gridwidth = 2;
					firstIteration = false;

				}
			}

			// These settings apply to every panel, whichever branch chose its columns.
			gridConstraints.gridy = gridY;
			gridConstraints.gridheight = 1;
			gridConstraints.fill = GridBagConstraints.BOTH;
			gridConstraints.anchor	= 	GridBagConstraints.WEST;
			mainPanel.add(panel, gridConstraints);

			String key = detail.getAttribute().getKey();


		}

		return mainPanel;
	}

	/**
	 * Requires parentPanel, which draw sets; the parent panel rebuilds its contents and its layout
	 * is revalidated.
	 */
	public void refresh()
	{
		parentPanel.initialize();
		parentPanel.revalidate();
	}

	/**
	 * @param value
	 */
	private void updatePanels(boolean value)
	{
		// The flag must be stored before initialize, because rebuilding the panel calls draw
		// again, which reads it through drawAll.
		setShowSiblingDetails(value);

		//make sure the layout gets created
		parentPanel.initialize();

		//validate whole tree
		if (parentPanel.getParent() != null)
		{
			// The enclosing container and the main frame are both validated and repainted so the
			// changed panel sizes take effect.
			parentPanel.getParent().validate();
			parentPanel.getParent().repaint();
		}
		AttributeExplorerMainFrame mainFrame = AttributeExplorerMainFrame.getInstance();

		if(mainFrame != null)
		{
			mainFrame.validate();
			mainFrame.repaint();
		}
	}

	/**
	 * In sibling details mode only the container's panels are returned, so siblingDetailsContainer
	 * must have been built by solve before then.
	 */
	protected Collection<JPanel> drawAll()
	{
		Collection<JPanel> ret = new Vector<JPanel>();

		//draw current level and children
		if(isShowSiblingDetails())
		{
			//ONLY add the sibling details
			ret.addAll(siblingDetailsContainer.drawAll());
		}
		else
		{
			ret.addAll(drawSelf());
			ret.addAll(drawAllChildren());
		}

		return ret;
	}

	/**
	 * Children are drawn only when sibling details are off, which drawAll already ensures.
	 */
	protected Collection<JPanel> drawAllChildren()
	{
		Collection<JPanel> ret = new Vector<JPanel>();

		//draw children ONLY if the sibling details are not shown
		if(!isShowSiblingDetails())
		{
			ret.addAll(drawChildren());
		}

		return ret;
	}

	/**
	 * Reads as (collapsed and not forced) or not conflicting, which gives one plain panel.
	 * Otherwise it builds a titled container with one row per distinct current value; for example,
	 * two entities at "Oak" and one at "Maple" give two rows, each panel holding its group of
	 * entities.
	 */
	protected Collection<JPanel> drawSelf()
	{
		Collection<JPanel> ret = new LinkedList<JPanel>();

		if (!isShowConflictingDetails()
				&& !getAttribute().getAttributeProxy().isFlagSet ("force_expand")
				|| !isConflictingCurrentValues())
			//if display doesn't show conflicts or not conflicting values then draw for all given values
		{
			ret.add(new EntityDetailsPanel(this));
		}
		else	//ConflictingCurrentValues true
		{
			//need to come up with a multiple nodes here differentiated by the possible values
			synchronized (entityMerge)
			{
				// Only the first row's panel receives true for its last argument.
				boolean								firstNode		= true;
				EntityDetailContainer multiContainer =	new EntityDetailContainer();

				//set the grid layout
				multiContainer.setLayout(new GridLayout(currentValuesMerge.size(), 1));

				// The container carries the prompt as its title, in the same font as a single
				// detail panel's prompt.
				TitledBorder titledBorder = new TitledBorder(getPrompt());
				titledBorder.setTitleColor(Color.black);
				titledBorder.setTitleFont(EntityDetailsPanel.PROMPT_FONT);
				multiContainer.setBackground(Color.white);
				multiContainer.setBorder(titledBorder);

				//one detail panel per current value, each with the entities holding that value
				for (Iterator<PossibleValue> iter = currentValuesMerge.keySet().iterator(); iter.hasNext();)
				{
					PossibleValue	possibleValue	= iter.next();

					{
						// A separate attribute object is created for each row, carrying that row's
						// value under this node's key.
						Attribute attr = Attribute.createAttributeObject(attribute.getKey(), possibleValue.getValue());

						multiContainer.add(new EntityDetailsPanel(		this,
										attr,
										currentValuesMerge.get(possibleValue),
										firstNode));
						firstNode = false;
					}
				}

				ret.add(multiContainer);
			}
		}

		return ret;
	}

	/**
	 * Passes parentPanel down so refresh and updatePanels work on children; children that are not
	 * entity nodes are skipped.
	 */
	protected Collection<JPanel> drawChildren()
	{
		Collection<JPanel> ret = new Vector<JPanel>();

		// loop thru the children and call draw from each of them
		for (Iterator<AttributeExplorerTreeNode> iter = getChildren(); iter.hasNext();)
		{
			AttributeExplorerTreeNode entityObject = iter.next();

			if(entityObject instanceof AttributeExplorerEntityTreeNode)
			{
				((AttributeExplorerEntityTreeNode)entityObject).parentPanel = this.parentPanel;
				// drawAll recurses, so each child can show its own sibling details or its own
				// subtree.
				ret.addAll(((AttributeExplorerEntityTreeNode)entityObject).drawAll());
			}
		}

		return ret;
	}

	public boolean isShowSiblingDetails()
	{
		return isShowSiblingDetails;
	}

	public void setShowSiblingDetails(boolean isShowSiblingDetails)
	{
		this.isShowSiblingDetails = isShowSiblingDetails;
	}

	public HashMap<Integer, Collection<EntityObject>> getEntityMerge()
	{
		return entityMerge;
	}

	public HashMap<Integer, String> getQuestionsMerge()
	{
		return questionsMerge;
	}

	public boolean isCategoryOriginalySelected()
	{
		return isCategoryOriginalySelected;
	}

	public void setCategoryOriginalySelected(boolean isCategoryOriginalySelected)
	{
		this.isCategoryOriginalySelected = isCategoryOriginalySelected;
	}

	/**
	 * Does nothing when there is no parent entity. Otherwise the node cuts itself from the tree,
	 * hands each non-null child to the parent entity and then clears its own children list.
	 */
	public void destroySelfOnly()
	{
		//moves the children of this node onto the parent entity and removes them from its children list
		AttributeExplorerTreeNode parentEntity = getParentEntity();

		if(parentEntity != null)
		{
			//take self out of the tree
			cutFromTree();

			// The loop runs over a copy, so moving children cannot disturb the iteration over this
			// node's children vector.
			if(getChildrenVector() != null)
			for (Iterator<AttributeExplorerTreeNode> iterator = ((Vector<AttributeExplorerTreeNode>)getChildrenVector().clone()).iterator(); iterator.hasNext();)
			{
				AttributeExplorerTreeNode child = iterator.next();

				if(child != null)
				{
					parentEntity.add(child);
				}
			}

			removeAllChildren();
		}
	}

	public HashMap<Integer, Attribute> getAttributeMerge()
	{
		return attributeMerge;
	}

	/**
	 * Replaces the whole map without changing numOfMergedEntities or the other merge maps.
	 */
	public void setAttributeMerge(HashMap<Integer, Attribute> attributeMerge)
	{
		this.attributeMerge = attributeMerge;
	}

	/**
	 * Returns the alternate name unless it equals the key. In that case the utility prompt is
	 * used, with " (Author)" appended for attributes only catalog authors see. A null alternate
	 * name is returned as is.
	 */
	public String getPrompt()
	{
		String prompt = attribute.getAlternateName();

		if(prompt != null && prompt.equals(attribute.getKey()))
		{
			prompt = AttributeUtilities.getPrompt(attribute);

			if(attribute.getAttributeProxy().isCatalogAuthorOnlyAttribute())
			{
				prompt += " (Author)";
			}
		}

		return prompt;
	}

	/**
	 * The containers are rebuilt from this node's current merge state before the superclass solve
	 * runs.
	 */
	@Override
	public void solve()
	{
		//solve the details tree
		validateDetailsContainer();

		if(AE_PROTOTYPE)
		{
			//solve adaptive UI
			validateConflictingValuesDetailsContainer();
		}
		super.solve();
	}

	/**
	 * Always destroys the previous container. A new one is built, solved and then collapsed only
	 * when details are available and this node is a root entity node.
	 */
	private void validateDetailsContainer()
	{
		if(siblingDetailsContainer != null)
		{
			siblingDetailsContainer.destroy();
		}

		if(isDetailsAvailable())
		{
			if(isRootEntityTreeNode())
			{
				siblingDetailsContainer = new AttributeExplorerSiblingDetailsContainer(this);

				siblingDetailsContainer.solve();

				siblingDetailsContainer.applyDetailsCollapse();
			}
		}
	}

	/**
	 * Same rebuild as validateDetailsContainer, driven by conflicting current values and with no
	 * root-node condition.
	 */
	public void validateConflictingValuesDetailsContainer()
	{
		if(conflictingValuesContainer != null)
		{
			conflictingValuesContainer.destroy();
		}

		if(isConflictingCurrentValues())
		{
			conflictingValuesContainer = new AttributeExplorerConflictingValuesContainer(this);

			conflictingValuesContainer.solve();

			conflictingValuesContainer.applyDetailsCollapse();
		}
	}

	public AttributeExplorerSiblingDetailsContainer getDetailsContainer()
	{
		return siblingDetailsContainer;
	}

	public void setDetailsContainer(AttributeExplorerSiblingDetailsContainer detailsContatiner)
	{
		this.siblingDetailsContainer = detailsContatiner;
	}



	/**
	 * Hides and disposes any debug viewers opened from the popup menu and clears their fields
	 * before the superclass teardown.
	 */
	@Override
	public void destroy()
	{
		//detaching detail container Tree Viewers
		if(detailsContainerTreeViewer != null)
		{
			detailsContainerTreeViewer.setVisible(false);
			detailsContainerTreeViewer.dispose();
			detailsContainerTreeViewer = null;
		}

		if(detailsContainerSlaveTreeViewer != null)
		{
			detailsContainerSlaveTreeViewer.setVisible(false);
			detailsContainerSlaveTreeViewer.dispose();
			detailsContainerSlaveTreeViewer = null;
		}

		//detaching adaptive UI container Tree Viewers
		if(conflictingValuesContainerContainerTreeViewer != null)
		{
			conflictingValuesContainerContainerTreeViewer.setVisible(false);
			conflictingValuesContainerContainerTreeViewer.dispose();
			conflictingValuesContainerContainerTreeViewer = null;
		}

		if(conflictingValuesContainerContainerSlaveTreeViewer != null)
		{
			conflictingValuesContainerContainerSlaveTreeViewer.setVisible(false);
			conflictingValuesContainerContainerSlaveTreeViewer.dispose();
			conflictingValuesContainerContainerSlaveTreeViewer = null;
		}

		super.destroy();
	}

	/**
	 * Rebuilds the data of one merge level as a standalone node, either a sibling-detail or a
	 * values-detail node depending on isDetails. Only the upper bound of the level is checked, and
	 * levels above numOfMergedEntities give null. The new node shares the stored entity collection
	 * and attribute.
	 */
	public AttributeExplorerEntityTreeNode getEntityTreeNode(int mergeLevel, boolean isDetails)
	{
		AttributeExplorerEntityTreeNode ret = null;

		if(mergeLevel <= numOfMergedEntities)
		{
			//create a new EntityTreeNode with the data from THIS TreeNode according to the mergeLevel parameter
			Attribute attribute										= getAttribute(mergeLevel);
			String	question									= getQuestion(mergeLevel);
			Collection<PossibleValue> attributePossibleValues	= getAttributePossibleValues(mergeLevel);
			String	category									= getCategories(mergeLevel);
			Collection<EntityObject> entity									= getEntity(mergeLevel);
			Byte	siblingLevel								= getSiblingLevels(mergeLevel);

			// Both node kinds take the same level data; only the class differs.
			if(isDetails)
			{
				ret = new AttributeExplorerEntitySiblingDetailTreeNode(	 attribute,
								question,
								attributePossibleValues,
								category,
								siblingLevel,
								entity,
								isCategoryOriginalySelected());
			}
			else
			{
				ret = new AttributeExplorerEntityValuesDetailTreeNode( attribute,
								question,
								attributePossibleValues,
								category,
								siblingLevel,
								entity,
								isCategoryOriginalySelected());
			}

			// The cascading flag is passed on, and the new node otherwise starts with default
			// state.
			if(this.isPartOfCascadingFinishes())
			{
				ret.setPartOfCascadingFinishes(true);
			}
		}
		return ret;
	}

	/**
	 * Walks up until it reaches a category node or an entity node whose first entity is a grade,
	 * finish or com option, and returns that node. It returns null when it runs out of parents.
	 */
	public AttributeExplorerTreeNode getParentGrade()
	{
		AttributeExplorerTreeNode ret = getParentEntity();

		while(ret != null && !(ret instanceof AttributeExplorerCategoryTreeNode))
		{
			if(ret instanceof AttributeExplorerEntityTreeNode)
			{
				CatalogOptionObject.Type catalogType = ((AttributeExplorerEntityTreeNode)ret).getAEntity().getCatalogType();
				// The type comes from getAEntity, the first entity of that ancestor's level 0.
				if(catalogType != null && (catalogType.equals(CatalogOptionObject.Type.grade) || catalogType.equals(CatalogOptionObject.Type.finish) || catalogType.equals(CatalogOptionObject.Type.com)))
				{
					break;
				}
			}
			ret = ret.getParentEntity();
		}

		return ret;
	}

	/**
	 * True when any entity at any merge level reports being part of an infinite loop.
	 */
	public boolean isPartOfInfiniteLoop()
	{
		for (Iterator<Collection<EntityObject>> iter = entityMerge.values().iterator(); iter.hasNext();)
		{
			Collection<EntityObject> element = iter.next();

			for (Iterator<EntityObject> iterator = element.iterator(); iterator.hasNext();)
			{
				EntityObject entityObject = iterator.next();

				if(entityObject.isPartOfInfiniteLoop())
				{
					return true;
				}
			}
		}
		return false;
	}

	public boolean isPartOfCascadingFinishes()
	{
		return isPartOfCascadingFinishes;
	}

	public void setPartOfCascadingFinishes(boolean isPartOfCascadingFinishes)
	{
		this.isPartOfCascadingFinishes = isPartOfCascadingFinishes;
	}

	/**
	 * Returns -1 when the node has no attribute or the attribute has no proxy, and otherwise the
	 * proxy's subheading index.
	 */
	public float getSortIndex()
	{
		float ret = -1;

		Attribute attribute = getAttribute();

		if(attribute != null)
		{
			AttributeProxy proxy = attribute.getAttributeProxy();

			if(proxy != null)
			{
				ret = proxy.getSubHeadingIndex();
			}
		}

		return ret;
	}

	/**
	 * The flag is kept by the main frame per attribute key, so every node with the same key shares
	 * it; without a main frame it reads false.
	 */
	public boolean isShowConflictingDetails()
	{
		AttributeExplorerMainFrame mainFrame = AttributeExplorerMainFrame.getInstance();
		boolean isExpandable = false;

		if(mainFrame != null)
		{
			isExpandable =  mainFrame.isExpandable(attribute.getKey());
		}
		return isExpandable;
	}

	/**
	 * @param value
	 */
	public void setShowConflictingDetails(boolean value)
	{
		//store the map to the parent AEMainFrame
		AttributeExplorerMainFrame mainFrame = AttributeExplorerMainFrame.getInstance();

		// Without a main frame the value is dropped, and isShowConflictingDetails keeps returning
		// false.
		if(mainFrame != null)
		{
			//make the preference for this attribute expandable
			mainFrame.setIsExpandable(attribute.getKey(), value);
		}
	}

	/**
	 * Asks each typeable entity, level by level in the map's key order, and returns the first
	 * non-null question; it returns null when none has one.
	 */
	public Question doesQuestionExistForAttribute(String key)
	{
		Question ret = null;

		for (Iterator<Integer> iter = entityMerge.keySet().iterator(); iter.hasNext();)
		{
			Integer integerKey = iter.next();

			Collection<EntityObject> entityObjectCollection = entityMerge.get(integerKey);

			if(entityObjectCollection != null)
			{
				for (Iterator<EntityObject> iterator = entityObjectCollection.iterator(); iterator.hasNext();)
				{
					EntityObject entityObject = iterator.next();

					// Entities that are not typeable are not asked.
					if(entityObject instanceof TypeableEntity)
					{
						TypeableEntity typeableEntity = (TypeableEntity)entityObject;

						//we find the question and thus don't iterate further
						ret = typeableEntity.doesQuestionExistForAttribute(key);

						if(ret != null)
						{
							return ret;
						}
					}
				}

			}
		}

		return ret;
	}

}
