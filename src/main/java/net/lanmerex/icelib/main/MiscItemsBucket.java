/*
 * Bucket entity for miscellaneous items that validates child types. Cloning and frame cloning
 * rebuild it with the same id, type and option and let the inherited builders copy the rest. It
 * asks for index -100 under a Solution and can find a child by option id.
 */
package net.lanmerex.icelib.main;

import java.util.Iterator;

public class MiscItemsBucket extends TypeValidatorEntity
{
	public MiscItemsBucket(String id, TypeObject typeObject, OptionObject optionObj)
	{
		super(id, typeObject, optionObj);
	}

	public EntityObject frameClone(EntityObject newParent)
	{
		return buildFrameClone(new MiscItemsBucket(getId(), getCurrentType(), getCurrentOption()), newParent);
	}

	public EntityObject buildFrameClone(MiscItemsBucket newObj, EntityObject newParent)
	{
		super.buildFrameClone(newObj, newParent);
		return newObj;
	}

	public Object clone()
	{
		return buildClone(new MiscItemsBucket(getId(), currentType, currentOption));
	}

	public TypeableEntity buildClone(MiscItemsBucket newObj)
	{
		super.buildClone(newObj);
		return newObj;
	}

	public int getIndexForParent(EntityObject parent)
	{
		int index = 0;
		if (parent instanceof Solution)
		{
			// Under a Solution a fixed -100 is used; any other parent gets the inherited index.
			index = -100;
		}
		else
		{
			index = super.getIndexForParent(parent);
		}
		return index;
	}

	public Object getSpecificOption(String givenOption)
	{
		Iterator iter = getChildren();
		Object mResult = null;

		// Returns the first typeable child whose current option id equals givenOption, or null if
		// none matches. Children that are not typeable are skipped.
		while (iter.hasNext())
		{
			Object element = iter.next();
			if (element instanceof TypeableEntity)
			{
				TypeableEntity tE = (TypeableEntity) element;
				if (tE.getCurrentOption().getId().equals(givenOption))
				{
					mResult = tE;
					break;
				}
			}
		}

		return mResult;
	}
}
