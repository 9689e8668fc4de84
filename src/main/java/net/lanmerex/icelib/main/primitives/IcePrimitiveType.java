package net.lanmerex.icelib.main.primitives;

import org.openmali.vecmath2.Colorf;

/**
 * <p>IcePrimitiveType is a representation of type information for IcePrimitives.</p>
 * 
 */
public class IcePrimitiveType {

	/**
	 * color
	 */
	private Colorf color;

	/**
	 * hyper link info
	 */
	private String hyperLink;

	/**
	 * line style type
	 */
	private int lineType;

	/**
	 * line weight
	 */
	private float lineWeight;

	/**
	 * Returns the Colorf object
	 * 
	 * @return return the color
	 */
	public Colorf getColor() {
		// Null until setColor is called. The stored object itself is returned, so changing it
		// changes this type.
		return color;
	}

	/**
	 * <p>Sets the color.</p>
	 * @param color The color to set.
	 */
	public void setColor(Colorf color) {
		// The object is kept as given and not copied.
		this.color = color;
	}

	/**
	 * <p>Returns the hyper link.</p>
	 * @return Returns the hyper link.
	 */
	public String getHyperLink() {
		// Null until setHyperLink is called.
		return hyperLink;
	}

	/**
	 * <p>Sets the hyper link.</p>
	 * @param hyperLink The hyper link to set.
	 */
	public void setHyperLink(String hyperLink) {
		this.hyperLink = hyperLink;
	}

	/**
	 * <p>Returns the line type.</p>
	 * @return Returns the lineType.
	 */
	public int getLineType() {
		// Defaults to 0 until set.
		return lineType;
	}

	/**
	 * <p>Sets the line type.</p>
	 * @param lineType The line type to set.
	 */
	public void setLineType(int lineType) {
		this.lineType = lineType;
	}

	/**
	 * <p>Returns the line weight.</p>
	 * @return Returns the line weight.
	 */
	public float getLineWeight() {
		// Defaults to 0.0 until set.
		return lineWeight;
	}

	/**
	 * <p>Sets the line weight.</p>
	 * @param lineWeight The line weight to set.
	 */
	public void setLineWeight(float lineWeight) {
		this.lineWeight = lineWeight;
	}
}
