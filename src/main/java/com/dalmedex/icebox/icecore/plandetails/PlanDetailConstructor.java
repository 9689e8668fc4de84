/*
 * Offers instance-method access to the static PlanDetailUtility helpers for choosing a detail
 * entity from a solution and building its foster parent; each call passes its arguments straight
 * through.
 */
package com.dalmedex.icebox.icecore.plandetails;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.FosterParentEntity;
import net.lanmerex.icelib.main.PlanDetailUtility;
import net.lanmerex.icelib.main.Solution;

public class PlanDetailConstructor {
  public EntityObject getValidEntityForDetailPlan(Solution sol) {
    return PlanDetailUtility.getValidEntityForDetailPlan(sol);
  }

  public FosterParentEntity getFosterParentForDetailPlan(Point3f pt, EntityObject entityObject, float boundExtension) {
    return PlanDetailUtility.getFosterParentForDetailPlan(pt, entityObject, boundExtension);
  }
}
