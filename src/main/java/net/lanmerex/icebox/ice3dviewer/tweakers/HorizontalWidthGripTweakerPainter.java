/*
 * Paints a grip as a horizontal width handle: a line of the grip's length centred on its position
 * along x, a darker colour while dragging, a 12-unit box and no 2D box preview.
 */
package net.lanmerex.icebox.ice3dviewer.tweakers;

import com.dalmedex.icebox.icecore.tweaker.Grip;

import java.awt.Color;
import java.awt.Graphics2D;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

public class HorizontalWidthGripTweakerPainter extends DefaultGripTweakerPainter {
	private static final float	BOX_SIZE	= 12f;

	@Override
	public Color getGripDragColor(Color color) {
		return color.darker();
	}
	
	@Override
	public Vector3f calculateGripPoints(Grip grip, Point3f pos, Point3f endPt) {
		// Only the returned direction depends on the grip's direction; the points are always laid
		// out along x. For example, pos.x 10 and length 4 give x from 8 to 12.
		Vector3f dirVect = new Vector3f(grip.getDir());
		float simpleLineLength = grip.getGripLineLength();
		
		pos.set(grip.getPos());
		pos.x = grip.getPos().x - (simpleLineLength / 2f);
		dirVect.normalize();
		endPt.set(pos);
		endPt.x = endPt.x + simpleLineLength;
		return dirVect;
	}
	
	@Override
	public void drawBoxPreview2D(Matrix4f matrix4f, Graphics2D g2d,
			Grip draggingGrip, float dragDist, GripTweakerToolSet.DraggingState draggingState, Point3f min, Point3f max) {
		//Nothing to do here.
	}

	@Override
	public float getBoxSize() {
		return BOX_SIZE;
	}
}
