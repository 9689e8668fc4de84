/*
 * Paints a debug overlay for an entity's named points: a red, green and blue cross-hair at the
 * local origin and at each point, each labelled in blue. paint multiplies the incoming local
 * transform, the plot matrix and the entity's world matrix into paintMatrix. drawCrossHair and
 * drawString then push each local point through that matrix to get device coordinates. The node
 * starts hidden and paints nothing until made visible.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.HashMap;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;

public class Ice2DNamedPointNode extends Ice2DPaintableNode {
	private HashMap namedPoints;
	private static final double DIV_BY_NEAR_ZERO_CONSTANT = 10.0;

	public Ice2DNamedPointNode(String layerId, TransformableEntity entity, Matrix4f worldSpaceMatrix) {
		super(layerId, entity, worldSpaceMatrix);
		// Values are cast to Point3f in paint, so every value in this map must be a Point3f.
		namedPoints = entity.getNamedPointsHashMap();
		this.worldSpaceMatrix = entity.getEntWorldSpaceMatrix();
		visible = false;	// this is an opt in feature
	}

	public void paint(Graphics2D g, Transform3D localXfrmIn, Matrix4f plotMD2PMatrix, byte lod) {
		if (visible) {
			Color origColor = null;
			Stroke origStroke = null;
			Composite origComposite = null;

			localXfrmIn.get(paintMatrix);
			// Matrix4f.mul right-multiplies, so the result is local * plot * world and a local
			// point is taken to world space first.
			paintMatrix.mul(plotMD2PMatrix);
			paintMatrix.mul(worldSpaceMatrix);
			MathUtilities.setAffineTransform(transform, paintMatrix);

			origColor = g.getColor();
			origStroke = g.getStroke();
			origComposite = g.getComposite();

			drawCrossHair(g, paintMatrix, 0, 0, 0);
			// The label offset is not random but cycles: 1, 2, ... 7 for the first seven points,
			// back to 0 on the eighth, then 1 again, so neighbouring labels are staggered by up to
			// 7 local units.
			float randomOffset = 0;
			drawString(g, paintMatrix, "Local Origin", 0.1f + randomOffset, 0.1f + randomOffset, 0.1f);
			for (Object pointName: namedPoints.keySet()) {
				Point3f point = (Point3f) namedPoints.get(pointName);
				randomOffset += 1;
				if(randomOffset > 7){
					randomOffset = 0;
				}
				drawCrossHair(g, paintMatrix, point.x, point.y, point.z);
				drawString(g, paintMatrix, pointName + " " + point, point.x + randomOffset, point.y + randomOffset, point.z);
			}
		}
	}

	private float randomOffset(){
		return (float) Math.random()*3;
	}

	public void drawString(Graphics2D g, Matrix4f xfrm, String string, float x, float y, float z) {
		Color origColor = g.getColor();
		g.setColor(Color.blue);
		double scaleX = transform.getScaleX();
		double scaleY = transform.getScaleY();
		Font origFont = g.getFont();
		g.setFont(new Font("Arial", Font.PLAIN, 12));
		Point3f localPoint = new Point3f(x, y, z);
		// Transforming through the full matrix includes its translation, giving the device point
		// used as the label baseline.
		xfrm.transform(localPoint);
		g.drawString(string + "", localPoint.x, localPoint.y);
		g.setFont(origFont);
		g.setColor(origColor);

	}

	public void drawCrossHair(Graphics2D g, Matrix4f xfrm, float x, float y, float z) {
		Color origColor = g.getColor();
		float length = 2;
		// Each axis line runs from 2 local units past the point back to 0.5 units before it (1.5 /
		// 3), so the positive arm is four times longer than the negative one.
		float offset = 1.5f / 3;
		Point3f wX = new Point3f(x + length, y, z);
		Point3f oX = new Point3f(x - offset, y, z);
		Point3f wY = new Point3f(x, y + length, z);
		Point3f oY = new Point3f(x, y - offset, z);
		Point3f wZ = new Point3f(x, y, z + length);
		Point3f oZ = new Point3f(x, y, z - offset);
		xfrm.transform(wX);
		xfrm.transform(oX);
		xfrm.transform(wY);
		xfrm.transform(oY);
		xfrm.transform(wZ);
		xfrm.transform(oZ);

		g.setColor(Color.RED);
		// Endpoints are truncated to whole pixels by the int casts.
		g.drawLine((int) wX.x, (int) wX.y, (int) oX.x, (int) oX.y);
		g.setColor(Color.GREEN);
		g.drawLine((int) wY.x, (int) wY.y, (int) oY.x, (int) oY.y);
		g.setColor(Color.BLUE);
		g.drawLine((int) wZ.x, (int) wZ.y, (int) oZ.x, (int) oZ.y);

		g.setColor(origColor);
	}

	public String toString() {
		return "Named Point Node... " + super.toString();
	}
}
