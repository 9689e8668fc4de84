/*
 * Groups gusset entities under one typeable parent. solve refreshes the option and child types
 * only after a modification, then runs the base solve. getGusset gives callers the first gusset
 * child.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.util.Iterator;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;

public class BasicGussetGroup extends TypeableEntity
{
	public BasicGussetGroup( String id, TypeObject type, OptionObject option )
	{
		super( id, type, option );
	}

	public BasicGussetGroup buildClone( BasicGussetGroup clone )
	{
		super.buildClone( clone );
		return clone;
	}

	public BasicGussetGroup buildClone2( BasicGussetGroup clone )
	{
		super.buildClone2( clone );
		return clone;
	}

	public Object clone()
	{
		return buildClone( new BasicGussetGroup( getId(), currentType, currentOption ) );
	}

	public EntityObject buildFrameClone( BasicGussetGroup clone, EntityObject template )
	{
		super.buildFrameClone( clone, template );
		return clone;
	}

	public void solve()
	{
		if( isModified() )
		{
			modifyCurrentOption();
			validateChildTypes();
		}
		super.solve();
	}

	public BasicGusset getGusset()
	{
		// Children are scanned in vector order, so the first BasicGusset found is returned. The
		// result is null when the group has no gusset child.
		Iterator iter = getChildrenVector().iterator();
		EntityObject item;

		while( iter.hasNext() )
		{
			item = (EntityObject) iter.next();
			if( item instanceof BasicGusset )
			{
				return (BasicGusset) item;
			}
		}
		return null;
	}

	public String getPropertyEditorCategoryDefault()
	{
		return "Support Components";
	}

}
