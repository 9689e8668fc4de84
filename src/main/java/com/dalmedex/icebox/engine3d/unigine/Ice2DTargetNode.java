/*
 * Paints a compass-like target on a Graphics2D and supports picking it. paint first paints the
 * children, then builds an affine transform from the node's matrices. It then draws an outer
 * circle, several rings of radial ticks, a small inner circle and N/S/E/W letters, and finally
 * restores the Graphics2D state it changed. paint also stores the node's world position in center,
 * which pick later compares against, so picking uses the position from the most recent paint.
 */
package com.dalmedex.icebox.engine3d.unigine;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DPaintableNode;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Ray;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

/**
 * 2D node painting a compass-like target with tick marks and N/S/E/W labels
 * 
 */
public class Ice2DTargetNode extends Ice2DPaintableNode {
	
	/**
	 * Holds the world-space position from the last paint; until the first paint it is the origin.
	 */
	private Point3f center = new Point3f();
	
	/**
	 * Outer ring radius in local drawing units, also used as the pick distance.
	 */
	private static final float RADIUS = 12;
	private static final float SMALL_RADIUS = 2;
	
	public Ice2DTargetNode(String connectorProtocol, TransformableEntity entity, Matrix4f pseudoMove) {
		super(connectorProtocol, entity, pseudoMove);
	}

	@Override
	public void paint(Graphics2D g2, Transform3D currentTransform3D, Matrix4f parentPseudoMove, byte cameraType) {

		// Children are painted first so the target is drawn over them.
		paintChildren(g2, currentTransform3D, parentPseudoMove, cameraType);

		// The product is current × parentPseudoMove × pseudoTranslate × worldSpace × pseudoRotate;
		// matrix multiplication is not commutative, so this order matters.
		currentTransform3D.get(paintMatrix);
		paintMatrix.mul(parentPseudoMove);
		paintMatrix.mul(pseudoTranslateMatrix);
		paintMatrix.mul(worldSpaceMatrix);
		paintMatrix.mul(pseudoRotateMatrix);
		
		MathUtilities.setAffineTransform(transform, paintMatrix);

		Color oldColor = g2.getColor();
		AffineTransform oldTransform = g2.getTransform();
		Stroke oldStroke = g2.getStroke();
		Font defaultFont = g2.getFont();
		
		// Using drawTicks's span of radius±breite: outer cardinal ticks run from 10 to 14,
		// diagonals from 10.5 to 13.5 and the 10-degree ticks from 11 to 13. cRad runs from -1.5
		// to 8.5, so its segments cross the centre, and iRad runs from -1 to 3.
		Shape mosRad = drawTicks(90, 0, 2d, RADIUS);
		Shape motRad = drawTicks(90, 45, 1.5d, RADIUS);
		Shape lesRad = drawTicks(10, 0, 1d, RADIUS);
		Shape cRad = drawTicks(90, 0, 5d, 3.5d);
		Shape iRad = drawTicks(90, 0, 2d, 1d);
		
		Ellipse2D.Float co = new Ellipse2D.Float(-1*RADIUS, -1*RADIUS, 2*RADIUS, 2*RADIUS);
		
		// Taken from the translation column of worldSpaceMatrix.
		center.set(worldSpaceMatrix.m03, worldSpaceMatrix.m13, worldSpaceMatrix.m23);
		
		Ellipse2D.Float coSmall = new Ellipse2D.Float(-1*SMALL_RADIUS, -1*SMALL_RADIUS, 2*SMALL_RADIUS, 2*SMALL_RADIUS);
		
		double lineWidth = 1.0;
		
		g2.setStroke(new BasicStroke((float) lineWidth));
		// Applied after oldTransform was saved, so it can be restored at the end.
		g2.transform(transform);

		if (entity.isSelected()) {
			g2.setColor(Color.RED);
		} else {
			g2.setColor(Color.GRAY);
		}
		g2.setStroke(new BasicStroke((float) lineWidth));
		g2.draw(co);
		g2.setColor(Color.DARK_GRAY);
		// Stroke widths scale lineWidth: 0.1 for the 10-degree ticks, 0.2 for diagonals and the
		// inner parts, 0.5 for the cardinal ticks and crosshair.
		g2.setStroke(new BasicStroke((float) (lineWidth * 0.1)));
		g2.draw(lesRad);
		g2.setStroke(new BasicStroke((float) (lineWidth * 0.2)));
		g2.draw(motRad);
		g2.setStroke(new BasicStroke((float) (lineWidth * 0.5)));
		g2.draw(mosRad);
		g2.draw(cRad);
		g2.setColor(Color.LIGHT_GRAY);
		g2.setStroke(new BasicStroke((float) (lineWidth * 0.2)));
		g2.draw(iRad);
		g2.draw(coSmall);
		
		//flip y-axis so that strings drawn are not upside down
		g2.scale(1, -1);
		
		// Size 3 is in the transformed units, in proportion to RADIUS 12.
		g2.setFont(new Font("Tahoma", Font.PLAIN, 3));
		
		
		if (entity.isSelected()) {
			g2.setColor(Color.RED);
		} else {
			g2.setColor(Color.BLACK);
		}
		int height = g2.getFontMetrics().getHeight();
		// Letters sit at 14 units, past the outer circle; with y flipped, N at -14 and S at +14
		// land on opposite sides, and the height offsets move each baseline so the glyph stays
		// outside that mark.
		g2.drawString("N", -1 * g2.getFontMetrics().stringWidth("N") / 2, -14 - height/4);
		g2.drawString("S", -1 * g2.getFontMetrics().stringWidth("S") / 2, 14 + height*3/4);
		int sizeTEST = g2.getFontMetrics().stringWidth("E");
		// E starts at x=14, while W is shifted left by its own width so it ends at -14.
		g2.drawString("E", 14, height/4);
		g2.drawString("W", -14 - g2.getFontMetrics().stringWidth("W"), height/4);
		
		// Restores every attribute saved above so later painting is unaffected.
		g2.setTransform(oldTransform);
		g2.setStroke(oldStroke);
		g2.setColor(oldColor);
		g2.setFont(defaultFont);
	}
	
	/**
	 * Builds one radial segment per gradzahl-degree step over a full turn, starting at abzug, each
	 * from radius-breite to radius+breite. For example (90, 45, 1.5, 12) gives four segments at
	 * 45, 135, 225 and 315 degrees, each spanning 10.5 to 13.5. gradzahl must be positive for the
	 * loop to end.
	 */
	private Shape drawTicks(int gradzahl, int abzug, double breite, double radius) {
		GeneralPath gp = new GeneralPath();
		
		double x = radius - breite;
		double y = radius + breite;
						
		for (int a = abzug; a < 360+abzug; a+= gradzahl) {
			double rads = Math.toRadians(a);
			gp.moveTo(Math.cos(rads) * x, Math.sin(rads) * x);
			gp.lineTo(Math.cos(rads) * y, Math.sin(rads) * y);
		}
		
		return gp;	
	}
	
	@Override
	public Selectable pick(Ray pickRay, Point3f closestPoint) {
		Selectable intersectedEntity = null;
		
		// A hit needs the node to be selectable, visible and pseudo-moveable. Only the ray's base
		// point is tested, against center within RADIUS; the direction is ignored.
		if (isSelectable() && isVisible() && isPseudoMoveable()) {
			if (pickRay.getBasePoint().distance(center) <= RADIUS) {
				intersectedEntity = this.entity;
			}
		}
		return intersectedEntity;
	}
}
