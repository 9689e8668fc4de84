package net.dalmedex.icecore.basemodule.interfaces;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.TransformableEntity;

/**
 * Resolves a point path to a local point, then converts it to world space through the entity given
 * at construction.
 */
public abstract class NamedPoint {	
	private TransformableEntity entity;
	
	/**
	 * If this returns as local a point all the transformations will be applied 
	 * to give the world point 
	 * @param pointPath
	 * @return
	 */
	public abstract Point3f getPointLocal(String[] pointPath);
	
	public NamedPoint (TransformableEntity entity) {
		this.entity = entity;
	}
	
	public Point3f getPointWorld(String[] pointPath) {
		Point3f pLocal = getPointLocal(pointPath);
		// A null local point gives null, with no conversion.
		if (pLocal != null) {
			return entity.convertPointToWorldSpace(pLocal);
		}
		return null;
	}
}
