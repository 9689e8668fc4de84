/*
 * Holds one mutable graphic entry: a key, a name, offsets along three axes and a rotation about Z.
 * The floats default to zero until set. Callers compare the key with the three constants below to
 * decide whether the name refers to an SVG symbol, an ASE model or another option id.
 */
package net.dalmedex.icebox.catalog;

public class GraphicOption {

	public static final String GRAPHIC_3D = "MG3D";
	public static final String GRAPHIC_2D = "MGPV";
	public static final String GRAPHIC_CHILD_REFERENCE = "MGTR";

	private String key;
	private String name;
	private float zOffset;
	private float yOffset;
	private float xOffset;
	/**
	 * Stored in degrees; StructuralOptionUtility converts it with Math.toRadians before use.
	 */
	private float zRotation;

	public GraphicOption (String key, String name) {
		// Interns the key, so a null key throws NullPointerException here rather than failing
		// later.
		this.key = key.intern();
		this.name = name;
	}

	public String getKey () {
		return key;
	}

	public void setKey (String key) {
		this.key = key;
	}

	public String getName () {
		return name;
	}

	public void setName (String name) {
		this.name = name;
	}

	public float getZOffset () {
		return zOffset;
	}

	public void setZOffset (float zOffset) {
		this.zOffset = zOffset;
	}

	public float getYOffset () {
		return yOffset;
	}

	public void setYOffset (float yOffset) {
		this.yOffset = yOffset;
	}

	public float getXOffset () {
		return xOffset;
	}

	public void setXOffset (float xOffset) {
		this.xOffset = xOffset;
	}

	public float getZRotation () {
		return zRotation;
	}

	public void setZRotation (float zRotation) {
		this.zRotation = zRotation;
	}
}
