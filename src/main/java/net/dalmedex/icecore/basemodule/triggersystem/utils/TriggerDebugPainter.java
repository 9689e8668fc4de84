/*
 * Base for debug painters that label trigger positions on a 2D canvas. Callers first hand a shared
 * map to populateTextOffsetMap on every painter, which appends each painter to a list keyed by
 * point. paint then reads that map, and drawPoint shifts each label by the painter's place in that
 * list, so labels at one point do not stack exactly.
 */
package net.dalmedex.icecore.basemodule.triggersystem.utils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Map;
import java.util.Vector;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Point3fCompare;

public abstract class TriggerDebugPainter {

	private String triggerID;

	private Float rotation;

	public TriggerDebugPainter(String triggerID, Float rotation) {
		this.triggerID = triggerID;
		this.rotation = rotation;
	}

	public abstract void populateTextOffsetMap(Map<Point3fCompare, Vector<TriggerDebugPainter>> offsetTextPoints);

	public abstract void paint(Map<Point3fCompare, Vector<TriggerDebugPainter>> offsetTextPoints, Color color, Graphics2D solutionGraphics2d, Matrix4f matrix4f);

	protected void drawPoint(Point3f point, Map<Point3fCompare, Vector<TriggerDebugPainter>> offsetTextPoints, Graphics2D solutionGraphics2d, Matrix4f matrix4f, Color drawColor) {
		// Index in the list for this point: the first painter gets 0 and the second gets 1, so the
		// second label moves by 1 in x and y. If the point was never registered, get returns null
		// and this throws.
		float offsetAddition = offsetTextPoints.get(new Point3fCompare(point)).indexOf(this);

		// Shown as NULL in the label when no rotation is set, and in that case the arrow below is
		// skipped as well.
		String rotationString = "NULL";
		if(rotation != null){
			rotationString = MathUtilities.convertRadiansIntoDegrees(rotation)+"";
		}

		// Draw the reference points
		Ice2DUtilities.drawString(solutionGraphics2d, matrix4f, triggerID+" "+point+" Rot:" + rotationString, point.x + offsetAddition, point.y + offsetAddition, point.z, drawColor);
		if(rotation != null){
			Ice2DUtilities.drawArrow(solutionGraphics2d, matrix4f, point, rotation, 1.0F, drawColor);
		}
		Ice2DUtilities.drawSquare(solutionGraphics2d, matrix4f, point, 0.125F, drawColor);
	}

	protected void addOffsetTextPoint(Map<Point3fCompare, Vector<TriggerDebugPainter>> textOffsetsMap, Point3f point){
		Vector<TriggerDebugPainter> offsetPainter = textOffsetsMap.get(new Point3fCompare(point));
		if(offsetPainter == null){
			offsetPainter = new Vector<TriggerDebugPainter>();
			textOffsetsMap.put(new Point3fCompare(point), offsetPainter);
		}
		offsetPainter.add(this);
	}
}
