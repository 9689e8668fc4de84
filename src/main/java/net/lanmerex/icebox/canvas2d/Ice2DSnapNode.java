/*
 * Marks a snap point on an entity in the 2D canvas as a small green disc with a black rim. paint
 * places it through getTransform, which chains the view, local, world and entity plan matrices,
 * then draws and puts back the Graphics2D transform and stroke it changed.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;

public class Ice2DSnapNode extends Ice2DPaintableNode{
	/**
	 * Only x and y are used, and the disc is drawn at the negated point, so (5, 3) puts its centre
	 * at (-5, -3) in the space getTransform yields.
	 */
	private Point3f snapPoint;
	/**
	 * Constructor for Ice2DSnapNode.
	 * @param name String
	 * @param entity TransformableEntity
	 * @param snapPoint Point3f
	 */
	public Ice2DSnapNode(String name, TransformableEntity entity, Point3f snapPoint){
		// The entity's own world-space matrix becomes this node's world matrix.
		super(name, entity, entity.getEntWorldSpaceMatrix());
		this.snapPoint = snapPoint;
	}

	/**
	 * @see net.lanmerex.icebox.canvas2d.Ice2DPaintableNode#paint(Graphics2D, Transform3D, Matrix4f, byte)
	 */
	@Override
	protected void paint(Graphics2D graphics2D, Transform3D localToVworld, Matrix4f localWTransformMatrix, byte plotOptions){
		AffineTransform renderTransform = graphics2D.getTransform();
		Stroke oldStroke = graphics2D.getStroke();
		
		graphics2D.transform(getTransform(localToVworld, localWTransformMatrix));
		graphics2D.translate(-snapPoint.x, -snapPoint.y);
		graphics2D.setStroke(new BasicStroke(0.3f));
		graphics2D.setColor(Color.green);
		graphics2D.fillOval(-1,-1,2,2);
		graphics2D.setColor(Color.black);
		graphics2D.drawOval(-1,-1,2,2);
		graphics2D.setStroke(oldStroke);
		graphics2D.setTransform(renderTransform);
	}

	public AffineTransform getTransform(Transform3D localToVworld, Matrix4f localWTransformMatrix){
		AffineTransform transformCopy = new AffineTransform();
		Matrix4f localPaintMatrix = new Matrix4f();
		localPaintMatrix.setIdentity();
		localToVworld.get(localPaintMatrix);
		if(localWTransformMatrix != null)
			localPaintMatrix.mul(localWTransformMatrix);
		// Each mul right-multiplies, so pseudoRotateMatrix acts on points first and localToVworld
		// last; a null local matrix is left out of the chain.
		localPaintMatrix.mul(pseudoTranslateMatrix);
		localPaintMatrix.mul(worldSpaceMatrix);
		localPaintMatrix.mul(entity.getEntitySVGPlanTransformMatrix());
		localPaintMatrix.mul(pseudoRotateMatrix);
		MathUtilities.setAffineTransform(transformCopy, localPaintMatrix);
		return transformCopy;
	}
}
