package net.dalmedex.icecore.basemodule.interfaces;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.PlanDetailEntity;

/**
 * Entities that add a plan detail at a position and distance from an end point, and report their
 * height.
 */
public interface PlanDetailPaintable {

	public PlanDetailEntity addPlanDetail(Point3f addPosition, float distanceFromEndPoint);
	public float getHeight();
}
