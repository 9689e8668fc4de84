/*
 * Groups custom catalog items as tree children so they can be merged into a solution's existing
 * container. locateExistingMergableContainer asks the target solution for its container, and
 * mergeToExisting moves every entity child into it. getId and getDescription return this class's
 * own fields, which in the shown code are assigned only through setId and setDescription.
 */
package com.dalmedex.icebox.icecore.nonvisibles.system;

import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.EntityObjectFilter;
import net.lanmerex.icelib.main.MergableContainer;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;

public class CustomCatalogItemContainer extends EntityObject implements MergableContainer
{

	private static final long serialVersionUID = 7612562735366510564L;
	/**
	 * These shadow the superclass identity: getId and getDescription read them instead of the
	 * values given to the super constructor.
	 */
	private String id;
	private String description;

	public CustomCatalogItemContainer(String id)
	{
		super(id, "Custom Catalog Item Container");
	}

	public CustomCatalogItemContainer(String id, String description)
	{
		super(id, description);
	}

	public CustomCatalogItemContainer()
	{
		this("Custom Catalog Item Container", "Custom Catalog Item Container");
	}

	public CustomCatalogItemContainer buildClone(CustomCatalogItemContainer clone)
	{
		super.buildClone(clone);
		return clone;
	}

	@Override
	public Object clone()
	{
		// The clone is built from the overriding getters, so it takes this class's own id and
		// description fields.
		CustomCatalogItemContainer clone = new CustomCatalogItemContainer(getId(), getDescription());
		return buildClone(clone);
	}

	@Override
	public String getDescription()
	{
		return description;
	}

	@Override
	public String getId()
	{
		return id;
	}

	@Override
	public void setDescription(String desc)
	{
		description = desc;
	}

	@Override
	public void setId(String id)
	{
		this.id = id;
	}

	@Override
	public MergableContainer locateExistingMergableContainer(Solution targetSolution)
	{
		return targetSolution.getCustomCatalogItemContainer();
	}

	@Override
	public void mergeToExisting(MergableContainer targetContainer)
	{
		// A target that is not a CustomCatalogItemContainer is ignored, and nothing moves.
		if (targetContainer != null && targetContainer instanceof CustomCatalogItemContainer)
		{
			CustomCatalogItemContainer target = (CustomCatalogItemContainer) targetContainer;
			// The children are collected first, so adding them to the target does not change the
			// child collection while it is being iterated.
			List<EntityObject> items = new ArrayList<EntityObject>();
			for (Iterator iterator = NodeAspectUtilities.getFilteredChildren(this, new EntityObjectFilter()).iterator(); iterator.hasNext();)
			{
				EntityObject item = (EntityObject) iterator.next();
				items.add(item);
			}
			for (EntityObject item : items)
			{
				target.addToTree(item, -1);
			}
		}
	}

	@Override
	protected boolean buildDownTreeBeforeAdd()
	{
		return true;
	}

	/**
	 * Wraps a single item in a new container that carries the default id and description.
	 */
	public static CustomCatalogItemContainer buildContainerForEntity(CustomCatalogItem targetEntity)
	{
		CustomCatalogItemContainer container = new CustomCatalogItemContainer();
		container.addToTree(targetEntity);
		return container;
	}

	/**
	 * Deliberately empty: the container itself draws nothing in 2D.
	 */
	@Override
	public void draw2D(int mode, Ice2DContainer container, SolutionSetting options)
	{

	}
}
