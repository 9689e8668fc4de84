/*
 * Contract for a reference line: an extrusion with start and end points in both local and world
 * space, a length, the start and end stick lines it refers to, and adjustment and pull-back values
 * looked up by string key.
 */
package net.dalmedex.icecore.basemodule.interfaces.panels;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.AdjustmentValue;

public interface ReferenceLineInterface extends ExtrusionInterface {
	public Point3f getRefLineStartPointLocal();

	public Point3f getRefLineEndPointLocal();

	public Point3f getRefLineStartPointWorld();

	public Point3f getRefLineEndPointWorld();

	public StickLineInterface getRefStartExtrusion();

	public StickLineInterface getRefEndExtrusion();

	public ReferenceLineInterface getRealReferenceExtrusion(int side);

	public float getRefLineLength();

	public AdjustmentValue getExtrusionAdjValue(String key);

	public AdjustmentValue getStartPullBack(String key);

	public AdjustmentValue getEndPullBack(String key);

	public StickLineInterface getStickLine();
}
