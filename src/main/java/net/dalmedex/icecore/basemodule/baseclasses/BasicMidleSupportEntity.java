/*
 * A middle support that behaves like BasicSupportEntity except that its selected color is red;
 * each clone method calls the parent and returns the instance it was given.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.awt.Color;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;

public class BasicMidleSupportEntity extends BasicSupportEntity
{
	public BasicMidleSupportEntity(String id, TypeObject type, OptionObject __option)
	{
		super(id, type, __option);

        // The assignment runs after the parent constructor, so red replaces any selected color set
        // during parent construction.
        selectedColor = Color.red;
    }

	public BasicMidleSupportEntity buildClone( BasicMidleSupportEntity clone )
	{
		super.buildClone(clone);
		return clone;
	}
	
	public BasicMidleSupportEntity buildClone2( BasicMidleSupportEntity clone )
	{
		super.buildClone2(clone);
		return clone;
	}
	
	@Override
	public Object clone() 
	{
		return buildClone(new BasicMidleSupportEntity(getId(), currentType, currentOption));
	}

	
    public EntityObject buildFrameClone(BasicMidleSupportEntity entityToClone, EntityObject parent)
    {
        super.buildFrameClone(entityToClone, parent);

        return entityToClone;
    }
}
