package net.lanmerex.icelib.ui.attribute.explorer.utility;

import com.dalmedex.icebox.icecore.aspects.utilities.BreadthFirstIceEntityNodeIteration;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import net.lanmerex.icelib.main.CatalogOptionObject;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.ui.attribute.explorer.tree.AttributeExplorerEntityTreeNode;
import net.lanmerex.icelib.ui.attribute.explorer.tree.AttributeExplorerRootTreeNode;
import net.lanmerex.icelib.ui.attribute.explorer.tree.entity.AttributeExplorerEntityObjectWrapper;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode.AE_MODES;
import net.lanmerex.icelib.undo.UndoManager;
import net.dalmedex.icebox.attribute.AllEditorOnTheFlyAttributeInterface;

/**
 * These are stateless static helpers for building and querying the AttributeExplorer.
 */
public class AttributeExplorerUtilities {

	/**
	 * This serves as a factory for the AttributeExplorer's tree
	 * @param solution
	 * @param mode
	 * @param DEFAULT_COLLAPSE
	 * @param DESTROY_INACTIVE_CATEGORIES
	 * @return
	 */
	public static AttributeExplorerRootTreeNode createAttributeExplorerTree(Solution solution, AE_MODES mode, boolean DEFAULT_COLLAPSE, boolean DESTROY_INACTIVE_CATEGORIES) {

		//The root of the tree
		AttributeExplorerRootTreeNode tree =  new AttributeExplorerRootTreeNode(solution);


		//if default collapse needed, set
		tree.setDEFAULT_COLLAPSE(DEFAULT_COLLAPSE);

		tree.setEditorMode(mode);

		tree.setDESTROY_INACTIVE_CATEGORIES(DESTROY_INACTIVE_CATEGORIES);

		// With a null solution, the root is returned empty but still carries the mode and flags
		// set above.
		if (solution != null) {
			//Start from the selected entities
			Collection<EntityObject> entities = new Vector<EntityObject>((Collection) solution.getSelectedEntities());

			//Prepare the objects therein for the AttributeExplorer
			HashMap<Long, EntityObject> attrMap = new HashMap<Long, EntityObject>();
			// One map is shared across every entity's contribution, passed as 'duplicates'. The
			// entities come from a Vector copy, so the loop runs over a snapshot of the selection.
			Collection<AttributeExplorerEntityObjectWrapper> attributeExpEntities =
				AttributeExplorerUtilities.prepareHierarchiesForAttributeExplorer(entities, attrMap, mode);

			//Build on the tree
			tree.addToTree(attributeExpEntities, mode);

			// Collapsing runs only after addToTree, because it works on the nodes already built.
			if (DEFAULT_COLLAPSE) {
				//This method will go through the results and collapse categories accordingly
				tree.applyDefaultCollapse();
			}

			//Clean up
			entities = null;
			attrMap.clear();
			attrMap = null;
			attributeExpEntities = null;

		}

		return tree;
	}


	/* Collects the AttributeExplorer contributions of every non-null entity in 'list'. */
	private static Collection<AttributeExplorerEntityObjectWrapper> prepareHierarchiesForAttributeExplorer(Collection<EntityObject> list, HashMap<Long, EntityObject> duplicates, AE_MODES mode){

		//This variable will collect those entities in a valid state to be passed back 'up' to the AttributeExplorer
		Collection<AttributeExplorerEntityObjectWrapper> rVal = new Vector<AttributeExplorerEntityObjectWrapper>();

		// Null entries are skipped, and results keep the order of 'list'.
		for (EntityObject e : list){
			if (e != null){
				rVal.addAll(e.contributeToAttributeExplorer(duplicates, mode));
			}
		}

		return rVal;
	}



	/**
	 * Returns a sorted Collection of Integers from the Set, lowest value => first in list, highest value => last in list.
	 * @param set
	 * @return
	 */
	public static Collection<Integer> sort(Set<Integer> set) {
		// A null set gives an empty list. For example, {5, 1, 3} gives [1, 3, 5]. A null element
		// makes the sort throw.
		Vector<Integer> rVal = new Vector<Integer>();

		if (set != null) {
			for (Integer value: set) {
				rVal.add(value);
			}
		}

		Collections.sort(rVal);

		return rVal;
	}

	/**
	 * Convenience method to convert a collection to a vector.
	 * @param c Collection
	 * @return Vector
	 */
	public static <E> Vector<E> convertToVector(Collection<E> c) {
		// The result is always a new Vector, never 'c' itself. A null input gives an empty Vector.
		Vector<E> rVal = new Vector<E>();

		if (c != null) {
			rVal.addAll(c);
		}

		return rVal;
	}

	/**
	 * Returns a pre-existing value from Collection 'source' that matches 'candidate' else
	 * a new value is created from the candidate, inserted into Collection 'source' and returned
	 * @param candidate
	 * @param objectDescription
	 * @param source
	 * @return pre-existing value from 'source' else the new value
	 */
	public static PossibleValue getPossibleValue(String candidate, String objectDescription,
			Collection<PossibleValue> source) {

		PossibleValue rValue = null;

		if (source != null && candidate != null) {
			for (PossibleValue value: source) {
				if (value != null) {
					if (value.equals(candidate)){
						rValue = value;
						break;
					}
				}
			}

		}

		// A null candidate returns null and adds nothing. A null source still gets a new value
		// back, but nothing stores it.
		if (candidate != null) {
			if (rValue == null) {
				rValue = new PossibleValue(candidate, objectDescription);
				if (source != null) {
					source.add(rValue);
				}
			}
		}

		return rValue;
	}

