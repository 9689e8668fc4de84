package com.dalmedex.icebox.icecore.plandetails;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.FosterParentEntity;
import net.lanmerex.icelib.main.PlanDetailUtility;

/**
 * A PlanDetailConstructor that requests the detail plan foster parent from PlanDetailUtility in continuous mode.
 * 
 */
public class ContinuousPlanDetailConstructor extends PlanDetailConstructor
{
	/**
	 * Always requests continuous mode through the final true argument; the other arguments are
	 * passed through unchanged.
	 */
	@Override
	public FosterParentEntity getFosterParentForDetailPlan(Point3f worldStartPoint, EntityObject correlatedEntity, float boundRadius)
	{
		return PlanDetailUtility.getFosterParentForDetailPlan(worldStartPoint, correlatedEntity, boundRadius, true);
	}
}
