package net.lanmerex.icelib.main.DXFUtilities;

import javax.vecmath.Point3f;

/**
 * An attribute definition read from a DXF block (such as a title block field): its tag id, the
 * prompt shown for it, its default value and where and how large its text is drawn.
 */
public class DXFAttribute {

	private final String id;
	private final String prompt;
	private final String value;
	private final float height;
	private final Point3f insertPoint;
	private final float rotation;
	private final String layerName;
	private final boolean visible;

	/**
	 * @param id the tag of the attribute
	 * @param prompt the prompt, possibly null
	 * @param value the default value
	 * @param height the text height
	 * @param insertPoint where the text is drawn
	 * @param rotation the text rotation, in degrees
	 * @param layerName the layer of the attribute
	 * @param visible false for an invisible attribute
	 */
	public DXFAttribute(String id, String prompt, String value, float height, Point3f insertPoint, float rotation,
			String layerName, boolean visible) {
		this.id = id;
		this.prompt = prompt;
		this.value = value;
		this.height = height;
		this.insertPoint = (insertPoint == null) ? new Point3f() : new Point3f(insertPoint);
		this.rotation = rotation;
		this.layerName = layerName;
		this.visible = visible;
	}

	public String getId() {
		return id;
	}

	public String getPrompt() {
		return prompt;
	}

	public String getValue() {
		return value;
	}

	public float getHeight() {
		return height;
	}

	/**
	 * @return a copy of the insertion point
	 */
	public Point3f getInsertPoint() {
		return new Point3f(insertPoint);
	}
}
