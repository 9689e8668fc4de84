/*
 * Extends the bounding-cube aspect contract with a zoom-to switch and a look direction vector.
 */
package com.dalmedex.icebox.icecore.aspects;

import javax.vecmath.Vector3f;

public interface IceZoomToAspect extends IceBoundingCubeAspect {

	public boolean zoomToEnabled();
	
	public Vector3f getLookVector();
}
