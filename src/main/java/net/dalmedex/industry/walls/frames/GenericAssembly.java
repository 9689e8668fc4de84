/*
 * Declares what shared code needs from an assembly: its base point in world space, a door-stop
 * flag, attribute lookups by label with or without a default, and selection against a Solution.
 */
package net.dalmedex.industry.walls.frames;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.Solution;

public interface GenericAssembly {
	public Point3f getBasePointWorldSpace();
	public boolean isWallMountedPegDoorStop();
	public boolean getAttributeValueAsBoolean(String attributeLabel, boolean defaultValue);
	public String getAttributeValueAsString(String attributeLabel);
	public void setSelected(boolean active, Solution sol);
}
