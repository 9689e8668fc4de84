package net.lanmerex.utilities;

import javax.vecmath.Point3f;

/**
 * This is needed so the Vecmath Point3f object can be used in a hashmap.
 *
 */
public class Point3fCompare{
	private static final float tolerance = .001f;
	
	private Point3f value;
	
	public Point3fCompare(Point3f value){
		this.value = value;
	}

	@Override
	public boolean equals(Object obj) {
		if( obj != null && obj instanceof Point3fCompare ){
			return MathUtilities.isSamePoint(value, ((Point3fCompare)obj).value, tolerance);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Equality uses a tolerance, so points that are equal may round into
		// different grid cells; only a constant hash is consistent with equals.
		return 0;
	}

	/**
	 * @return the value
	 */
	public Point3f getValue() {
		return value;
	}
	public String toString(){
		return value+"";
	}
}
