package net.dalmedex.industry.walls;

import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;

/**
 * An ILine joint that paints plan detail and supplies a comparison key.
 */
public interface ILineJointInterface extends PlanDetailPaintable
{
	/**
	 * This method returns the compare key from the ILineJoint.
	 */
    public String getPlanDetailCompareKey();
}
