/*
 * Groups custom non-visible items under one container entity that can merge into the solution's
 * existing custom container. locateExistingMergableContainer finds that target through the
 * Solution, and mergeToExisting adds each of this container's children to it. A target that is
 * null or not a CustomNonVisibleItemContainer is ignored and nothing is moved.
 */
package net.lanmerex.icelib.custom;

import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.MergableContainer;
import net.lanmerex.icelib.main.Solution;

public class CustomNonVisibleItemContainer extends EntityObject implements NonVisibleItemContainer
{
	private String id;

	private String description;

	/**
	 * The one-argument form supplies the default description.
	 */
	public CustomNonVisibleItemContainer(String _id)
	{
		this(_id, "Custom Non-Visible Item Container");
	}

	public CustomNonVisibleItemContainer(String _id, String _description)
	{
		super(_id, _description);
	}

	// #####################################################################
	// ############## CLONE ( DUPLICATING ) ################################
	// #####################################################################

	public CustomNonVisibleItemContainer buildClone(CustomNonVisibleItemContainer clone)
	{
		super.buildClone(clone);
		return clone;
	}

	public Object clone()
	{
		return buildClone(new CustomNonVisibleItemContainer(getId(), getDescription()));
	}

	public String getDescription()
	{
		return description;
	}

	public String getId()
	{
		return id;
	}

	public void setDescription(String desc)
	{
		description = desc;
	}

	public void setId(String string)
	{
		id = string;
	}
	
	public MergableContainer locateExistingMergableContainer(Solution solution)
	{
		return solution.getCustomNonVisibleItemContainer();
	}

	public void mergeToExisting(MergableContainer mergeParent)
	{
		if(mergeParent != null && mergeParent instanceof CustomNonVisibleItemContainer)
		{
			CustomNonVisibleItemContainer mergeParentContainer = (CustomNonVisibleItemContainer) mergeParent;

			// Children are first copied into a snapshot so that adding each one to another tree
			// does not alter the iterator being walked.
			Vector<EntityObject> nonVisibleChildren = new Vector();

			Iterator iter = getChildren();

			while(iter.hasNext())
				nonVisibleChildren.add((EntityObject) iter.next());

			for(EntityObject child : nonVisibleChildren)
			{
				mergeParentContainer.addToTree(child, -1);
			}
		}
	}

	protected boolean buildDownTreeBeforeAdd()
	{
		return true;
	}
}
