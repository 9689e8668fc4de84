/*
 * Draws a debug view of one bounding cube. The midpoint of the cube's upper and lower world
 * corners is computed once in the constructor. That midpoint is registered in the shared label
 * offset map, and paint labels it before drawing the cube outline.
 */
package net.dalmedex.icecore.basemodule.triggersystem.utils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Map;
import java.util.Vector;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DUtilities;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Point3fCompare;

public class TriggerCubeDebugPainter extends TriggerDebugPainter {

	private BoundingCube cube;

	/**
	 * Fixed at construction and used as this painter's key in the offset map, so
	 * populateTextOffsetMap and paint must use the same point.
	 */
	private Point3f center;

	public TriggerCubeDebugPainter(String triggerID, Float rotation, BoundingCube cube) {
		super(triggerID, rotation);
		this.cube = cube;
		this.center =
				MathUtilities.calculateMidpoint(cube.getUpperWorld(), cube.getLowerWorld());
	}

	@Override
	public void paint(Map<Point3fCompare, Vector<TriggerDebugPainter>> offsetTextPoints,
			Color color, Graphics2D solutionGraphics2d, Matrix4f matrix4f) {
		drawPoint(center, offsetTextPoints, solutionGraphics2d, matrix4f, color);
		Ice2DUtilities.drawBoundingCube(solutionGraphics2d, matrix4f, cube, color, 3);
	}

	@Override
	public void populateTextOffsetMap(
			Map<Point3fCompare, Vector<TriggerDebugPainter>> offsetTextPoints) {
		addOffsetTextPoint(offsetTextPoints, center);
	}
}
