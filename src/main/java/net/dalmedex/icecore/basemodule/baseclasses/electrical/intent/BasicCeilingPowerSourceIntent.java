/*
 * A ceiling-fed power source intent. When it is not already under a power-intent host, it attaches
 * itself to the nearest intersection the solution finds. Failing that it attaches to the nearest
 * i-line, and failing both it clears its link to a real entity. Cloning follows the hierarchy's
 * pattern: clone builds a fresh instance from id, type and option, and buildClone lets the
 * superclasses copy their state into it. getWallSegment prefers the linked real entity's segment
 * over the inherited lookup.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical.intent;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.baseclasses.BasicIntersection;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.industry.electrical.PowerIntentUtilities;

public class BasicCeilingPowerSourceIntent extends BasicPowerSourceIntent
{
	public BasicCeilingPowerSourceIntent(String ID, TypeObject associatedType)
	{
		super(ID, associatedType);
	}

	public BasicCeilingPowerSourceIntent(String ID, TypeObject associatedType, OptionObject associatedOption)
	{
		super(ID, associatedType, associatedOption);
	}

	public BasicCeilingPowerSourceIntent(String ID, String name, TypeObject associatedType, OptionObject associatedOption)
	{
		super(ID, name, associatedType, associatedOption);
	}

	public BasicCeilingPowerSourceIntent(String ID, String name, TypeObject associatedType, OptionObject associatedOption, Point3fWithUndo basePoint)
	{
		super(ID, name, associatedType, associatedOption, basePoint);
	}

	public BasicCeilingPowerSourceIntent buildClone(BasicCeilingPowerSourceIntent newSub)
	{
		super.buildClone(newSub);
		return newSub;
	}

	public BasicCeilingPowerSourceIntent buildClone2(BasicCeilingPowerSourceIntent newSub)
	{
		super.buildClone2(newSub);
		return newSub;
	}

	@Override
	public Object clone()
	{
		return buildClone(new BasicCeilingPowerSourceIntent(this.getId(), this.currentType, this.currentOption));
	}

	public EntityObject buildFrameClone(BasicCeilingPowerSourceIntent newSub, EntityObject newSubParent)
	{
		super.buildFrameClone(newSub, newSubParent);
		return newSub;
	}

	@Override
	protected void snapToClosePowerIntentHost()
	{
		EntityObject parent = getParentEntity();

		// Nothing to do when there is no parent, or when the parent can already host a power
		// intent.
		if (parent == null || PowerIntentUtilities.isPowerIntentHostable(parent) == true)
			return;

		Solution solution = getSolution();

		if (solution == null)
			return;

		Point3f base = getBasePointWorldSpace();

		// The intersection search is passed this intent as well as the base point. When both an
		// intersection and a line are found, the intersection is used.
		BasicIntersection closeInt = solution.findClosestIntersectionUsingPowerIntent(base, this);

		//If couldn't find one then fall back to the closest iline
		BasicILine closeIL = solution.findClosestILine(base);

		if ( closeInt != null )
			closeInt.acceptPowerIntent(this);
		else if ( closeIL != null )
			closeIL.acceptPowerIntent(this);
		else
			this.realEntity = null;
	}

	@Override
	public Segment getWallSegment()
	{
	    // Uses the segment of the real entity linked by snapping; without one, the superclass
	    // decides.
	    if (this.realEntity != null)
	        return this.realEntity.getSegment();

	    return super.getWallSegment();
	}

	@Override
	public void destroy()
	{
	    super.destroy();
	}
}