	/**
	 * Removes all 'Dynamic' (or AllEditorOnTheFlyAttributeInterface (OnTheFly)) Attributes for AttributeExplorer iteration
	 * @param solution
	 */
	public static void removeDynamicAttributesForOnTheFlyAttributeInterface(final Solution solution) {

		// Undo is switched off so these removals are not recorded. The caller's previous undo
		// setting is restored afterwards.
		boolean restoreUndo = UndoManager.isUndoOn();
		UndoManager.setUndoOn(false);

		//Dynamic Attributes can have a dramatic effect on the AttributeExplorer
		if (solution != null) {
			for(IceEntity child: BreadthFirstIceEntityNodeIteration.iterable(solution)) {
				if(child instanceof AllEditorOnTheFlyAttributeInterface) {
					((AllEditorOnTheFlyAttributeInterface) child).removeOnTheFlyAttribute();
				}
			}
		}

		UndoManager.setUndoOn(restoreUndo);
	}

	/**
	 * Adds all 'Dynamic' (or AllEditorOnTheFlyAttributeInterface (OnTheFly)) Attributes for AttributeExplorer iteration
	 * @param solution
	 */
	public static void addDynamicAttributesForOnTheFlyAttributeInterface(final Solution solution) {
		// The undo handling mirrors the remove method: additions are not recorded, and the prior
		// setting is restored.
		boolean restoreUndo = UndoManager.isUndoOn();
		UndoManager.setUndoOn(false);

		//Dynamic Attributes can have a dramatic effect on the AttributeExplorer
		if (solution != null) {
			@SuppressWarnings("deprecation")
			Iterator<?> it = solution.getBreadthFirstEnumerationIterator();
			while (it.hasNext()){
				Object child = it.next();

				if (child instanceof AllEditorOnTheFlyAttributeInterface) {
					((AllEditorOnTheFlyAttributeInterface) child).addOnTheFlyAttribute();
				}
			}
		}

		UndoManager.setUndoOn(restoreUndo);
	}

	/**
	 * Returns all of the attribute IDs that share the same alternate name as any of the given attribute IDs
	 * @param attributeIDs
	 * @return
	 */
	public static Collection<String> getAllAttributeIDsForAlternateName(Collection<String> attributeIDs) {
		Collection<String> rValues = new TreeSet<String>();

		// Each ID is resolved to its alternate name, or to itself if it has none. Then every ID
		// sharing that name is collected. Example: if A and B both map to "Height", input [A]
		// gives {A, B}. The TreeSet sorts the result and removes duplicates.
		for (String arg : attributeIDs) {
			String value = Solution.getWorldAlternateAttributeNames().get(arg);

			if (value == null) {
				value = arg;
			}

			for (Map.Entry<String, String> entry : Solution.getWorldAlternateAttributeNames().entrySet()) {
				if (entry.getValue().equals(value)) {
					rValues.add(entry.getKey());
				}
			}
		}

		return rValues;
	}

	/**
	 * Returns all of the attribute IDs mapped to the given alternate name, or an empty collection if there are none
	 * @param name
	 * @return
	 */
	public static Collection<String> getAllAttributeIDsForAlternateName(String name) {
		Collection<String> rValues = Solution.getWorldAlternateNamesToAttributeID().get(name);

		// Callers always get a collection, never null. It is an empty LinkedList when the name is
		// unknown.
		if (rValues == null) {
			rValues = new LinkedList<String>();
		}

		return rValues;
	}


	public static void applyChangesForAttribute(String attribute, String value, EntityObject targetEntity, boolean setSolutionAndSaveModified) {

		// A null entity does nothing. The solution is marked modified whatever
		// setSolutionAndSaveModified says.
		if (targetEntity != null) {
			if (targetEntity.getSolution() != null) {
				targetEntity.getSolution().setIceFileModified(true);
			}
			targetEntity.applyChangesForAttribute(attribute, value, setSolutionAndSaveModified, true, true);
		}
	}

	//Returns all of the catalog names for catalog-relevant entities present in this Attribute Explorer
	public static Collection<String> getAllCatalogNames(AttributeExplorerRootTreeNode root) {
		// The TreeSet keeps the names sorted and unique. Entities without a catalog name are
		// skipped.
		Collection<String> rValue = new TreeSet<String>();

		if (root != null) {
			Collection<AttributeExplorerEntityTreeNode> eeNodes = root.getAllEntityTreeNodes();

			for (AttributeExplorerEntityTreeNode eeNode : eeNodes) {
				Collection<EntityObject> entities = eeNode.getEntities();

				if (entities != null) {
					for (EntityObject e : entities) {
						String catalogName = getCatalogName(e);

						if (catalogName != null) {
							rValue.add(catalogName);
						}
					}
				}
			}
		}

		return rValue;


	}

	/**
	 * low-level method. Relies on getCurrentOption() of the entity - no guarantee thereof.
	 * @param e
	 * @return
	 */
	public static String getCatalogName(EntityObject e) {
		String rValue = null;

		// Only a TypeableEntity can yield a name, and others return null. getCurrentOption() must
		// not be null here.
		if (e instanceof TypeableEntity) {
			TypeableEntity tE = (TypeableEntity) e;
			CatalogOptionObject cOO = tE.getCurrentOption().getCatalogPart();

			if (cOO != null) {
				rValue = cOO.getCatalog().getProduceCode();
			}
		}

		return rValue;
	}
}
