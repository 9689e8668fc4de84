/*
 * Describes how one named point is drawn: its name, local position, colour, visibility and label
 * options.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.Color;

import javax.vecmath.Point3f;

public interface NamedPointFormatter {
	public String getName();
	public Point3f getLocalPoint();
	public Color getColor();
	public boolean isVisible();
	public boolean drawOffset();
	public boolean showNameOnly();
}
