/*
 * Draws a debug view of a line between two points. Each end is registered for label offsets and
 * labelled separately, and then the line joining them is drawn.
 */
package net.dalmedex.icecore.basemodule.triggersystem.utils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Map;
import java.util.Vector;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DUtilities;
import net.lanmerex.utilities.Point3fCompare;

public class TriggerLineDebugPainter extends TriggerDebugPainter {

	private Point3f startPoint;

	private Point3f endPoint;

	public TriggerLineDebugPainter(String triggerID, Float rotation, Point3f startPoint, Point3f endPoint) {
		super(triggerID, rotation);
		this.startPoint = startPoint;
		this.endPoint = endPoint;
	}

	@Override
	public void paint(Map<Point3fCompare, Vector<TriggerDebugPainter>> offsetTextPoints,
			Color color, Graphics2D solutionGraphics2d, Matrix4f matrix4f) {
		drawPoint(startPoint, offsetTextPoints, solutionGraphics2d, matrix4f, color);
		drawPoint(endPoint, offsetTextPoints, solutionGraphics2d, matrix4f, color);
		Ice2DUtilities.drawLine(solutionGraphics2d, matrix4f, startPoint, endPoint, color, 3);
	}

	@Override
	public void populateTextOffsetMap(
			Map<Point3fCompare, Vector<TriggerDebugPainter>> offsetTextPoints) {
		// Both ends are registered because paint labels both. If start and end are equal, this
		// painter appears twice in that point's list, and indexOf finds only the first entry, so
		// both labels land at the same offset.
		addOffsetTextPoint(offsetTextPoints, startPoint);
		addOffsetTextPoint(offsetTextPoints, endPoint);
	}
}
