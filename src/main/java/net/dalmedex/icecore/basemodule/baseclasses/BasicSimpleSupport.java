/*
 * A support entity that declares no fields of its own; its constructor and clone methods hand
 * everything to TransformableTriggerUser and return the given target, so copying follows the
 * superclass's rules.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;

public class BasicSimpleSupport extends TransformableTriggerUser {

	public BasicSimpleSupport(String namedId, TypeObject t, OptionObject o)
	{
		super(namedId, t, o);
	}

	public BasicSimpleSupport buildClone(BasicSimpleSupport target)
	{
		super.buildClone(target);

		return target;
	}

	public BasicSimpleSupport buildClone2(BasicSimpleSupport target)
	{
		super.buildClone2(target);

		return target;
	}

	public Object clone()
	{
		// The copy gets the same id, type and option, then buildClone fills in its state.
		return buildClone(new BasicSimpleSupport(getId(), currentType, currentOption));
	}

	public EntityObject buildFrameClone(BasicSimpleSupport target, EntityObject clonedParent)
	{
		super.buildFrameClone(target, clonedParent);

		return target;
	}
}
