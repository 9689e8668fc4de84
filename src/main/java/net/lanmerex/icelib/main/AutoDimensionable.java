/*
 * Contract for objects that produce dimensions automatically: auto-dimensioning is toggled with a
 * BitSet and calculated, and the object fills an IceDimensionUpdater for plan details or
 * elevations. The offset constants are implicitly public static final floats shared by every
 * implementer.
 */
package net.lanmerex.icelib.main;

import java.util.BitSet;

public interface AutoDimensionable
{
	float WALLSET_OFFSET = 55;
	float SUBWALL_OFFSET = 40;
	float SEGMENT_OFFSET = 25;
	float TILE_OFFSET = 10;
	float CUTOUT_OFFSET = 3;
	float ELEVATION_X_OFFSET = 20;
	float PANEL_X_OFFSET = 15;

	public boolean isAutoDimensionOn();

	public void toggleAutoDimension(BitSet bs);

	public void calculateAutoDimension();

	public void populateDimensionForPlanDetail(PlanDetailEntity tile, IceDimensionUpdater updater);

	public void populateDimensionForElevation(TransformableEntity entity, IceDimensionUpdater updater, int direction,
		BitSet parameters,
		float placementRotation, float placementFlip);

	public float getOffsetX();

	public float getOffsetY();

	public void setModified(boolean modified);
}
