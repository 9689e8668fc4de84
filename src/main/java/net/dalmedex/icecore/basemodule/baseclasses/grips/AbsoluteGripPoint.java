package net.dalmedex.icecore.basemodule.baseclasses.grips;

import java.awt.Color;

import javax.vecmath.Point3f;

/**
 * Represents an absolute grip point for a part
 */
public class AbsoluteGripPoint extends AttributeGripPoint {

	final public static Color VALID_COLOR = Color.GREEN;

	/**
	 * @param point
	 */
	public AbsoluteGripPoint(Point3f point) {
		// Integer.MAX_VALUE makes compareTo order this point after grips of ordinary weight.
		super(point, Integer.MAX_VALUE);
	}

	@Override
	public Color getValidColor() {
		return VALID_COLOR;
	}
}
