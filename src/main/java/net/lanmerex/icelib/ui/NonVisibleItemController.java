package net.lanmerex.icelib.ui;

import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.kingmaker.entity.nonvisible.NonVisibleKingMakerCatalogItem;
import com.dalmedex.icebox.icecore.nonvisibles.system.BasicCatalogPartCatalogItem;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.undo.iceobjects.HashMapWithUndo;

/**
 * <p>
 * Title: NonVisibleItemController
 * </p>
 * <p>
 * Description: Keeps track of the non visible items of a solution and their quantities
 * </p>
 */
public class NonVisibleItemController {
    private static final long serialVersionUID = 1L;

    // singleton instance
    private static NonVisibleItemController instance = null;
    
    /**
     * Keys are NonVisibleItem and values are Integer quantities. Lookups rely on
     * NonVisibleItem.equals and hashCode.
     */
    private HashMapWithUndo quantityMap;
    
    private List<TypeableEntity> waiting; 

    /**
     * The one temporary item created by addEntity. It is never a key of quantityMap.
     */
    private NonVisibleItem volatileEntity;
    private Solution mySolution;
    

    /**
     * constructor
     * 
     */
    private NonVisibleItemController(Solution aSolution) {
    	mySolution = aSolution;
    	quantityMap = new HashMapWithUndo();
		waiting = new LinkedList();
    }

    /**
     * Create the singleton instance of this class if there is none
     *
     * @return NonVisibleItemController singleton
     */
    public static NonVisibleItemController createInstance(Solution aSolution) {
        // A later call with a different solution still returns the first controller, bound to its
        // first solution, until destroy() clears it.
        if (instance == null)
            instance = new NonVisibleItemController(aSolution);
        return instance;
    }

    /**
     * Return the singleton instance of this class
     *
     * @return NonVisibleItemController singleton
     */
    public static NonVisibleItemController getInstance() {
        return instance;
    }

    /**
     * clear the instance
     */
    public static void destroy() {
        instance = null;
    }

    /**
     * Add an entity to the palette without incrementing the quantity
     *
     * @param entity entity to be added.
     * @param isDragging
     * @return
     */
    public NonVisibleItem addEntity(TypeableEntity entity, boolean isDragging) {
        // clone it
        TypeableEntity clone = (TypeableEntity) entity.clone();

        // destroy the old temp entity
        destroyTempEntity();

        // create the N.V.I. entity
        NonVisibleItem nvi = new NonVisibleItem(clone);
        // The temporary item starts non-quotable with quantity 1. It goes into the solution tree
        // but not into quantityMap, so createTree does not list it.
        nvi.setQuotable(false);

        //  new temp entity
        volatileEntity = nvi;

        // set the quantity temporary
        nvi.getEntity().setNonVisibleQuantity(1);
        nvi.getEntity().setNonVisible(true);

        // add the entity to the solution
        mySolution.addToTree(nvi.getEntity());

        return nvi;
    }

    /**
     * update an entity and its quantity
     *
     * @param nvi the item to be updated.
     * @param quantity quantity of entity
     */
    public void updateEntity(NonVisibleItem nvi, int quantity, boolean makeObjectTransparent) {
        /*
		 * Place a duplicate of this unless it already exists
		 */
        NonVisibleItem exactEntity = getExactEntity(nvi);

        // get the N.V.I. object
        NonVisibleItem nviItem = exactEntity == null ? nvi : exactEntity;

        // The stored item gets the entity returned by clone() rather than the caller's instance.
        nviItem.setEntity((TypeableEntity) nviItem.getEntity().clone());

        // The temporary item is cleared first, so the lookup inside removeEntity can match only a
        // stored key.
        destroyTempEntity();
        nviItem.setQuotable(true);
        nviItem.getEntity().setNonVisibleQuantity(quantity);
        nviItem.getEntity().setNonVisible(true);

        //remove old entity
        removeEntity(nviItem);
        //add the entity to the solution
        if (makeObjectTransparent) {
            // When makeObjectTransparent is false, the quantity is still recorded, but nothing is
            // added to the solution tree.
            mySolution.addToTree(nviItem.getEntity());
        }

        //initialise the quantity
        quantityMap.put(nviItem, quantity);
    }

