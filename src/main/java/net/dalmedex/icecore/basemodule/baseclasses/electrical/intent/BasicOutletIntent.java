/*
 * An outlet intent built on BasicPowerIntent. It decides whether it is real from an attribute,
 * reports the "Receptacle" hole type, and moves its geometric center for beltline outlets.
 * calculateGeometricCenter lets the superclass compute the center first. For beltline placement it
 * then replaces that center with a local point set from the outlet height attribute. Cloning
 * follows the hierarchy pattern.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical.intent;

import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;

public class BasicOutletIntent extends BasicPowerIntent
{
	public BasicOutletIntent(String ID, TypeObject associatedType)
	{
		super(ID, associatedType);
	}

	public BasicOutletIntent(String ID, TypeObject associatedType, OptionObject associatedOption)
	{
		super(ID, associatedType, associatedOption);
	}

	public BasicOutletIntent(String ID, String name, TypeObject associatedType, OptionObject associatedOption)
	{
		super(ID, name, associatedType, associatedOption);
	}

	public BasicOutletIntent(String ID, String name, TypeObject associatedType, OptionObject associatedOption, Point3fWithUndo basePoint)
	{
		super(ID, name, associatedType, associatedOption, basePoint);
	}

	public BasicOutletIntent buildClone(BasicOutletIntent newSub)
	{
		super.buildClone(newSub);
		return newSub;
	}

	public BasicOutletIntent buildClone2(BasicOutletIntent newSub)
	{
		super.buildClone2(newSub);
		return newSub;
	}

	@Override
	public Object clone()
	{
		return buildClone(new BasicOutletIntent(this.getId(), this.currentType, this.currentOption));
	}

	public EntityObject buildFrameClone(BasicOutletIntent newSub, EntityObject newSubParent)
	{
		super.buildFrameClone(newSub, newSubParent);
		return newSub;
	}
	
	public boolean hasConnectionToAPowerSourceIntent()
	{
		// Passes a new empty Vector to the overload that takes a collection, so each top-level
		// call begins with an empty collection.
		return hasConnectionToAPowerSourceIntent(new Vector());
	}
	
	public boolean isRealIntent()
	{
		String hasRealEntity = getAttributeValueAsString("Intent_Has_Real_Entity");
		// A case-insensitive match on "Yes"; a missing attribute counts as not real.
		if (hasRealEntity != null && hasRealEntity.equalsIgnoreCase("Yes"))
			return true;
		return false;
	}

	@Override
	protected void calculateGeometricCenter()
	{
		//go ahead and do the normal calculation...
		super.calculateGeometricCenter();

		//now see if we need to adjust it
		if (this.isOnBeltLine())
		{
			float outletHeight = this.getAttributeValueAsFloat("DME_Outlet_Height");
			// The point is centered in x, offset half the y dimension toward negative y, and
			// placed at the outlet height. For example, a y dimension of 4 and a height of 18 give
			// (0, -2, 18).
			this.setGeometricCenterPointLocal(new Point3f(0, -(getYDimension() / 2.0F), outletHeight));
		}
	}
	
	@Override
	public String getHoleType()
	{
		return "Receptacle";
	}

	@Override protected boolean needUserTag1OTFAttribute()
	{
		return false;
	}

}
