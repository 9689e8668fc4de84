/*
 * Entity under TransformableTriggerUser that adds only cloning support. clone() and frameClone()
 * each build a new instance with the same id, type and option and hand it to buildClone or
 * buildFrameClone, which let the superclass copy state into it. buildFrameClone returns whatever
 * the superclass returns rather than the clone argument.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;

public class BasicIntersectionJumperContainer extends TransformableTriggerUser
{
	public BasicIntersectionJumperContainer(String id, TypeObject type, OptionObject option)
	{
		super(id, type, option);
	}
	
	public BasicIntersectionJumperContainer buildClone(BasicIntersectionJumperContainer clone)
	{
		super.buildClone(clone);
		return clone;
	}
	
	public Object clone()
	{
		return buildClone(new BasicIntersectionJumperContainer(getId(), currentType, currentOption));
	}
	
	public EntityObject frameClone(EntityObject parentClone)
	{
		return buildFrameClone(new BasicIntersectionJumperContainer(getId(), currentType, currentOption), parentClone);
	}
	
	public EntityObject buildFrameClone(BasicIntersectionJumperContainer clone, EntityObject parentClone)
	{
		return super.buildFrameClone(clone, parentClone);
	}
	public void validateIntersectionJumper()
	{
		
	}
}