    /**
     * Walks the given entity and all of its descendants without changing them
     *
     * @param entity the entity to be walked
     */
    private void makeNonReflective(EntityObject entity) {

        // process the children
        for (int i = 0; i < entity.getChildCount(); i++) {
            EntityObject childEntity = (EntityObject) entity.getChildAt(i);
            makeNonReflective(childEntity);
        }
    }

    /**
     * Destroy the old temporary entity
     */
    public void destroyTempEntity() {
        // Any previous temporary item is removed, so at most one temporary item exists at a time.
        if (volatileEntity != null)
            mySolution.remove(volatileEntity);
        volatileEntity = null;
    }

    /**
     * Check whether the given entity exist in the palette
     *
     * @param entity the entity to be checked
     * @return true when the entity exists
     */
    public boolean exists(NonVisibleItem entity) {
    	Set nvis = quantityMap.keySet();
    	
    	// Matches by equals over every key, then against the temporary item, which is not a key.
    	for(Iterator i = nvis.iterator(); i.hasNext(); ) {
    		if (entity.equals(i.next())) {
    			return true;
    		}
    	}

        if (volatileEntity != null && entity.equals(volatileEntity))
            return true;

        return false;
    }

    /**
     * Get the quantity of entities in the palette
     *
     * @param noVisibleItem the item to be checked
     * @return quantity of the entity
     */
    public int getQuantity(NonVisibleItem noVisibleItem) {
        Object val = quantityMap.get(noVisibleItem);

        if (val != null) {
            return ((Integer) val).intValue();
        }

        // A key that is not found reports 1 whenever a temporary item exists, the quantity
        // addEntity gives it; otherwise it reports 0.
        if (volatileEntity != null) {
            return 1;
        }

        return 0;
    }


    /**
     * remove the given entity from the palette
     *
     */
    public void removeEntity(NonVisibleItem entity) {
    	
    	NonVisibleItem exactEntity = getExactEntity(entity);
    	  
        if (exactEntity != null) {
            quantityMap.remove(exactEntity);
            mySolution.remove(exactEntity);
            exactEntity = null;
        }
    }

    /**
     * get the items in the palette grouped by manufacturer and catalog
     *
     * @return the root node of the tree of items
     */
    public synchronized DefaultMutableTreeNode createTree() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("No non-visible items");

		DefaultMutableTreeNode customRoot = new DefaultMutableTreeNode("Custom Items");

		// contains all the items that will be removed because they are not in 
		// the solution anymore
		List removalList = new ArrayList();

		// Tree shape: manufacturer, then catalog, then item. Custom items go under "Custom Items",
		// which is appended last and only when it has children.
		Set set = quantityMap.keySet();

		for (Iterator i = set.iterator(); i.hasNext();) {
			NonVisibleItem nvi = (NonVisibleItem)i.next();
			
			// make sure the item is there
			if (!isInSolution(nvi.getEntity())) {
				// get the item to be removed later.
				removalList.add(nvi);
			} else {
				// use a new or a existing child
				if (nvi.isCustom()) {
					customRoot.add(new DefaultMutableTreeNode(nvi));
				} else {
					DefaultMutableTreeNode manufacturerChild = getChildByText(root, nvi.getManufacturer());
					if (manufacturerChild == null) {
						manufacturerChild = new DefaultMutableTreeNode(nvi.getManufacturer());
						root.add(manufacturerChild);
					}
                    String catalog = nvi.getCatalog();

                    DefaultMutableTreeNode catalogChild = null;

                    // With a null catalog, the item hangs directly under its manufacturer node.
                    if (catalog != null) {
                        catalogChild = getChildByText(manufacturerChild, catalog);

                        if (catalogChild == null) {
                            catalogChild = new DefaultMutableTreeNode(nvi.getCatalog());
                            manufacturerChild.add(catalogChild);
                        }
                    }


					DefaultMutableTreeNode nviChild = new DefaultMutableTreeNode(nvi);
                    if (catalogChild != null)
    					catalogChild.add(nviChild);
                    else
                        manufacturerChild.add(nviChild);
				}
			}
		}

		// Stale keys are removed after the loop, so the key set is not changed while it is being
		// iterated.
		for (Iterator i = removalList.iterator(); i.hasNext();) {
			quantityMap.remove((NonVisibleItem)i.next());
		}

