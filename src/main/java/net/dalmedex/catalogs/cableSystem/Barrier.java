/*
 * Defines a trigger-using transformable entity that is drawn by the DeviceBox containing it, if
 * any. Its two clone paths each build a new Barrier with the same id, current type and current
 * option and pass it to the superclass copy routines. Its 2D, 3D and CAD draw methods return false
 * without drawing whenever the direct parent entity is a DeviceBox, and otherwise return the
 * superclass result.
 */
package net.dalmedex.catalogs.cableSystem;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;

public class Barrier extends TransformableTriggerUser{
	
	public Barrier(String id, TypeObject iType, OptionObject iOption)
	{
		super (id, iType, iOption);
	}
	
	public Barrier buildClone(Barrier newBarrier)
	{
		super.buildClone(newBarrier);
		return newBarrier;
	}
	
	public Object clone()
	{
		return buildClone(new Barrier(getId(), currentType, currentOption));
	}
	
	public EntityObject frameClone(EntityObject parent)
	{
		return buildFrameClone(new Barrier(getId(), currentType, currentOption), parent);
	}
	
	public EntityObject buildFrameClone(Barrier clone, EntityObject parent)
	{
		return (super.buildFrameClone(clone, parent));
	}
	

	public boolean draw2D()
	{
		EntityObject parent =  getParentEntity();
		// instanceof is already false for a null parent, so a barrier without a parent, or whose
		// parent is anything but a DeviceBox, reaches the superclass draw; the same test guards
		// draw3D and drawCAD.
		if (parent != null && parent instanceof DeviceBox)
		{
			//this is drawn inside the parent
			return false;
		}
		
		return super.draw2D();
	}
	
	public boolean draw3D()
	{
		EntityObject parent =  getParentEntity();
		if (parent != null && parent instanceof DeviceBox)
		{
			//this is drawn inside the parent
			return false;
		}
		
		return super.draw3D();
	}
	
	public boolean drawCAD()
	{
		EntityObject parent =  getParentEntity();
		if (parent != null && parent instanceof DeviceBox)
		{
			//this is drawn inside the parent
			return false;
		}
		
		return super.drawCAD();
	}
	
	
	
}
