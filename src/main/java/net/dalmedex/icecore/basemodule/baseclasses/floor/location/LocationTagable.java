package net.dalmedex.icecore.basemodule.baseclasses.floor.location;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.Solution;

/**
 * Objects that GeneralLocationTagDelegate can label by grid position.
 */
public interface LocationTagable {
	public static final String CENTER = "Center"; 
	public static final String FRONT_RIGHT = "Front Right"; 
	public static final String FRONT_LEFT = "Front Left"; 
	public static final String BACK_RIGHT = "Back Right";
	public static final String BACK_LEFT = "Back Left"; 
	
	public static final String FLOOR_FACTORY = "FloorFactory";
	/**
	 * The natural point to use fore labeling an object.
	 * 
	 * @return the Point3f in object local coords to be used to process this object
	 */
	public abstract Point3f getReferenceForLabeling();
	
	/**
	 * @return Solution the location aware object lives in.
	 */
	public abstract Solution getSolution();
	
	/**
	 * @return true if this object can be labeled
	 */
	public abstract boolean isLocationAware();
	
	/**
	 * @return the string the name delegate used to process this item
	 */
	public String getLocationDelegate();
	
	public static final String LocationTagReferencePoint = "LocationTagReferencePoint";
}
