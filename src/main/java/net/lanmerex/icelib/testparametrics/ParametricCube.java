/*
 * A transformable entity with no geometry or solving of its own; clone builds a new cube from the
 * same id, type and option, and the base class's buildClone copies its state.
 */
package net.lanmerex.icelib.testparametrics;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;

public class ParametricCube extends TransformableEntity
{
	public ParametricCube(String id, TypeObject type, OptionObject option)
	{
		super(id, type, option);
	}
	
	public Object clone()
	{
		return(buildClone(new ParametricCube(getId(), currentType, currentOption)));
	}
		
    public ParametricCube buildClone(ParametricCube tempClone)
    {
    	super.buildClone(tempClone);
    	return(tempClone);
    }

}
