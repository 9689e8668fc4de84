package net.lanmerex.icelib.ui.attribute.explorer.tree;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icelib.main.CatalogOptionObject;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.ui.attribute.explorer.tree.entity.AttributeExplorerEntityObjectWrapper;
import net.lanmerex.icelib.ui.attribute.explorer.ui.AttributeExplorerMainFrame;
import net.lanmerex.icelib.ui.attribute.explorer.ui.category.AECategoryCheckBox;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.ui.attribute.explorer.ui.constants.AttributeExplorerConstants;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerUtilities;
import net.lanmerex.utilities.Pair;

/**
 * The root node in the hierarchy of the attribute explorer treegrid.
 *
 */
public class AttributeExplorerRootTreeNode extends AttributeExplorerTreeNode implements
        AttributeExplorerConstants {
	private static final long serialVersionUID = 1L;

	/**
     * The solution the attribute explorer is based on
     */
    public Solution solution;

    /**
     * Default collapse option passed on when the tree is created.
     */
    public boolean DEFAULT_COLLAPSE = true;

    /**
     * Default editor option for the attribute explorer.
     */
    public AttributeExplorerMode.AE_MODES editorMode = AttributeExplorerMode.AE_MODES.PROPERTY_EDITOR;

    /**
     * When true, addToTree removes every unselected category once the tree is built. buildClone
     * copies this flag.
     */
    public boolean DESTROY_INACTIVE_CATEGORIES = false;

    /**
     * The map is keyed by category name. initializeCategoryStates adds to it, and
     * setCategoryStates replaces it with the caller's map as given.
     */
    private HashMap<String, AECategoryCheckBox.State> categoryStates = new HashMap<String, AECategoryCheckBox.State>();

	/**
	 * These are attribute keys that may be shown at most once in the tree.
	 * validateSingleShowAttributes removes every node showing one of them when it appears more
	 * than once.
	 */
	public static Vector<String> singleShowAttributes = null;

	static {
		singleShowAttributes = new Vector<String>();

		singleShowAttributes.add("OnTheFly_WorksurfaceWidth");
		singleShowAttributes.add("OnTheFly_OverheadWidth");

		singleShowAttributes.add("OnTheFly_WorksurfaceWidthA");
		singleShowAttributes.add("OnTheFly_WorksurfaceWidthB");
	}

	/**
	 * The keys match the entries of singleShowAttributes, with one note text per key.
	 */
	public static HashMap<String, String> singleShowNotes = null;

	static {
		singleShowNotes = new HashMap<String, String>();

		singleShowNotes.put("OnTheFly_WorksurfaceWidth", "Note: Worksurface width can only be modified for the selected items.");
		singleShowNotes.put("OnTheFly_OverheadWidth", "Note: Overhead width can only be modified for the selected items.");

		singleShowNotes.put("OnTheFly_WorksurfaceWidthA", "Note: Worksurface width can only be modified for the selected items.");
		singleShowNotes.put("OnTheFly_WorksurfaceWidthB", "Note: Worksurface width can only be modified for the selected items.");
	}

    /**
     * Constructor
     * 
     * @param solution
     */
    public AttributeExplorerRootTreeNode(Solution solution) {
        this.solution = solution;
    }

    public String toString() {
        return "Root";
    }

    /**
     * Returns only those tree nodes representing an active category.
     * 
     * @return Only those tree nodes representing an active category.
     */
    public Collection<AttributeExplorerCategoryTreeNode> getActiveCategories() {
        Collection<AttributeExplorerCategoryTreeNode> activeCategories = new Vector<AttributeExplorerCategoryTreeNode>();
        for (AttributeExplorerCategoryTreeNode category : getCategories()) {
            // Do not show the category that the user has indicated that they
            // don't want to see.
            if (category != null && category.isCategorySelected()) {
                activeCategories.add(category);
            }
        }

        return activeCategories;
    }

    /**
     * Destroys (i.e., removes from the tree) all categories which are not
     * active.
     */
    public void destroyInactiveCategories() {
        // Destroy all of the categories not selected.
        Collection<AttributeExplorerCategoryTreeNode> goodbyes = new Vector<AttributeExplorerCategoryTreeNode>();
        for (AttributeExplorerCategoryTreeNode category : getCategories()) {
            // Do not show the category that the user has indicated that they
            // don't want to see.
            if (category != null && !category.isCategorySelected()) {
                goodbyes.add(category);
            }
        }

        // Now go through and remove the categories the user did not select.
        for (AttributeExplorerCategoryTreeNode goodbye : goodbyes) {
            // Categories are destroyed only after the scan has finished collecting them.
            goodbye.destroy();
        }

        // Solve the tree.
        solve();
    }

    /**
     * @return All of the category nodes that reside beneath this node. This is
     *         a simple and direct lookup.
     */
    public Collection<AttributeExplorerCategoryTreeNode> getCategories() {
        // A new Vector is built on each call, so callers may destroy or move categories while
        // iterating the result. Only direct children of this node are checked.
        Collection<AttributeExplorerCategoryTreeNode> categories = new Vector<AttributeExplorerCategoryTreeNode>();

        // Iterate through all of the children of this node looking for a
        // category.
        Iterator children = getChildren();
        while (children.hasNext()) {
            // Get the child.
            AttributeExplorerTreeNode child = (AttributeExplorerTreeNode) children.next();

            // Is it a category?
            if (child instanceof AttributeExplorerCategoryTreeNode) {
                categories.add((AttributeExplorerCategoryTreeNode) child);
            }
        }

        return categories;
    }

    /**
     * @param name
     *            Name of the category to look for.
     * 
     * @return The category with the specified name, or null iff not found.
     */
    public AttributeExplorerCategoryTreeNode getCategory(String name) {
        // Attempt to find the category.
        if (name != null) {
            for (AttributeExplorerCategoryTreeNode category : getCategories()) {
                // The first category whose name equals the given name is returned. A null name
                // returns null without scanning.
                if (category != null && name.equals(category.getCategoryName())) {
                    return category;
                }
            }
        }

        // Could not find the category, so fail.
        return null;
    }

    /**
     * Creates a category with the specified name, or retrieves a category with
     * the same name if one already exists.
     * 
     * @param name
     *            The name of the category to look for.
     * 
     * @return A category node with the specified name.
     */
    public AttributeExplorerCategoryTreeNode createCategory(String name) {
        // First, attempt to find a category with the same name.
        AttributeExplorerCategoryTreeNode category = getCategory(name);

        // Did we find the category?
        if (category == null) {
            // We did not find the category, so we have to create it.
            category = new AttributeExplorerCategoryTreeNode(name);

            // Add it to the tree.
            addToTree(category);
        }

        // A null name never matches in getCategory, so each call with null adds another new
        // category.
        return category;
    }

    /**
     * Adds the specified entity object wrappers to the tree.
     * 
     * @param wrappers
     *            Entity object wrappers to create a new sub-tree beneath this
     *            node and apply category and sibling grouping.
     * @param mode
     *            Attribute explorer tree mode.
     */
    public void addToTree(Collection<AttributeExplorerEntityObjectWrapper> wrappers, AttributeExplorerMode.AE_MODES mode) {
        // Initialize category states.
        initializeCategoryStates(wrappers);

        // Add all of the categories.
        addCategoriesToTree(wrappers);

        // Now add all of the wrappers.
        addWrappersToTree(wrappers, mode);

        // Destroy single show attributes that are showing up more than once.
        validateSingleShowAttributes();

        // Are we destroying inactive categories?
        if (DESTROY_INACTIVE_CATEGORIES) {
            // This runs after validateSingleShowAttributes, so duplicate counts include nodes in
            // categories that are removed here. destroyInactiveCategories already solves the tree,
            // and the solve below runs again.
            destroyInactiveCategories();
        }

        // Now that the tree is complete, solve it.
        solve();
    }

    /**
     * Adds all of the categories of entities representing by the specified
     * entity object wrappers as children of this tree node to the tree in
     * sorted order.
     * 
     * @param wrappers
     *            Entity object wrappers to extract categories from.
     */
    private void addCategoriesToTree(Collection<AttributeExplorerEntityObjectWrapper> wrappers) {
        // Categories are added in ascending priority before any wrapper is placed, so the category
        // order follows priority. When wrappers are added later, createCategory finds these nodes
        // by name instead of creating new ones.
        for (AttributeExplorerCategoryTreeNode category : sortCategories(wrappers)) {
            // Create the category in the tree.
            addToTree(category);
        }
    }

    /**
     * Adds all of the specified entity object wrappers to the tree while
     * sorting them by category and sibling position lower in the tree.
     * 
     * @param wrappers
     *            Entity object wrappers to add.
     */
    private void addWrappersToTree(Collection<AttributeExplorerEntityObjectWrapper> wrappers,
            AttributeExplorerMode.AE_MODES mode) {
        for (AttributeExplorerEntityObjectWrapper wrapper : wrappers) {
            // Add the wrapper to the tree.
            if (wrapper != null) {
                addToTree(wrapper, mode);
            }
        }
    }

    /**
     * Sorts all of the categories represented by the specified entity object
     * wrappers.
     * 
     * @param wrappers
     *            Entity object wrappers to be sorted.
     * @return A collection of the categories in sorted order based on the
     *         categories priority.
     */
    private SortedSet<AttributeExplorerCategoryTreeNode> sortCategories(
            Collection<AttributeExplorerEntityObjectWrapper> wrappers) {
        // First we have to sort the categories.
        SortedSet<AttributeExplorerCategoryTreeNode> categories = new TreeSet<AttributeExplorerCategoryTreeNode>(
                new Comparator<AttributeExplorerCategoryTreeNode>() {
                    public int compare(AttributeExplorerCategoryTreeNode catA,
                            AttributeExplorerCategoryTreeNode catB) {
                        // Categories are ordered by ascending priority, so lower values come
                        // first.
                        return catA.getPriority() - catB.getPriority();
                    }
                });

        // Filter all of the entity objects into the appropriate category.
        for (AttributeExplorerEntityObjectWrapper wrapper : wrappers) {
            // Skip the null wrappers.
            if (wrapper == null) {
                continue;
            }

            // Does the category exist already?
            boolean exists = false;

            // Create a pseudo category with the information from the wrapper.
            AttributeExplorerCategoryTreeNode categoryTarg = new AttributeExplorerCategoryTreeNode(
                    wrapper.getCategory());

            // Does the category exist in the sorted list already?
            for (AttributeExplorerCategoryTreeNode category : categories) {
                if (category.equals(categoryTarg)) {
                    exists = true;
                    break;
                }
            }

            // Add it to the list?
            if (!exists) {
                categories.add(categoryTarg);
            }
        }

        return categories;
    }

    /**
     * Checks to see that for all of the single show attributes, that they only
     * show up once in the tree. If there are duplicates, they will all be
     * removed.
     */
    private void validateSingleShowAttributes() {
		// Iterate through all of the categories.
		Collection<AttributeExplorerCategoryTreeNode> categories = getCategories();

		// The entities shown in this write-in so far.
		Collection<AttributeExplorerEntityTreeNode> so_far = new Vector<AttributeExplorerEntityTreeNode>();

		// Keeps track of the duplicates in this write-in.
		HashMap<String, Integer> attributeReps = new HashMap<String, Integer>();

		// Iterate through all of the categories.
		for (AttributeExplorerCategoryTreeNode category : categories) {
			// Aggregate all of the entities from each category into a single
			// collection.
			so_far.addAll(category.getAllEntityTreeNodes());
		}

        // Counts how often each single-show key appears across the entity nodes of every category.
        // For example, a key found in two categories reaches 2, and both nodes are then destroyed
        // below. A key seen once reaches 1 and is kept.
        for (AttributeExplorerEntityTreeNode entity : so_far) {
            // Is this a single show attribute?
            if (entity != null && singleShowAttributes.contains(entity.getAttribute().getKey())) {
                // Increment the count regardless.
                Integer value = attributeReps.get(entity.getAttribute().getKey());

                // Set it as zero if it is not already there.
                if (value == null) {
                    value = new Integer(0);
                }

                // Put in the hash map again.
                attributeReps.put(entity.getAttribute().getKey(), value + 1);
            }
        }

		// Now we have the counts of how many times each of the attributes were
		// seen in this write-in.
		for (String attribute : attributeReps.keySet()) {
			// Check the count to see if it is higher than 1.
			int value = attributeReps.get(attribute).intValue();

            // Is the value greater than one?
            if (value > 1) {
                // It is greater than one, so we have work to do.
                for (AttributeExplorerEntityTreeNode entity : so_far) {
                    // Does this node show the duplicated attribute?
                    if (entity != null && attribute.equals(entity.getAttribute().getKey())) {
                        // Destroy this node only as it is not suitable for this
                        // write-in.
					  entity.destroySelfOnly();
				    }

			      }
			  }
		  }
	  }

    /**
     * Looks through all of the objects which are to be displayed in the tree
     * and determines whether any of the objects in each category are selected.
     * This gives us the default state.
     * 
     * @param wrappers
     *            Collection of entities shown in the tree (so we can determine
     *            the default state).
     */
    private void initializeCategoryStates(Collection<AttributeExplorerEntityObjectWrapper> wrappers) {
        // First we collect all of the categories from the wrappers and then we
        // determine whether
        // or not the objects in that category are turned on, off, or a
        // mixture.
        HashMap<String, Pair<Integer, Integer>> counters = new HashMap<String, Pair<Integer, Integer>>();

        // Now we aggregate all of the relevant wrappers to determine the
        // various states.
        for (AttributeExplorerEntityObjectWrapper wrapper : wrappers) {
            // Make sure not to grab the null wrappers.
            if (wrapper != null) {
                // Get the category name.
                String cat = wrapper.getCategory();

                // Get the hash map value associated with it.
                Pair<Integer, Integer> value = counters.get(cat);

                // Create it if it is null.
                if (value == null) {
                    value = new Pair<Integer, Integer>();
                }

                // Now set the appropriate values depending on the nature of the
                // state.
                if (wrapper.isCategorySelected()) {
                    // first records that at least one wrapper in the category is selected, and
                    // second that at least one is not. Only first is read below, so a category
                    // with both selected and unselected wrappers starts as ON.
                    value.first = 1;
                } else {
                    value.second = 1;
                }

                // Now store it back in the hash map using the new value.
                counters.put(cat, value);
            }
        }

        // Now we set the initial category states.
        for (String category : counters.keySet()) {
            // Get the value for the category.
            Pair<Integer, Integer> state = counters.get(category);

            // Is there a selected state?
            if (state.first != null && state.first.intValue() == 1) {
                // At least one object is selected.
                categoryStates.put(category, AECategoryCheckBox.State.ON);
            } else {
                // Not selected.
                categoryStates.put(category, AECategoryCheckBox.State.OFF);
            }
        }
    }

    /**
     * Adds the specified wrapper as a child of this node in the tree processing
     * the category and sibling position of the entity.
     * 
     * @param wrapper
     *            Wrapper to add to the tree.
     * @param mode
     *            Attribute editor mode to determine which proxy to use to
     *            obtain the possible values.
     */
    private void addToTree(AttributeExplorerEntityObjectWrapper wrapper, AttributeExplorerMode.AE_MODES mode) {
        // Each wrapper sets its category's selected flag, so the last wrapper placed in a category
        // decides it. The wrapper is destroyed once its entity node is created.
        if (wrapper != null) {
            // Ensure the category exists.
            AttributeExplorerCategoryTreeNode entityCategory = createCategory(wrapper.getCategory());

            // Set whether or not the category should be selected based on the
            // wrapper.
            entityCategory.setCategorySelected(wrapper.isCategorySelected());

            // Get the sibling level beneath the category to add it to (if it
            // does not exist a child representing the sibling level, then a new
            // one is created).
            AttributeExplorerSiblingLevelTreeNode entitySibling = entityCategory
                    .createSibling(wrapper.getSiblingLevel());

            // Now add the entity object to the tree.
            entitySibling.createEntityNode(wrapper, mode);

            // Destroy the wrapper now that is it used.
            wrapper.destroy();
        }
    }

    /**
     * Used to install the root tree node's tree.
     * 
     * @param rootNode
     *            The root node to populate.
     */
    public void createTree(DefaultMutableTreeNode rootNode) {
        // The tree is rebuilt from solution with the current editor mode and flags, and is added
        // as a child of the given node.
        rootNode.add(AttributeExplorerUtilities.createAttributeExplorerTree(solution,
                getEditorMode(), isDEFAULT_COLLAPSE(), isDESTROY_INACTIVE_CATEGORIES()));
    }

    /**
     * Applies the default settings of the attribute explorer: pruning,
     * collapsing and sorting the nodes.
     */
    public void applyDefaultCollapse() {
        // Prune single options and nodes outside the current catalog.
        AttributeExplorerRootTreeNode.pruneTree(this);
        // Single-option pruning runs first, then catalog pruning. Both run before collapse, so
        // collapse and sorting only see the nodes that remain.
        AttributeExplorerRootTreeNode
                .pruneTree(this, AttributeExplorerMainFrame.getCurrentCatalogNameSelection());

        // Apply entity collapse.
        applyEntityCollapseWithingIndividualCategory();

        // Sorts the entries.
        applySorting();
    }

    /**
     * Iterates through all of the categories in the tree, applying sorting within each.
     */
    private void applySorting() {
    	for (AttributeExplorerCategoryTreeNode category : getCategories()) {
    		category.applySorting();
    	}
    }

    /**
     * Applies collapse only within individual categories themselves.
     */
    private void applyEntityCollapseWithingIndividualCategory() {
        // Iterate through all of the categories, applying collapse.
        for (AttributeExplorerCategoryTreeNode category : getCategories()) {
            // Make sure the category is not null.
            if (category != null) {
                // We apply collapse only to nodes in each category.
                collapseNodes(category.getRootEntityTreeNodes());
            }
        }

        // Solve, ensuring all category settings are set appropriately.
        solve();
    }

    /**
     * Returns a collection of entity nodes immediately available beneath the
     * categories.
     * 
     * @return Collection of entity nodes immediately available beneath the
     *         category node.
     */
    public Collection<AttributeExplorerEntityTreeNode> getEntityTreeNodes() {
        // Only the top-level entity nodes of each category are returned. getAllEntityTreeNodes
        // also includes the nested ones.
        Collection<AttributeExplorerEntityTreeNode> results = new Vector<AttributeExplorerEntityTreeNode>();

        for (AttributeExplorerCategoryTreeNode category : getCategories()) {
            results.addAll(category.getRootEntityTreeNodes());
        }

        return results;
    }

    /**
     * Returns a collection of all entity nodes available on the tree.
     * 
     * @return Collection of all entity nodes available on the tree.
     */
    public Collection<AttributeExplorerEntityTreeNode> getAllEntityTreeNodes() {
        Collection<AttributeExplorerEntityTreeNode> results = new Vector<AttributeExplorerEntityTreeNode>();

        for (AttributeExplorerCategoryTreeNode category : getCategories()) {
            results.addAll(category.getAllEntityTreeNodes());
        }

        return results;
    }

    /**
     * Applies collapse on all of the categories, ensuring that the most nodes possible are
     * collapsed into their appropriate categories.
     */
    public void applyEntityCollapseOnAllCategories() {
        // Destroy the inactive categories.
        destroyInactiveCategories();

        // Collapse nodes.
        collapseNodes(getEntityTreeNodes());

        // Now move the entity nodes into the categories they belong to.
        Collection<AttributeExplorerEntityTreeNode> entityNodes = getEntityTreeNodes();

        // Iterate through all of the top-level entity tree nodes.
        for (AttributeExplorerEntityTreeNode node : entityNodes) {
            // Make sure the node is not null.
            if (node != null) {
                // Get the category that this node should belong to and create
                // it if necessary.
                AttributeExplorerCategoryTreeNode category = createCategory(node.getCategoryPrompt());

                // Now we need to see if this node is already a child of this
                // category. If it is, do nothing.
                // If it is NOT, then we remove it from its existing sibling
                // level node and attach it beneath
                // the new category.
                if (!node.isChildOfCategory(category)) {
                    // Get the sibling level node containing the entity.
                    AttributeExplorerSiblingLevelTreeNode sibling = node.getSiblingNode();

                    // Remove the sibling node from whatever it is connected to
                    // on the tree.
                    sibling.removeFromParent();

                    // Add the sibling node as a child to the category node.
                    category.addToTree(sibling);

                    // Now we have to add the node back in again to make sure it
                    // settles in properly.
                    addToTree(category);
                }
            }
        }

        // Layers of collapsing nodes has occurred, so we resolve all of the
        // nodes.
        solve();
    }

    /**
     * Collapses nodes collectively beneath the specified roots.
     * 
     * @param roots
     *            Nodes to collectively collapse.
     */
    private void collapseNodes(Collection<AttributeExplorerEntityTreeNode> roots) {
        // The map that stores the merge points based on their unique ID.
        HashMap<String, AttributeExplorerEntityTreeNode> mergePoints = new HashMap<String, AttributeExplorerEntityTreeNode>();

        // Iterate through all of the root nodes, merging them if they are not
        // unique.
        for (AttributeExplorerEntityTreeNode root : roots) {
            // Get the unique ID of the root.
            String uid = root.calculateUniqueID();

            // Attempt to get the existing merge point that matches the root
            // node.
            AttributeExplorerEntityTreeNode mergePoint = mergePoints
                    .get(uid);

            // If it is null, we have a new node to put into the map.
            if (mergePoint == null) {
                // The first root with a given unique ID becomes the merge point. Every later root
                // with the same ID is merged into it and detached.
                mergePoints.put(uid, root);
            }
            // The unique merge point exists, so we do work!
            else {
                // Merge the merge point with the root.
                mergePoint.defaultMerge(root);

                // Get the node's sibling node.
                AttributeExplorerSiblingLevelTreeNode sibling = root.getSiblingNode();

                // Destroy the root since it is no longer used!
                // The root may have already been removed, so we test for
                // that condition.
                if (root.getParent() != null) {
                    // An earlier merge may already have detached this root, so removeFromParent is
                    // only called while a parent is still attached.
                    root.removeFromParent();
                }

                // If the sibling level node exists and is now a leaf, destroy
                // it.
                if (sibling != null && sibling.isLeaf()) {
                    // A sibling level node left without children would remain as an empty level,
                    // so it is destroyed.
                    sibling.destroy();
                }
            }
        }

        // Get rid of all of the merge point references.
        mergePoints.clear();
        mergePoints = null;
    }

    /**
     * Collapses all of the cascading nodes in the collection beneath the
     * specified node.
     * 
     * @param node
     *            Node to have a finish node created immediately beneath.
     * @param nodes
     *            Nodes representing concurrent items that need to be sorted
     *            into a cascading finish and re-sorted.
     */
    private void collapseCascadingNodes(AttributeExplorerTreeNode node,
            Collection<? extends AttributeExplorerTreeNode> nodes) {
        // Aggregates data about the nodes.
        LinkedList<AttributeExplorerTreeNode> grades = new LinkedList<AttributeExplorerTreeNode>();
        LinkedList<AttributeExplorerTreeNode> other = new LinkedList<AttributeExplorerTreeNode>();
        LinkedList<AttributeExplorerTreeNode> finishes = new LinkedList<AttributeExplorerTreeNode>();

        // The key is the node's hashCode as a string, and the value is that node's parent entity
        // at the time it was sorted.
        HashMap<String, AttributeExplorerTreeNode> replacementPoints = new HashMap<String, AttributeExplorerTreeNode>();
        // The three lists, the replacement map and this visited list are created once, outside the
        // loop. They keep their contents from one candidate to the next.
        LinkedList<AttributeExplorerTreeNode> visited = new LinkedList<AttributeExplorerTreeNode>();

        // Iterate through all of the nodes given to us.
        for (AttributeExplorerTreeNode candidate : nodes) {
            // Make sure the candidate is not null, that it is an entity tree
            // node, that it is not part of an
            // infinite loop, and that it has not been visited processed already
            // as part of another child.
            if (candidate != null && candidate instanceof AttributeExplorerEntityTreeNode
                    && !((AttributeExplorerEntityTreeNode) candidate).isPartOfInfiniteLoop()
                    && !visited.contains(candidate)) {
                // Put it on the list of visited nodes (so we do not visit it
                // again).
                visited.add(candidate);

                // Get the parent node of this node.
                AttributeExplorerSiblingLevelTreeNode sibling = (AttributeExplorerSiblingLevelTreeNode) candidate
                        .getParent();

                // Make sure the parent is not null BECAUSE if it is, we do not
                // want to create extra
                // sibling nodes from which children must be added.
                if (sibling == null) {
                    // A candidate with no parent is skipped so that no sibling level node has to
                    // be created for it.
                    continue;
                }

                // Sort the children of this node.
                sortChildren(sibling, grades, finishes, other, replacementPoints);

                // Now to recreate the links correctly, we first break ALL OF
                // THE CHILD LINKS.
                breakAllLinks(sibling);

                // Now we recreate all of the links correctly.
                recreateLinksCorrectly(node, sibling, grades, finishes, replacementPoints, other);
            }
        }
    }

    /**
     * Sorts the children of the node into appropriate lists for processing.
     * 
     * @param node
     *            Node to obtain all of the children for.
     * @param grades
     *            Grades list for appending all of the grade nodes to.
     * @param finishes
     *            Finishes and COM list for appending all of the finish and COM
     *            nodes to.
     * @param others
     *            List of all other child nodes beneath the specified node.
     * @param replacementPoints
     *            List for all of the attributes which may create a replacement
     *            point for the other nodes on the tree.
     */
    private void sortChildren(AttributeExplorerTreeNode node,
            LinkedList<AttributeExplorerTreeNode> grades,
            LinkedList<AttributeExplorerTreeNode> finishes,
            LinkedList<AttributeExplorerTreeNode> others,
            HashMap<String, AttributeExplorerTreeNode> replacementPoints) {
        // Iterate through all of the children.
        for (AttributeExplorerTreeNode child : node.getChildrenVector()) {
            // Make sure we only have an entity to work with (no category or
            // whatever).
            if (child == null || !(child instanceof AttributeExplorerEntityTreeNode)) {
                continue;
            }

            // Convert the child to an entity tree node.
            AttributeExplorerEntityTreeNode entity = (AttributeExplorerEntityTreeNode) child;

            // Get the catalog option object type for the entity.
            CatalogOptionObject.Type catType = entity.getAEntity().getCatalogType();

            // If it is a grade node...
            if (catType != null && catType.equals(CatalogOptionObject.Type.grade)) {
                // Grade nodes get no replacement point. recreateLinksCorrectly gives each one its
                // own clone of the sibling level node instead.
                grades.add(entity);
            }
            // else if the catalog type is a finish OR a COM node...
            else if (catType != null && (catType.equals(CatalogOptionObject.Type.finish)
                    || catType.equals(CatalogOptionObject.Type.com))) {
                // Set it as a replacement point.
                replacementPoints.put(entity.hashCode() + "", entity.getParentEntity());

                // Set it for other purposes.
                finishes.add(entity);
            }
            // else (it is something else)
            else {
                // Finish, COM and other nodes store their parent entity under their hashCode as a
                // string. recreateLinksCorrectly reads it back with the same key. The recursion
                // below flattens all descendants into the same lists.
                others.add(entity);

                // Set it as a replacement point.
                replacementPoints.put(entity.hashCode() + "", entity.getParentEntity());
            }

            // We have to process recursively all of the children as well.
            sortChildren(child, grades, finishes, others, replacementPoints);
        }
    }

    /**
     * Breaks all of the relationships of all children (including sub-children)
     * beneath the specified node.
     * 
     * @param node
     *            Node to remove all links from.
     */
    private void breakAllLinks(AttributeExplorerTreeNode node) {
        // Remove all links from every child of the node.
        // We can only do this by traversing each of the children.
        // In case the children change during the traversal (which sometimes
        // happens), it would be ideal
        // to clone the children prior to traversal to avoid the issue.
        for (AttributeExplorerTreeNode child : (Vector<AttributeExplorerTreeNode>) node
                .getChildrenVector().clone()) {
            // The children vector is cloned first because removeFromParent during the recursion
            // changes the live vector. Descendants are detached depth first, then the node itself.
            breakAllLinks(child);
        }

        // Remove this node from its parent.
        node.removeFromParent();
    }

    /**
     * Recreates the links for all of the child nodes of the node specified.
     * Also, if the node has parents or children with the same type of
     * connection, they are connected to this node via the parent.
     * 
     * @param root
     *            Node which contains the parent of the node.
     * @param parent
     *            Parent of the node.
     * @param grades
     *            Grades list for appending all of the grade nodes to.
     * @param finishes
     *            Finishes and COM list for appending all of the finish and COM
     *            nodes to.
     * @param replacementPoints
     *            List for all of the attributes which may create a replacement
     *            point for the other nodes on the tree.
     * @param others
     *            All other child nodes.
     */
    private void recreateLinksCorrectly(AttributeExplorerTreeNode root,
            AttributeExplorerSiblingLevelTreeNode parent,
            LinkedList<AttributeExplorerTreeNode> grades,
            LinkedList<AttributeExplorerTreeNode> finishes,
            HashMap<String, AttributeExplorerTreeNode> replacementPoints,
            LinkedList<AttributeExplorerTreeNode> others) {
        // Make sure the parent is not null.
        if (parent != null) {
            // The sibling level of the parent is given to all re-linked nodes.
            byte level = parent.getSiblingLevel();

            // Add all of the grades as children of the parent node.
            for (AttributeExplorerTreeNode grade : grades) {
                // Create the node to hold all of the other child nodes.
                AttributeExplorerSiblingLevelTreeNode sibling = (AttributeExplorerSiblingLevelTreeNode) parent
                        .clone();

                // Set the level to be the same level given to the parent.
                sibling.setSiblingLevel(level);

                // Set the level to be the same level given to the parent.
                if (grade instanceof AttributeExplorerEntityTreeNode) {
                    ((AttributeExplorerEntityTreeNode) grade).setSiblingLevel(level);
                    ((AttributeExplorerEntityTreeNode) grade).setPartOfCascadingFinishes(true);
                }

                // Add the new sibling level node as a child.
                root.add(sibling);

                // Add the grade node beneath the new sibling level node.
                sibling.addToTree(grade);
            }

            // Add all of the finishes as a sibling of the parent of this node.
            for (AttributeExplorerTreeNode finish : finishes) {
                // The parent that the finish will connect to.
                AttributeExplorerTreeNode finishParent = replacementPoints
                        .get(finish.hashCode() + "");

                // Was the parent null?
                if (finishParent == null) {
                    // There is no parent entity, so a clone of the sibling
                    // level node becomes the new parent.
                    finishParent = (AttributeExplorerTreeNode) parent.clone();
                }

                // Both the parent and the finish take the level of the original sibling node and
                // are marked as part of cascading finishes.
                if (finishParent instanceof AttributeExplorerEntityTreeNode) {
                    ((AttributeExplorerEntityTreeNode) finishParent).setSiblingLevel(level);
                    ((AttributeExplorerEntityTreeNode) finishParent)
                            .setPartOfCascadingFinishes(true);
                }

                if (finish instanceof AttributeExplorerEntityTreeNode) {
                    ((AttributeExplorerEntityTreeNode) finish).setSiblingLevel(level);
                    ((AttributeExplorerEntityTreeNode) finish).setPartOfCascadingFinishes(true);
                }

                // Attach the parent to the root only if it has no parent
                // entity.
                if (finishParent.getParentEntity() == null) {
                    // A parent that has its own parent entity is attached where that entity is.
                    // Only a parent without one, such as a fresh clone, is hung directly under
                    // root.
                    root.add(finishParent);
                }

                finishParent.addToTree(finish);
            }

            // Other nodes are relinked like finishes, but their levels and cascading flags are
            // left unchanged.
            for (AttributeExplorerTreeNode other : others) {
                // The parent that the node will connect to.
                AttributeExplorerTreeNode otherParent = replacementPoints
                        .get(other.hashCode() + "");

                // Was the parent null?
                if (otherParent == null) {
                    // There is no parent entity, so a clone of the sibling
                    // level node becomes the new parent.
                    otherParent = (AttributeExplorerTreeNode) parent.clone();
                }

                // Attach the parent to the root only if it has no parent
                // entity.
                if (otherParent.getParentEntity() == null) {
                    root.add(otherParent);
                }

                otherParent.addToTree(other);
            }

            byte newLevel = (byte) (level + 1);
        }
    }

    /**
     * Prunes out the tree nodes in which there is an attribute with a single
     * possible option choice, when the proxy has the hide single option flag
     * set and the owner allows the options to be pruned.
     * 
     * @param parent
     *            Root of the tree to prune.
     */
    public static final void pruneTree(AttributeExplorerRootTreeNode parent) {
        // A collection of the nodes we want to prune down on the tree.
        List<AttributeExplorerEntityTreeNode> prune = new LinkedList<AttributeExplorerEntityTreeNode>();

        // Aggregate all of the nodes we want to remove.
        Queue<AttributeExplorerTreeNode> queue = new LinkedList<AttributeExplorerTreeNode>();

        // Enqueue all of the children of this node.
        if (parent.getChildCount() > 0) {
            queue.addAll(parent.getChildrenVector());
        }

        // This is a breadth-first walk that only collects nodes. The tree is restructured after
        // the walk, so the queue never sees a half-moved subtree. A pruned node's children are
        // lifted to its parent entity. Without a parent entity, they leave the tree together with
        // the node.
        while (!queue.isEmpty()) {
            // Dequeue the current tree node.
            AttributeExplorerTreeNode leaf = queue.poll();

            // Process if the leaf is KNOWN to be an entity.
            if (leaf instanceof AttributeExplorerEntityTreeNode) {
                // It is an entity tree node, which is what we want (non-leaves
                // and leaves are both entities).
                AttributeExplorerEntityTreeNode entity = (AttributeExplorerEntityTreeNode) leaf;

                // Pruning only occurs if the proxy is an option attribute
                // proxy, so we check.
                if (entity.getAttribute().getAttributeProxy() instanceof OptionAttributeProxy) {
                    // Make a set of the possible option values.
                    SortedSet<PossibleValue> optionValues = new TreeSet<PossibleValue>();

                    // Add the option values.
                    optionValues.addAll(entity.getAttributePossibleValues());

                    // Is there a size of 1?
                    if (optionValues.size() == 1) {
                        // Check to see if the proxy has the hide single option
                        // flag set.
                        if (entity.getAttribute().getAttributeProxy()
                                .isFlagSet("HideSingleOption")) {
                            // The attribute has a single value.
                            Attribute attribute = entity.getAttribute();

                            // Ask the owner whether the options can be pruned.
                            EntityObject object = attribute.getOwner();
                            // Nothing is pruned when the attribute has no owner. The possible
                            // values pass through a sorted set, so a list holding the same value
                            // twice counts as a single option.
                            if (object != null) {
                                boolean attributePrunable = object.prunePossibleOptions(attribute
                                        .getKey());

                                // We can prune the attribute if it returns true
                                // from the prune method.
                                if (attributePrunable) {
                                    // Prune it.
                                    prune.add(entity);
                                }
                            }
                        }
                    }
                }
            }

            // If there is a next level, items to process.
            if (leaf.getChildCount() > 0) {
                // Children of nodes marked for pruning are still scanned, so single options nested
                // beneath them are collected too.
                queue.addAll(leaf.getChildrenVector());
            }
        }

        // Now we remove all of the nodes in the pruning list.
        for (AttributeExplorerEntityTreeNode toprune : prune) {
            // Get the parent node of the node to prune.
            AttributeExplorerTreeNode pruneParent = toprune.getParentEntity();

            // Drop each child to a level higher.
            if (toprune.getChildrenVector() != null && pruneParent != null) {
                // Iterate through all of the children, one-by-one,
                // rearranging them to the new parent.
                for (AttributeExplorerTreeNode child : new LinkedList<AttributeExplorerTreeNode>(
                        toprune.getChildrenVector())) {
                    // Remove the child from the tree.
                    child.removeFromParent();

                    // Add the child to the parent of the node we are pruning.
                    pruneParent.addToTree(child);
                }
            }

            // Remove the pruned node from the tree.
            toprune.removeFromParent();
        }
    }

    /**
     * Prunes out the tree nodes if they are not in the current catalog
     * selection. Nothing is pruned when there is no selection.
     * 
     * @param parent
     *            Root of the tree to prune.
     * @param catalogSelection
     *            The selected catalog name selected or null if there is no
     *            selection.
     */
    public static final void pruneTree(AttributeExplorerRootTreeNode parent, String catalogSelection) {
        // A null selection leaves the tree unchanged.
        if (catalogSelection != null) {
            // A collection of the nodes we want to prune down on the tree.
            List<AttributeExplorerEntityTreeNode> prune = new LinkedList<AttributeExplorerEntityTreeNode>();

            // Aggregate all of the nodes we want to remove.
            Queue<AttributeExplorerTreeNode> queue = new LinkedList<AttributeExplorerTreeNode>();

            // Enqueue all of the children of this node.
            if (parent.getChildCount() > 0) {
                queue.addAll(parent.getChildrenVector());
            }

            while (!queue.isEmpty()) {
                // Dequeue the current tree node.
                AttributeExplorerTreeNode leaf = queue.poll();

                // Process if the leaf is KNOWN to be an entity.
                if (leaf instanceof AttributeExplorerEntityTreeNode) {
                    // It is an entity tree node, which is what we want (non-leaves
                    // and leaves are both entities).
                    AttributeExplorerEntityTreeNode entity = (AttributeExplorerEntityTreeNode) leaf;

                    // All entities of the node must belong to the selected
                    // catalog.
                    boolean handlesCatalog = true;

                    // Iterate through all of the entities, looking for a single
                    // entity which does not have the correct
                    // catalog and simply walk away.
                    for (EntityObject eobj : entity.getEntities()) {
                        // Get the catalog name associated with the entity object.
                        String catName = AttributeExplorerUtilities.getCatalogName(eobj);

                        // If the catalog name is missing or does not match the
                        // selection, then we must remove this node.
                        if (catName != null && catName.equals(catalogSelection)) {
                            // Found a match. Let's go away and process the next
                            // item.
                            continue;
                        }

                        // If we got this far, then the match has failed.
                        handlesCatalog = false;
                        // The first entity with a missing or different catalog name marks the node
                        // for pruning. A node with no entities keeps handlesCatalog true and is
                        // never pruned.
                        break;
                    }

                    // Can the catalog not handle it?
                    if (!handlesCatalog) {
                        // Prune it.
                        prune.add(entity);
                    }
                }

                // If there is a next level, items to process.
                if (leaf.getChildCount() > 0) {
                    // Children of nodes marked for pruning are still scanned. Their removal lifts
                    // survivors to the pruned node's parent entity, as in the single-option prune.
                    queue.addAll(leaf.getChildrenVector());
                }
            }

            // Now we remove all of the nodes in the pruning list.
            for (AttributeExplorerEntityTreeNode toprune : prune) {
                // Get the parent node of the node to prune.
                AttributeExplorerTreeNode pruneParent = toprune.getParentEntity();

                // Drop each child to a level higher.
                if (toprune.getChildrenVector() != null && pruneParent != null) {
                    // Iterate through all of the children, one-by-one,
                    // rearranging them to the new parent.
                    for (AttributeExplorerTreeNode child : new LinkedList<AttributeExplorerTreeNode>(
                            toprune.getChildrenVector())) {
                        // Remove the child from the tree.
                        child.removeFromParent();

                        // Add the child to the parent of the node we are pruning.
                        pruneParent.addToTree(child);
                    }
                }

                // Remove the pruned node from the tree.
                toprune.removeFromParent();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see AttributeExplorerTreeNode#getRootEntityTreeNode()
     */
    public AttributeExplorerEntityTreeNode getRootEntityTreeNode() {
        // This node does not have a root entity node, so we return null.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see AttributeExplorerTreeNode#getRootNode()
     */
    public AttributeExplorerRootTreeNode getRootNode() {
        // Our root is ourself.
        return this;
    }

    public Solution getSolution() {
        return solution;
    }

    public void setSolution(Solution solution) {
        this.solution = solution;
    }

    public boolean isDEFAULT_COLLAPSE() {
        return DEFAULT_COLLAPSE;
    }

    public void setDEFAULT_COLLAPSE(boolean _default_collapse) {
        DEFAULT_COLLAPSE = _default_collapse;
    }

    /**
     * Builds a cloned node from the specified node.
     * 
     * @param clone
     *            Node to build a clone of, adding all of the attributes of this
     *            node.
     * 
     * @return The cloned node.
     */
    protected AttributeExplorerRootTreeNode buildClone(AttributeExplorerRootTreeNode clone) {
        super.buildClone(clone);

        clone.setDEFAULT_COLLAPSE(isDEFAULT_COLLAPSE());
        clone.setEditorMode(getEditorMode());
        clone.setDESTROY_INACTIVE_CATEGORIES(DESTROY_INACTIVE_CATEGORIES);

        if (categoryStates != null) {
            // The map is copied so that edits to the clone's category states do not reach this
            // node. The State values themselves are shared. When categoryStates is null, the clone
            // keeps the empty map from its field initializer.
            clone.categoryStates = new HashMap<String, AECategoryCheckBox.State>();

            for (String category : categoryStates.keySet()) {
                clone.categoryStates.put(new String(category), categoryStates.get(category));
            }
        }

        clone.setCloned(true);

        // Return the fully built clone.
        return clone;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#clone()
     */
    public Object clone() {
        // The solution is passed through the constructor because buildClone does not copy it.
        return buildClone(new AttributeExplorerRootTreeNode(getSolution()));
    }

    /**
     * @return The category states.
     */
    public HashMap<String, AECategoryCheckBox.State> getCategoryStates() {
        return categoryStates;
    }

    /**
     * Sets the category states.
     * 
     * @param states
     *            The category states to set.
     */
    public void setCategoryStates(HashMap<String, AECategoryCheckBox.State> states) {
        // The caller's map is stored without copying, so later changes to it are seen here.
        categoryStates = states;
    }

    /**
     * @return The destroy inactive categories.
     */
    public boolean isDESTROY_INACTIVE_CATEGORIES() {
        return DESTROY_INACTIVE_CATEGORIES;
    }

    /**
     * Sets the destroy inactive categories.
     * 
     * @param destroy
     *            The destroy inactive categories to set.
     */
    public void setDESTROY_INACTIVE_CATEGORIES(boolean destroy) {
        DESTROY_INACTIVE_CATEGORIES = destroy;
    }

    /**
     * Updates category states.
     * 
     * @param states
     *            States to do the updating with.
     */
    public void updateCategoryStates(HashMap<String, AECategoryCheckBox.State> states) {
        // Apply the category states to ourself.
        setCategoryStates(states);

        // Iterate through all of the categories and apply the update.
        for (AttributeExplorerCategoryTreeNode category : getCategories()) {
        	// A category missing from states gets null and is left unchanged. Selection is only
        	// written when it differs from the requested state. states must not be null while any
        	// category exists.
        	AECategoryCheckBox.State state = states.get(category.getCategoryName());
        	
            // Do we do anything?
            if (state == AECategoryCheckBox.State.ON && !category.isCategorySelected()) {
                category.setCategorySelected(true);
            } else if (state == AECategoryCheckBox.State.OFF && category.isCategorySelected()) {
                category.setCategorySelected(false);
            }
        }

        // Now we are finished applying to the tree, so we solve the tree.
        solve();
    }

    public AttributeExplorerMode.AE_MODES getEditorMode() {
        return editorMode;
    }

    public void setEditorMode(AttributeExplorerMode.AE_MODES editorMode) {
        this.editorMode = editorMode;
    }
}
