/*
 * Draws a debug view of one point. It registers the location in the shared offset map, and paint
 * then draws the label with id, position and rotation, an arrow when a rotation is set, and a
 * small square, all through the base drawPoint.
 */
package net.dalmedex.icecore.basemodule.triggersystem.utils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Map;
import java.util.Vector;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.utilities.Point3fCompare;

public class TriggerPointDebugPainter extends TriggerDebugPainter{

	private Point3f location;

	public TriggerPointDebugPainter(String triggerID, Float rotation, Point3f location) {
		super(triggerID, rotation);
		this.location = location;
	}

	@Override
	public void paint(Map<Point3fCompare, Vector<TriggerDebugPainter>> offsetTextPoints,
			Color color, Graphics2D solutionGraphics2d, Matrix4f matrix4f) {
		drawPoint(location, offsetTextPoints, solutionGraphics2d, matrix4f, color);
	}

	@Override
	public void populateTextOffsetMap(
			Map<Point3fCompare, Vector<TriggerDebugPainter>> offsetTextPoints) {
		addOffsetTextPoint(offsetTextPoints, location);
	}
}
