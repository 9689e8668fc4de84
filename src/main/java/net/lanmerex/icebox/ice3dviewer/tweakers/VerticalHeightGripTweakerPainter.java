/*
 * Paints grips for vertical height: a 12-unit box, a darker colour while dragging, no 2D box
 * preview, and grip end points placed straight above and below the grip position.
 */
package net.lanmerex.icebox.ice3dviewer.tweakers;

import com.dalmedex.icebox.icecore.tweaker.Grip;

import java.awt.Color;
import java.awt.Graphics2D;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

public class VerticalHeightGripTweakerPainter extends DefaultGripTweakerPainter {

	private static final float BOX_SIZE = 12;

	@Override
	public float getBoxSize() {
		return BOX_SIZE;
	}

	@Override
	public Color getGripDragColor(Color gripColor) {
		return gripColor.darker();
	}

	@Override
	public void drawBoxPreview2D(Matrix4f objectToWorld, Graphics2D g2D, Grip grip, float zoomFactor, GripTweakerToolSet.DraggingState draggingState,
			Point3f startPointG, Point3f endPointG) {
		// Nothing to see here.
	}

	@Override
	public Vector3f calculateGripPoints(Grip grip, Point3f startPointG, Point3f endPointG) {
		Vector3f directionV = new Vector3f(grip.getDir());
		float gripLineLength = grip.getGripLineLength();
		startPointG.set(grip.getPos());
		directionV.normalize();
		// The end points split the grip line evenly about the grip position along y, whatever the
		// grip's direction. A length of 10 at y = 0 gives start y 5 and end y -5.
		startPointG.y += gripLineLength / 2F;
		endPointG.set(grip.getPos());
		endPointG.y -= gripLineLength / 2F;
		return directionV;
	}

}
