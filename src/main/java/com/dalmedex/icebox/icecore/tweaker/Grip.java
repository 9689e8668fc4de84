/*
 * Holds a tweaker grip: its name and attribute, position, direction, colour, size, host id, an
 * optional CAD asset path, 2D and 3D paint flags, a painter name and a line length. The shorter
 * constructors fill in defaults through the full one, and the copy constructor gives the copy its
 * own point, vector and colour. Equality compares geometry and size within 0.001 and the other
 * compared fields exactly.
 */
package com.dalmedex.icebox.icecore.tweaker;

import java.awt.Color;
import java.util.Objects;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.utilities.MathUtilities;

public class Grip {
	public static final String DEFAULT_GRIP = "resources/IceCad/blocks/tweaker/defaultgrip.dwg";
	/**
	 * Every constructor overwrites this initial value.
	 */
	private String gripPainter = GripPainter.DEFAULT.toString();
	private Point3f pos;
	private Vector3f dir;
	private Color color;
	private String name;
	private String attribute;
	private float dimension;
	private long hostID;
	private String cadAssetPath;
	private boolean paints2d;
	private boolean paints3d;
	private float gripLineLength;

	public Grip(String name, String attribute, float dimension, Point3f pos, Vector3f dir, Color color, long hostID, boolean paints2d, boolean paints3d, String cadAssetPath, String gripPainter, float gripLineLength) {
		this.name = name;
		this.dimension = dimension;
		this.attribute = attribute;
		this.pos = pos;
		this.dir = dir;
		this.color = color;
		this.hostID = hostID;
		this.paints2d = paints2d;
		this.paints3d = paints3d;
		this.cadAssetPath = cadAssetPath;
		this.gripPainter = gripPainter;
		this.gripLineLength = gripLineLength;
	}

	public Grip(String name, String attribute, float dimension, Point3f pos, Vector3f dir, Color color, long hostID, String cadAssetPath) {
		// Defaults: paints in both 2D and 3D, DEFAULT painter name and a line length of 12.0f.
		this(name, attribute, dimension, pos, dir, color, hostID, true, true, cadAssetPath, GripPainter.DEFAULT.toString(), 12.0f);
	}

	public Grip(String name,
			String attribute,
			float dimension,
			Point3f pos,
			Vector3f dir,
			Color color,
			long hostID) {
		// Same defaults as above, with no CAD asset path (null).
		this(name, attribute, dimension, pos, dir, color, hostID, true, true, null, GripPainter.DEFAULT.toString(), 12.0f);
	}

	public Grip(Grip grip) {
		this.name = grip.name;
		this.attribute = grip.attribute;
		// Position, direction and colour are new objects, so changing the copy's tuples does not
		// touch the source; the source's pos, dir and color must be non-null.
		this.pos = new Point3f(grip.pos);
		this.dir = new Vector3f(grip.dir);
		this.color = new Color(grip.color.getRed(), grip.color.getGreen(), grip.color.getBlue(), grip.color.getAlpha());
		this.dimension = grip.dimension;
		this.hostID = grip.hostID;
		this.paints3d = grip.paints3d;
		this.paints2d = grip.paints2d;
		this.cadAssetPath = grip.cadAssetPath;
		this.gripPainter = grip.gripPainter;
		this.gripLineLength = grip.gripLineLength;
	}
	public String getGripPainter() {
		return gripPainter;
	}

	@Override
	public boolean equals(Object object) {
		if(object instanceof Grip) {
			Grip g = (Grip) object;
			// Position, direction and dimension match within 0.001 per component, so (1,2,3)
			// equals (1.0005,2,3). Attribute and gripLineLength are not compared. The name must be
			// non-null here, while cadAssetPath may be null on either side.
			boolean result =
				name.equals(g.name) &&
				pos.epsilonEquals(g.pos, 0.001f) &&
				dir.epsilonEquals(g.dir, 0.001f) &&
				color.equals(g.color) &&
				MathUtilities.isSameFloat(dimension, g.dimension, 0.001f) &&
				hostID == ((Grip) object).hostID &&
				paints2d == ((Grip) object).paints2d &&
				paints3d == ((Grip) object).paints3d &&
				Objects.equals(cadAssetPath, ((Grip) object).cadAssetPath) &&
				gripPainter.equals(((Grip) object).gripPainter);

			return result;


		}
		else {
			return false;
		}
	}

	public Vector3f getDir() {
		return dir;
	}

	public Point3f getPos() {
		return pos;
	}

	public Color getColor() {
		return color;
	}

	public float getDimension() {
		return dimension;
	}

	public String getName() {
		return name;
	}

	public long getHostID() {
		return hostID;
	}

	public String getAttribute() {
		return attribute;
	}

	public String getCadAssetPath() {
		return cadAssetPath;
	}

	public void setCadAssetPath(String cadPath) {
		this.cadAssetPath = cadPath;
	}

	public boolean isPaints2d() {
		return paints2d;
	}

	public void setPaints2d(boolean paints2d) {
		this.paints2d = paints2d;
	}

	public boolean isPaints3d() {
		return paints3d;
	}

	public void setPaints3d(boolean paints3d) {
		this.paints3d = paints3d;
	}

	public float getGripLineLength() {
		return gripLineLength;
	}

	public void setGripLineLength(float gripLineLength) {
		this.gripLineLength = gripLineLength;
	}

	/**
	 * Painters are stored in Grip as the constant's toString name, for example DEFAULT.
	 */
	public static enum GripPainter {
		DEFAULT,
		WIDTH_PAINTER,
		HEIGHT_PAINTER;
	}

}