		if (customRoot.getChildCount() > 0) {
			root.add(customRoot);
		}
		
		return root;
    }

    /**
     * gets the child from the Node which has the given text as user object
     * @param node
     * @param text
     * @return the found child or null
     */
    private DefaultMutableTreeNode getChildByText(DefaultMutableTreeNode node, String text) {
		Enumeration children = node.children();
		
		while (children.hasMoreElements()) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode)children.nextElement();
			
			// text must be non-null, so a null manufacturer name fails here.
			if (text.equals(child.getUserObject())) {
				return child;
			}
		}
		return null;
	}

    /**
     * Select the entities in this palette that match the given list
     *
     * @param entitiesToSelect list to be selected in this palette
     * @return the entities selected
     */
    public List<NonVisibleItem> selectEntities(List<NonVisibleItem> entitiesToSelect) {
        List<NonVisibleItem> selectedItems = new ArrayList<NonVisibleItem>();

        // The selection is cleared once, then every item found is added to it. Entries may be null
        // when the item has no match in the palette.
        mySolution.clearSelection();

        for (NonVisibleItem nvi : entitiesToSelect) {
            TypeableEntity ent = getEntityFromSolution(nvi.getEntity());

            if (ent != null) {
                selectedItems.add(selectNonvisibleEntityInSolution(nvi.getEntity()));
            }
        }

        return selectedItems;
    }

    /**
     * Select the given entity in the palette
     *
     * @param entity the entity to be selected
     * @return the selected non visible item
     */
    public NonVisibleItem selectEntity(TypeableEntity entity) {
        NonVisibleItem nonVisibleItem = null;

        // select this nonVisibleObject in the solution tree
        TypeableEntity ent = getEntityFromSolution(entity);

        // The selection is cleared only when the entity is found, so a miss leaves the current
        // selection as it was.
        if (ent != null) {
            mySolution.clearSelection();
            nonVisibleItem = selectNonvisibleEntityInSolution(entity);
        }

        return nonVisibleItem;
    }

    /**
     * @param entity
     */
    private NonVisibleItem selectNonvisibleEntityInSolution(TypeableEntity entity) {
        // ensure the solution tree will contain this item
        mySolution.addToTree(entity);

        // select the item
        entity.setSelected(true);

        // get the items properties from the palette and return
        return getExactEntity(new NonVisibleItem(entity));
    }

    /**
     * @param entity
     * @return the matching non visible entity of the solution, or null
     */
    public TypeableEntity getEntityFromSolution(TypeableEntity entity) {
        List<TypeableEntity> objectsFound = mySolution.getChildrenByClass(TypeableEntity.class, true, true);

        for (TypeableEntity candidate : objectsFound) {
            // The cheap non-visible and id filter runs first. The full equals check, which wraps
            // and solves both entities, runs only on id matches.
            if (candidate.isNonVisible() && candidate.getId().equals(entity.getId())) {
                NonVisibleItem item = new NonVisibleItem(candidate);

                if (item.equals((new NonVisibleItem(entity))))
                    return candidate;
            }
        }
        return null;
    }


    /**
     * @param entity
     * @return true if a matching non visible entity is in the solution
     */
    private boolean isInSolution(TypeableEntity entity) {
        List<TypeableEntity> objectsFound = mySolution.getChildrenByClass(TypeableEntity.class, true, true);

        for (TypeableEntity candidate : objectsFound) {
            if (candidate.isNonVisible() && candidate.getId().equals(entity.getId())) {
                // Compares the entities directly, so unlike getEntityFromSolution it wraps nothing
                // and triggers no solve.
                if (validateEntitiesEqual(entity, candidate))
                    return true;
            }
        }

        return false;
    }

    /**
     * Mirrors NonVisibleItem.validateEntities check for check. Changing one without the other
     * makes createTree and equals disagree about which items are still present.
     */
    private boolean validateEntitiesEqual(TypeableEntity one, TypeableEntity two) {
		// check current option
		if (!one.getCurrentOption().getId().equals(two.getCurrentOption().getId())) {
			return false;
		}

		// check current type
		if (!one.getCurrentType().getId().equals(two.getCurrentType().getId())) {
			return false;
		}
		
		// check location based attributes
		if (one.containsAttributeKey("IsLocationBasedNonVisibleItem") ||
				two.containsAttributeKey("IsLocationBasedNonVisibleItem")) {
			List list = new ArrayList();
			list.add("IsLocationBasedNonVisibleItem");
			if (!one.compareAttributeList(two, list)) {
				return false;
			}

			list.clear();
			list.add("Location_Tag_Non_Visible");
			if (!one.compareAttributeList(two, list)) {
				return false;
			}
		}

		if (one instanceof TransformableEntity && two instanceof TransformableEntity) {
			// check custom flag
			if (((TransformableEntity) one).isCustom() != ((TransformableEntity) two).isCustom()) {
				return false;
			}
			// if custom -- check sku
			if (((TransformableEntity) one).isCustom()) {
				if (!((TransformableEntity) one).getSKU().equals(((TransformableEntity) two).getSKU())) {
					return false;
				}
			}
		}

		List list1 = one.getChildrenByClass(TypeableEntity.class, false, true);
		List list2 = two.getChildrenByClass(TypeableEntity.class, false, true);

		if (list1.size() != list2.size()) {
			return false;
		}

		for (int i = 0; i < list1.size(); i++) {
			if (!validateEntitiesEqual((TypeableEntity) list1.get(i), (TypeableEntity) list2.get(i))) {
				return false;
			}
		}

		return true;
	}

    /**
     * check whether the given non visible object is quotable
     *
     * @param entity entity to be checked
     */
    public boolean isQuotable(TypeableEntity entity) {
        // The stored item's flag wins. Otherwise an entity is quotable only when its node parent
        // is a BasicCatalogPartCatalogItem or a NonVisibleKingMakerCatalogItem.
        NonVisibleItem exactEntity = getExactEntity(new NonVisibleItem(entity));

        if (exactEntity != null) {
            return exactEntity.isQuoteable();
        } else if (entity == null) {
            return false;
        } else if (entity.getAspect(IceNodeAspect.class).getParent() instanceof BasicCatalogPartCatalogItem
                || entity.getAspect(IceNodeAspect.class).getParent() instanceof NonVisibleKingMakerCatalogItem) {
            return true;
        }
        return false;
    }

    /**
     * Get the entities that have the same type
     * @param item
     * @return
     */
    public List<NonVisibleItem> getAlikeEntities(NonVisibleItem item) {
		List result = new LinkedList();
		
		// The item is added up front, so it appears twice when it is also a key or the temporary
		// item.
		result.add(item); // always add item
		
		Set keys = quantityMap.keySet();
		
		for (Iterator i = keys.iterator(); i.hasNext();) {
			NonVisibleItem match = (NonVisibleItem)i.next();
			if (item.validateType(match)) {
				result.add(match);
			}
		}
		
		// add the volatile entity
		if (volatileEntity != null && item.validateType(volatileEntity)) {
			result.add(volatileEntity);
		}
		
		return result;
	}

    /**
     * gets the exact entity in the Palette that matches item
     * @param item
     * @return the exact entity or null if none is found
     */
    public NonVisibleItem getExactEntity(NonVisibleItem item) {
		Set keys = quantityMap.keySet();
		
		NonVisibleItem exactEntity = null;
		
		// Returns the first equal key in the key set's iteration order, and falls back to the
		// temporary item only when no key matches.
		for (Iterator i = keys.iterator(); i.hasNext();) {
			NonVisibleItem match = (NonVisibleItem)i.next();
			if (item.equals(match)) {
				exactEntity = match;
				break;
			}
		}

        if (exactEntity == null) {
            if (volatileEntity != null && item.equals(volatileEntity)) {
                exactEntity = volatileEntity;
            }
        }
        return exactEntity;
	}

	/**
	 * Removes all the Non visible duplicates from the items from the palette
	 */
	public void removeDuplicates() {
		List alikeList = new LinkedList();

		// Keys are first copied into a list because updateEntity removes and re-puts keys in
		// quantityMap. The map quantity is written onto each entity so the second pass can read it
		// back.
		for (Iterator i = quantityMap.keySet().iterator(); i.hasNext();) {
			NonVisibleItem nvi = (NonVisibleItem)i.next();
			int quantity = getQuantity(nvi);
			// Rewriting the tag creates TagName1 with "" on entities that lack it.
			nvi.setTag(nvi.getTag());
			nvi.getEntity().setNonVisibleQuantity(quantity);
			alikeList.add(nvi);
		}

		for (Iterator i = alikeList.iterator(); i.hasNext(); ) {
			NonVisibleItem nvi = (NonVisibleItem)i.next();
			updateEntity(nvi, nvi.getEntity().getNonVisibleQuantity(), true);
		}
    }
    
    public void setAllQuotable(boolean quotable) {
    	// Only stored keys are changed; the temporary item keeps its own flag.
    	for(Iterator i = quantityMap.keySet().iterator(); i.hasNext(); ) {
			((NonVisibleItem)i.next()).setQuotable(quotable);
    	}
    }
    

    public void addWaitingItem(TypeableEntity entity, int quantity) {
    	entity.setNonVisible(true);
    	// Queued entities are neither wrapped nor counted until addWaitingItems imports them.
    	entity.setNonVisibleQuantity(quantity);
    	
    	waiting.add(entity);
    }
    
    public void addWaitingItems() {
    	for(Iterator i = waiting.iterator(); i.hasNext(); ) {
    		importEntity((TypeableEntity)i.next());
    	}
    	
    	waiting.clear();
    }
    
    private void importEntity(TypeableEntity entity) {
        // The quantity is read before the constructor solves the entity and written back
        // afterwards, so the queued value is what gets recorded.
        int quantity = entity.getNonVisibleQuantity();
        
        NonVisibleItem nvi = new NonVisibleItem(entity);
        nvi.setTag(""); // make sure there is an attribute
        nvi.setQuotable(true);
	    nvi.getEntity().setNonVisibleQuantity(quantity);
	    nvi.getEntity().setNonVisible(true);
	    
	    
	    makeNonReflective(nvi.getEntity());
	    
	    // Without a solution, the item is only recorded in quantityMap.
	    if (mySolution != null) {
		    mySolution.addToTree(nvi.getEntity());
	    }

        // record the quantity
        quantityMap.put(nvi, quantity);
    }

    /**
     * get the custom or non custom entities in the quantity map
     * @param custom
     * @return
     */
    public List<NonVisibleItem> getItems(boolean custom) {
        List result = new LinkedList();

        for (Iterator i = quantityMap.keySet().iterator(); i.hasNext();) {
            NonVisibleItem nvi = (NonVisibleItem) i.next();
            // Entities that are not TransformableEntity are never returned, whichever value custom
            // has.
            if (nvi.getEntity() instanceof TransformableEntity) {
                if (((TransformableEntity) nvi.getEntity()).isCustom() == custom) {
                    result.add(nvi);
                }
            }
        }

        return result;
    }

    /**
     * Gets the custom item with the given SKU from the quantity map
     * @param partNumber
     * @return The NoVisibleItem associated with the part number or null if none exists
     */
    public NonVisibleItem getCustomItem(String partNumber) {
        List entries = getItems(true);

        for (Iterator i = entries.iterator(); i.hasNext();) {
            NonVisibleItem nvi = (NonVisibleItem) i.next();

            if (nvi.getEntity().getSKU().equals(partNumber)) {
                return nvi;
            }
        }

        return null;
    }

    /**
     * Gets all the items that have the same part number as the entity
     * @param entity
     */
    public List<NonVisibleItem> getMatchingItems(boolean custom, TypeableEntity entity) {
        List<NonVisibleItem> result = new LinkedList<NonVisibleItem>();

        for (Iterator i = quantityMap.keySet().iterator(); i.hasNext();) {
            NonVisibleItem nvi = (NonVisibleItem) i.next();

            if (nvi.getEntity() instanceof TransformableEntity) {
                if (((TransformableEntity) nvi.getEntity()).isCustom() == custom) {
                    // An entity without a part number matches nothing, so the result is empty.
                    if (entity.getPartNumber() != null && nvi.getEntity() != null
                            && entity.getPartNumber().equals(nvi.getEntity().getPartNumber())) {
                        result.add(nvi);
                    }
                }
            }
        }

        return result;
    }
}
