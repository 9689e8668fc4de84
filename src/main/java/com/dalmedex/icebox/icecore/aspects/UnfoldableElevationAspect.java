package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.HashMap;

import javax.vecmath.Matrix4f;

/**
 * Adds unfolding behavior to a borderElevationSegment. It allows all the
 * intersections of this border across all the segments to be placed on the same
 * plane. (flated a surface)
 */
public class UnfoldableElevationAspect implements IceUnfoldableElevationAspect {
	
	/**
	 * Stays null until storeFirstChildWorldInverse is called; the caller's matrix reference is
	 * kept, not copied.
	 */
	private Matrix4f firstChildWorldInverse = null;
	
	/**
	 * Map storing the intersection matrix of every segment the corresponding
	 * border belongs to, keyed by the segment's hash code
	 */
	private HashMap<Integer, Matrix4f> map = new HashMap<Integer, Matrix4f>();
	
	@Override
	public Matrix4f getMatrixForIntersection(IceEntity key) {
		// Lookup uses only key.hashCode(), so entities with equal hash codes share one entry;
		// returns null when nothing is stored.
		return map.get(key.hashCode());
	}
	
	@Override
	public void putIntersectionMatrix(IceEntity key, Matrix4f matrix) {
		// Replaces any matrix already stored under the same hash code.
		map.put(key.hashCode(), matrix);
	}
	
	@Override
	public void storeFirstChildWorldInverse(Matrix4f firstChildWorldInverse) {
		this.firstChildWorldInverse = firstChildWorldInverse;		
	}
	
	/**
	 * 
	 * @return firstChildWorldInverse null if it isn't defined.
	 */
	@Override
	public Matrix4f getFirstChildWorldInverse() {
		return this.firstChildWorldInverse;
	}

}
