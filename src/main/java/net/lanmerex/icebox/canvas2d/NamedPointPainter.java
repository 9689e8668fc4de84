/*
 * Formats a named point of an entity for drawing, and looks its position up by name on each
 * getLocalPoint call rather than storing it. The colour is red unless one is given, and visibility
 * starts on. Unlike NamedPointNode, it draws with no offset and shows only the name.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.Color;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.TransformableEntity;

public class NamedPointPainter implements NamedPointFormatter {

	private Color color = Color.RED;
	private String name;
	private TransformableEntity entity;
	private boolean visible = true;

	public NamedPointPainter(TransformableEntity entity, String name) {
		this.entity = entity;
		this.name = name;
	}

	public NamedPointPainter(TransformableEntity entity, String name, Color color) {
		this.entity = entity;
		this.name = name;
		this.color = color;
	}
	
	public Color getColor() {
		return color;
	}

	public Point3f getLocalPoint() {
		return entity.getNamedPointLocal(name);
	}

	public String getName() {
		return name;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public boolean drawOffset() {
		return false;
	}

	public boolean showNameOnly() {
		return true;
	}
}
