package net.dalmedex.icecore.basemodule.interfaces;

import net.lanmerex.icelib.main.BoundingCube;

/**
 * Worksurface whose world bounding cube is needed, as distinct from Entity's local
 * getBoundingCube.
 */
public interface NotchableWorksurface {
	/**
	 * This method returns the boundingCube of the worksurface. This boundingCube has to be in the world cube.
	 * Note that there is already a getBoundingCube() method in Entity. This method returns the bounding cube in the worksurface's coordinate system.
	 * 
	 * @return
	 */
	public BoundingCube getWorldBoundingCube();
	public void setModified(boolean mod);
}
