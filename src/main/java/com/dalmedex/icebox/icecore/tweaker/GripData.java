/*
 * Message form of a grip, keeping the position, direction and colour as plain arrays and
 * rebuilding vecmath and AWT objects on every get. The fields marked with ForgedComplexElement are
 * the ones annotated for the forged messaging; paints2d, paints3d, gripPainter and gripLineLength
 * have no such mark. Setters copy components in, so later changes to the argument do not affect
 * the stored arrays.
 */
package com.dalmedex.icebox.icecore.tweaker;

import java.awt.Color;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.dalmedex.icecore.namedpipe.messaging.command.forged.annotation.ForgedComplexElement;
import net.dalmedex.icecore.namedpipe.messaging.command.forged.annotation.ForgedComplexType;

@ForgedComplexType
public class GripData {
	@ForgedComplexElement
	private float[] pos;
	@ForgedComplexElement
	private float[] dir;
	@ForgedComplexElement
	private int[] color;
	@ForgedComplexElement
	private String name;
	@ForgedComplexElement
	private String attribute;
	@ForgedComplexElement
	private float dimension;
	@ForgedComplexElement
	private String cadAssetPath;
	private boolean paints2d;
	private boolean paints3d;
	
	private String gripPainter;
	private float gripLineLength;
	
	public Point3f getPos() {
		// Each call returns a new Point3f built from the array; if setPos was never called, pos is
		// null and this throws.
		return new Point3f(pos);
	}
	
	public void setPos(Point3f point3f) {
		this.pos = new float[] {point3f.x, point3f.y, point3f.z};
	}

	public Vector3f getDir() {
		return new Vector3f(dir);
	}
	
	public void setDir(Vector3f vector3f) {
		this.dir = new float[] {vector3f.x, vector3f.y, vector3f.z};		
	}

	public Color getColor() {
		// Colour is held as RGBA in indexes 0 to 3, for example red as {255, 0, 0, 255}; each
		// value must be 0 to 255 for Color to accept it.
		return new Color(color[0], color[1], color[2], color[3]);
	}
	
	public void setColor(Color color) {
		this.color = new int[] {color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha()};
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public String getAttribute() {
		return attribute;
	}
	
	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public float getDimension() {
		return dimension;
	}
	
	public void setDimension(float dimension) {
		this.dimension = dimension;
	}

	public String getCadAssetPath() {
		return cadAssetPath;
	}
	
	public void setCadAssetPath(String cadAssetPath) {
		this.cadAssetPath = cadAssetPath;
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
	
	public String getGripPainter() {
		return gripPainter;
	}
	
	public void setGripPainter(String gripPainter) {
		this.gripPainter = gripPainter;
	}
	
	public float getGripLineLength() {
		return gripLineLength;
	}
	
	public void setGripLineLength(float gripLineLength) {
		this.gripLineLength = gripLineLength;
	}
	
}
