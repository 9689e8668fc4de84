package net.lanmerex.utilities;

import net.lanmerex.icelib.main.EntityObject;

import org.apache.log4j.Logger;

public class ValidationUtilities {

	/** 1mm tolerance */
	public static final float MANUFACTURING_TOLERANCE = MeasurementUtility.mmToInch(1);
	
	/**
	 * Checks if a Child is that same a Parent. Within Manufacturing tolerance.
	 * 
	 * @param childDistance
	 * @param parentDistance
	 * @return true if the value is the same, otherwise false.
	 */
	public static boolean isSame(float childDistance, float parentDistance) {
		return MathUtilities.isSameFloat(childDistance, parentDistance, MANUFACTURING_TOLERANCE);
	}
	
	/**
	 * Checks if a value is too large. Within Manufacturing tolerance.
	 * 
	 * @param childDistance
	 * @param parentDistance
	 * 
	 * @return true if the value is too large, otherwise false.
	 */
	public static boolean isTooLarge(float childDistance, float parentDistance) {
		if (childDistance - MANUFACTURING_TOLERANCE > parentDistance) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Checks if a value is too small. Within Manufacturing tolerance.
	 * 
	 * @param childDistance
	 * @param parentDistance
	 * 
	 * @return true if the value is too small, otherwise false.
	 */
	public static boolean isTooSmall(float childDistance, float parentDistance) {
		if (childDistance + MANUFACTURING_TOLERANCE < parentDistance) {
			return true;
		}else {
			return false;
		}
	}
	
	public static int getManufacturingDimension(float d) {
		return Math.round(d*25.4F);
	}
	
	public static float getManufacturingDimension(float d,float decimalsToRoundTo) {
		return MathUtilities.roundToNearestDecmial(d*25.4F, decimalsToRoundTo);
	}
	
	public static int getManufacturingDimension(double d) {
		return (int)Math.round(d*25.4);
	}
	
	public static double getManufacturingDimension(double d,double decimalsToRoundTo) {
		return MathUtilities.roundToNearestDecmial(d*25.4, decimalsToRoundTo);
	}

	
	/**
	 * Validate that the parent object is a class type passed in. This can be any of 
	 * the classList passed in.
	 * 
	 * @param child
	 * @param classList
	 * @return true if the parent is one of the class types.
	 * @throws IllegalArgumentException if inputs are bad.
	 */
	public static boolean validateParentIsCorrectClass(EntityObject child, Class... classList) {
		
		// check input
		if (child == null || classList == null ) {
			throw new IllegalArgumentException("Invalid Paramiters Child["+child+"] Parent Classes ["+classList+"]");
		}
		
		// create logger.
		Logger log = Logger.getLogger(child.getClass());
		
		boolean hasValidParent = true;
		EntityObject parent = child.getParentEntity();
		boolean validClassType = false;
		
		if (parent != null) {
			for (Class clazz : classList) {
				if (clazz.isAssignableFrom(parent.getClass())) {
					validClassType = true;
				}
			}	
		}
		
		if (!validClassType) {	
			hasValidParent = false;
		}
		
		return hasValidParent;
	}
}
