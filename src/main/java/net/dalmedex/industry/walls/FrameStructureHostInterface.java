/*
 * Typeable host that a frame structure queries for side, flip, solver role and door configuration,
 * and whose base profile type and gap it can read, replace or reset.
 */
package net.dalmedex.industry.walls;

import net.dalmedex.icecore.basemodule.interfaces.TypeableInterface;

public interface FrameStructureHostInterface extends TypeableInterface
{
	public boolean isSideA();
	
	
	public boolean isFrameSolver();
	public boolean isFlipped();
	public int getDoorConfigurationType();

	public float getFrameBottomGap();
	public GenericBaseProfileType getBaseProfileType();
	public void setBaseProfileType(GenericBaseProfileType type);
	public float getBaseGapDiff();
	public void resetOriginalBaseProfile();
}
