/*
 * Ties a 3D point, a weight and an array of editable attributes together as one grip, and keeps
 * validity, merge state, an optional display text and a map of named choices beside them. Points
 * are ordered by weight, and two grips are equal when their attributes match by key and value;
 * position and weight play no part in equality. The position is always held as a private copy that
 * callers cannot change from outside. Subclasses override the colour getters to change how a grip
 * is drawn.
 */
package net.dalmedex.icecore.basemodule.baseclasses.grips;

import java.awt.Color;
import java.util.Map;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.utilities.MathUtilities;

/**
 * The specific point in a part that has a set of editable attributes attached
 * to it
 * 
 */
public class AttributeGripPoint implements Comparable<AttributeGripPoint> {

	final public static Color COLOR = IceBoxConstants.FOREVER_BLUE;
	final public static Color VALID_COLOR = IceBoxConstants.ICE_BLUE;
	final public static Color SELECTED_COLOR = Color.YELLOW;
	final public static Color INVALID_COLOR = Color.RED;

	private Point3f point;
	private Attribute[] attributes;
	private boolean isValid;
	private float weight;
	private String displayValue;
	private Map<String, GripChoice> choices;

	private boolean merged;

	/**
	 * @param attributes
	 */
	public AttributeGripPoint(Attribute... attributes) {
		this(new Point3f(), 0, attributes);
	}

	/**
	 * @param point
	 * @param weight
	 * @param attributes
	 */
	public AttributeGripPoint(Point3f point, int weight,
	        Attribute... attributes) {
		// Grips built without an explicit flag start out valid.
		this(point, weight, true, attributes);
	}

	/**
	 * @param point
	 * @param weight
	 * @param isValid
	 * @param attributes
	 */
	public AttributeGripPoint(Point3f point, int weight, boolean isValid,
	        Attribute... attributes) {
		// The point is copied so the caller's Point3f can change later without moving this grip;
		// the attributes array, by contrast, is stored as given.
		this.point = new Point3f(point);
		this.attributes = attributes;
		this.isValid = isValid;
		this.weight = weight;
		this.merged = false;
	}

	@Override
	public AttributeGripPoint clone() {
		// The copy shares this grip's attribute array and copies point, weight and validity only;
		// display value and choices stay null and merged stays false.
		AttributeGripPoint clone = new AttributeGripPoint(this.attributes);
		clone.setPoint(this.getPoint());
		clone.setWeight(this.getWeight());
		clone.setValid(this.isValid());

		return clone;
	}

	public Color getBaseColor() {
		return COLOR;
	}

	public Color getHighlightColor() {
		return SELECTED_COLOR;
	}

	public Color getValidColor() {
		return VALID_COLOR;
	}

	public Color getInvalidColor() {
		return INVALID_COLOR;
	}

	/**
	 * @return the point
	 */
	public Point3f getPoint() {
		// Returns a fresh copy, so changing the result never moves the grip; call setPoint to move
		// it.
		return new Point3f(point);
	}

	/**
	 * @param point
	 *            the point to set
	 */
	public void setPoint(Point3f point) {
		// Copies the coordinates into the existing instance rather than keeping the argument.
		this.point.set(point.x, point.y, point.z);
	}

	/**
	 * @return the attributes
	 */
	public Attribute[] getAttributes() {
		return attributes;
	}

	/**
	 * @return the isValid
	 */
	public boolean isValid() {
		return isValid;
	}

	/**
	 * @param isValid
	 *            the isValid to set
	 */
	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}

	/**
	 * @return the weight
	 */
	public float getWeight() {
		return weight;
	}

	/**
	 * @param weight
	 *            the weight to set
	 */
	public void setWeight(float weight) {
		this.weight = weight;
	}

	@Override
	public int compareTo(AttributeGripPoint otherPoint) {
		// Weights that MathUtilities.isSameFloat judges the same within 0.1 compare as equal;
		// otherwise the lower weight sorts first, so weights 2 and 5 give -1 one way and 1 the
		// other.
		if (MathUtilities.isSameFloat(weight, otherPoint.getWeight(), 0.1f))
			return 0;

		if (weight < otherPoint.getWeight()
		        && !MathUtilities.isSameFloat(weight, otherPoint.getWeight(),
		                0.1f))
			return -1;

		return 1;
	}

	/**
	 * @param value
	 */
	public void setDisplayValue(String value) {
		this.displayValue = value;
	}

	/**
	 * @param values
	 */
	public void setAttributeValues(String... values) {
		// Values are matched to attributes by position. Extra values are ignored, and with fewer
		// values than attributes the trailing attributes keep their current values.
		for (int i = 0; i < values.length; ++i) {
			if (i < getAttributes().length) {
				getAttributes()[i].setCurrentValueAsString(values[i]);
			}
		}
	}

	public String getDisplayValue() {
		// An explicitly set display value takes precedence; otherwise the first attribute's value
		// is shown, or "" when there are no attributes or the first is null.
		if (displayValue != null)
			return displayValue;

		if (attributes == null)
			return "";

		if (attributes.length == 0 || attributes[0] == null)
			return "";

		return attributes[0].getValueAsString();
	}

	@Override
	public boolean equals(Object o) {
		boolean isTheSame = false;
		if (o != null && o instanceof AttributeGripPoint) {
			AttributeGripPoint other = (AttributeGripPoint) o;
			// Grips with different attribute counts are never equal, and two grips with no
			// attributes always are.
			if (other.getAttributes().length == getAttributes().length) {
				if (getAttributes().length == 0)
					isTheSame = true;

				else if (getAttributes().length == 1
				        && other.getAttributes().length == 1
				        && getAttributes()[0] != null
				        && other.getAttributes()[0] != null) {
					if (getAttributes()[0].getKey().equals(
					        other.getAttributes()[0].getKey())
					        && getAttributes()[0].getValueAsString().equals(
					                other.getAttributes()[0].getValueAsString()))
						isTheSame = true;
				}
				else if (getAttributes().length > 1) {
					isTheSame = true;
					// With several attributes, order does not matter: each of this grip's
					// attributes must find some attribute in the other with the same key and value
					// string.
					for (Attribute attribute : getAttributes()) {
						boolean exists = false;
						for (Attribute otherAttribute : other.getAttributes()) {
							if (attribute.getKey().equals(
							        otherAttribute.getKey())
							        && attribute.getValueAsString().equals(
							                otherAttribute.getValueAsString())) {
								exists = true;
								break;
							}
						}

						if (!exists) {
							isTheSame = false;
							break;
						}
					}
				}
			}

		}

		return isTheSame;
	}

	@Override
	public String toString() {
		// Formats as "[valid] weight - point: display value".
		return "[" + isValid + "] " + weight + " - " + point.toString() + ": "
		        + getDisplayValue();
	}

	public boolean isMerged() {
		return merged;
	}

	/**
	 * @param merged
	 *            the merged to set
	 */
	public void setMerged(boolean merged) {
		this.merged = merged;
	}

	/**
	 * @param choices
	 */
	public void setChoices(Map<String, GripChoice> choices) {
		this.choices = choices;
	}

	public Map<String, GripChoice> getChoices() {
		return choices;
	}

}
