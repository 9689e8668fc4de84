/*
 * Paints labelled markers for a caller-supplied collection of named-point formatters on the
 * entity: each visible point gets a small square and a label in its formatter's color. paint
 * builds paintMatrix as local * plot * world and hands it to Ice2DUtilities through
 * drawNamedPoint. The node is visible from construction.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Collection;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;

public class Ice2DNamedPointNode2 extends Ice2DPaintableNode {
	private Collection<? extends NamedPointFormatter> namedPoints;

	public Ice2DNamedPointNode2(String layerId, TransformableEntity entity,
			Matrix4f worldSpaceMatrix, Collection<? extends NamedPointFormatter> namedPoints) {
		super(layerId, entity, worldSpaceMatrix);
		this.namedPoints = namedPoints;
		this.worldSpaceMatrix = entity.getEntWorldSpaceMatrix();
		visible = true;
	}

	public void paint(Graphics2D g, Transform3D localXfrmIn, Matrix4f plotMD2PMatrix, byte lod) {
		if (visible) {
			localXfrmIn.get(paintMatrix);
			paintMatrix.mul(plotMD2PMatrix);
			paintMatrix.mul(worldSpaceMatrix);
			MathUtilities.setAffineTransform(transform, paintMatrix);
			float offset = 0;
			for (NamedPointFormatter pointFormatter : namedPoints) {
				// The stagger offset advances for every formatter that asks for it, visible or
				// not, cycling 1 to 7 then back to 0, so hiding a point does not shift the other
				// labels.
				if(pointFormatter.drawOffset()){
					offset += 1;
					if (offset > 7){
						offset = 0;
					}
				}
				if(pointFormatter.isVisible()){
					drawNamedPoint(g, offset, pointFormatter);
				}
			}
		}
	}

	private void drawNamedPoint(Graphics2D g, float offset,  NamedPointFormatter pointFormatter) {
		Point3f point = pointFormatter.getLocalPoint();
		// A point that is missing is logged by name and skipped rather than painted.
		if(point==null){
			logger.warn("Named point is null: " + pointFormatter.getName());
		}else{
			Color color = pointFormatter.getColor();
			Ice2DUtilities.drawSquare(g, paintMatrix, point, 0.25f, color);
			String drawString = pointFormatter.getName();
			if(!pointFormatter.showNameOnly()){
				drawString += " " + point;
			}
			Ice2DUtilities.drawString(g, paintMatrix, drawString , point.x + offset, point.y + offset, point.z, color);
		}
	}

	public String toString() {
		return "Named Point Node 2... " + super.toString();
	}
}
