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
		return hash(value.x)+hash(value.y)+hash(value.z);
	}
	private int hash(float f){
		return Float.floatToIntBits((int)(f*100)/100f);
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
