/*
 * An end-feed power source intent that, unless already under a power-intent host, attaches to the
 * nearest intersection in the solution. It has no fallback to a line, and finding no intersection
 * clears its real-entity link. getWallSegment uses the linked real entity's segment when there is
 * one, and destroy tears down the real entity's intent before its own. Clones are built from id,
 * type and option and then filled through buildClone.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical.intent;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.dalmedex.icecore.basemodule.baseclasses.BasicIntersection;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.industry.electrical.PowerIntentUtilities;

public class BasicEndfeedPowerSourceIntent extends BasicPowerSourceIntent
{
	public BasicEndfeedPowerSourceIntent(String ID, TypeObject associatedType)
	{
		super(ID, associatedType);
	}

	public BasicEndfeedPowerSourceIntent(String ID, TypeObject associatedType, OptionObject associatedOption)
	{
		super(ID, associatedType, associatedOption);
	}

	public BasicEndfeedPowerSourceIntent(String ID, String name, TypeObject associatedType, OptionObject associatedOption)
	{
		super(ID, name, associatedType, associatedOption);
	}

	public BasicEndfeedPowerSourceIntent(String ID, String name, TypeObject associatedType, OptionObject associatedOption, Point3fWithUndo basePoint)
	{
		super(ID, name, associatedType, associatedOption, basePoint);
	}

	public BasicEndfeedPowerSourceIntent buildClone(BasicEndfeedPowerSourceIntent newSub)
	{
		super.buildClone(newSub);
		return newSub;
	}

	public BasicEndfeedPowerSourceIntent buildClone2(BasicEndfeedPowerSourceIntent newSub)
	{
		super.buildClone2(newSub);
		return newSub;
	}

	@Override
	public Object clone()
	{
		return buildClone(new BasicEndfeedPowerSourceIntent(this.getId(), this.currentType, this.currentOption));
	}

	public EntityObject buildFrameClone(BasicEndfeedPowerSourceIntent newSub, EntityObject newSubParent)
	{
		super.buildFrameClone(newSub, newSubParent);
		return newSub;
	}

	@Override
	protected void snapToClosePowerIntentHost()
	{
		EntityObject parent = getParentEntity();

		// Leaves things as they are when there is no parent, or when the parent can already host a
		// power intent.
		if (parent == null || PowerIntentUtilities.isPowerIntentHostable(parent) == true)
			return;

		Solution solution = getSolution();

		if (solution == null)
			return;

		Point3f base = getBasePointWorldSpace();

		// A plain nearest-intersection search by point only. The ceiling variant, by contrast,
		// also passes the intent and falls back to an i-line.
		BasicIntersection closeInt = solution.findClosestIntersection(base);

		if ( closeInt != null )
			closeInt.acceptPowerIntent(this);
		else
			this.realEntity = null;
	}

	@Override
	public Segment getWallSegment()
	{
	    // realEntity is null after a failed snap, and in that case the inherited lookup is used.
	    if (this.realEntity != null)
	        return this.realEntity.getSegment();

	    return super.getWallSegment();
	}

	@Override
	public void destroy()
	{
		//Destroy the intent of the real entity, if there is one, before destroying this one
		PowerIntentinator tmpEntity = getRealEntity();

		// getRealEntity may return null, for example after the snap found no intersection, so the
		// call is guarded.
		if(tmpEntity != null)
			tmpEntity.destroyIntent();

		super.destroy();
	}
}
