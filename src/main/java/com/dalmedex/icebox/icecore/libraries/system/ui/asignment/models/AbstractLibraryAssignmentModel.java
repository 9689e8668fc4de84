/*
 * Groups the selected entities and their descendants into model items, mapping each item to the
 * entities it stands for. update rebuilds the map under the solution's read lock, and subclasses
 * decide through findItemForEntity which item an entity belongs to. Applying an assignment writes
 * it to every entity of an item. The entities are then filed again under the item found for the
 * first of them. All map access is synchronized on the map.
 */
package com.dalmedex.icebox.icecore.libraries.system.ui.asignment.models;

import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.libraries.system.IceLibrary;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.links.IceLibraryLinksHostAspect;
import com.dalmedex.icebox.icecore.libraries.system.ui.asignment.utils.IceLibraryUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.lanmerex.icelib.main.Solution;

/**
 * Base implementation for {@link IceLibraryAssignmentModel}
 * 
 */
public abstract class AbstractLibraryAssignmentModel implements IceLibraryAssignmentModel
{
	private final IceLibrary library;
	/**
	 * Entities whose items are equal share one list.
	 */
	private final Map<IceLibraryAssignmentModelItem, List<IceEntity>> modelItemToEntitiesMap;
	
	public AbstractLibraryAssignmentModel(IceLibrary library)
	{
		this.library = library;
		modelItemToEntitiesMap = new HashMap<>();
	}

	@Override
	public Set<IceLibraryAssignmentModelItem> getItems()
	{
		synchronized (modelItemToEntitiesMap)
		{
			// Returns a copy, so callers can iterate while the map is rebuilt.
			return new HashSet<>(modelItemToEntitiesMap.keySet());
		}
	}

	@Override
	public void update(Solution solution)
	{
		synchronized (modelItemToEntitiesMap)
		{
			// The map is cleared before the lock is taken, so a failure while reading leaves the
			// model empty.
			modelItemToEntitiesMap.clear();
			solution.getReadLock();
			try
			{
				List<IceEntity> selectedEntities = solution.getSelectedIceEntities();
				for (IceEntity selectedEntity : selectedEntities)
				{
					addEntityToModel(selectedEntity, selectedEntities);
				}
			}
			finally
			{
				solution.releaseReadLock();
			}
		}
	}
	
	private void addEntityToModel(IceEntity entity, List<IceEntity> selectedEntities)
	{
		if (isEntityLinkable(entity))
		{
			IceLibraryAssignmentModelItem item = findItemForEntity(entity);
			List<IceEntity> itemEntities = modelItemToEntitiesMap.get(item);
			if (itemEntities == null)
			{
				itemEntities = new ArrayList<>();
				modelItemToEntitiesMap.put(item, itemEntities);
			}

			itemEntities.add(entity);
		}
		
		// Children are walked even when the parent is not linkable. Selected children are skipped
		// because update's loop visits them; selecting A and its child B adds B once.
		for (IceEntity child : NodeAspectUtilities.getChildren(entity))
		{
			if (!selectedEntities.contains(child))
			{
				addEntityToModel(child, selectedEntities);
			}
		}		
	}

	@Override
	public void applyAssignmentToItem(IceLibraryAssignmentModelItem item, List<IceLibraryItemShell> assignments)
	{
		synchronized (modelItemToEntitiesMap)
		{
			List<IceEntity> itemEntities = modelItemToEntitiesMap.remove(item);
			// An unknown item, or one with no entities, changes nothing.
			if (itemEntities != null && !itemEntities.isEmpty())
			{
				for (IceEntity entity : itemEntities)
				{
					IceLibraryUtils.applyAssignmentToEntity(entity, assignments, getLibrary());
				}
	
				// All these entities just got the same assignment, so the first one's item stands
				// for the group. Two entities under X that now map to Y join any list Y already
				// has.
				IceLibraryAssignmentModelItem newItem = findItemForEntity(itemEntities.get(0));
				List<IceEntity> newItemEntities = modelItemToEntitiesMap.get(newItem);
				if (newItemEntities == null)
				{
					modelItemToEntitiesMap.put(newItem, itemEntities);
				}
				else
				{
					newItemEntities.addAll(itemEntities);
				}
			}
		}
	}
	
	@Override
	public void clearItemAssignment(IceLibraryAssignmentModelItem item)
	{
		// Clearing is applying an empty list of shells.
		applyAssignmentToItem(item, new ArrayList<IceLibraryItemShell>());
	}
	
	/**
	 * Checks {@link IceLibraryLinksHostAspect} of an entity.
	 * 
	 * @param entity Entity to be checked
	 * @return True, if the entity is linkable to library passed in constructor
	 */
	protected boolean isEntityLinkable(IceEntity entity)
	{
		IceLibraryLinksHostAspect aspect = entity.findAspect(IceLibraryLinksHostAspect.class);
		return aspect != null ? aspect.isLinkableToLibrary(library) : false;
	}
	
	/**
	 * Finds library assignment model item for an entity.
	 * 
	 * @param entity Entity to find model item for
	 * @return {@link IceLibraryAssignmentModelItem} corresponding to the entity
	 */
	protected abstract IceLibraryAssignmentModelItem findItemForEntity(IceEntity entity);
	
	protected IceLibrary getLibrary()
	{
		return library;
	}

}
