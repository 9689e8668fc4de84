/*
 * Paints the shapes of a DWGObject in the 2D view and, when its entity is selected and the output
 * is not plot graphics, outlines its bounds in red. calcBounds sets the bounds rectangle from the
 * drawing's size, and calcWorldShape maps it into worldBoundingShape. paint builds its own view
 * transform, draws every shape under it and restores the graphics state.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;

import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.utils.DWGObject;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icebox.converter.DWGShape;

public class Ice2DDWGNode extends Ice2DPaintableNode
{
	private DWGObject dwg;

	public Ice2DDWGNode(String name, TransformableEntity entity, Matrix4f parentSpaceMatrix, DWGObject dwgObject)
	{
		super(name, entity, parentSpaceMatrix);
		this.dwg = dwgObject;
		calcBounds();
	}

	@Override
	protected void paint(Graphics2D g, Transform3D transform3d, Matrix4f matrix4f, byte i)
	{
		super.paint(g, transform3d, matrix4f, i);

		// The product is view, then workplane, world, pseudo-translation and pseudo-rotation, and
		// the rightmost factor acts on the shapes first.
		transform3d.get(this.paintMatrix);
		this.paintMatrix.mul(matrix4f);
		this.paintMatrix.mul(this.worldSpaceMatrix);
		this.paintMatrix.mul(this.pseudoTranslateMatrix);
		this.paintMatrix.mul(this.pseudoRotateMatrix);
		MathUtilities.setAffineTransform(this.transform, this.paintMatrix);

		Color storedColor = g.getColor();
		Font storedFont = g.getFont();
		Composite composite = g.getComposite();

		AffineTransform tempTransform = (AffineTransform) g.getTransform().clone();
		g.transform(this.transform);
		for (DWGShape shape : this.dwg.getShapes())
		{
			shape.drawShape(g);
		}

		// paint bounds
		if (this.entity.isSelected() && this.bounds != null && !IceOutputModel.isPlotGraphics(g))
		{
			g.setColor(Color.red);
			// The bounds are drawn in the same transformed frame as the shapes.
			g.draw(this.bounds);
		}

		g.setFont(storedFont);
		g.setColor(storedColor);
		g.setTransform(tempTransform);
		g.setComposite(composite);
	}

	@Override
	protected void calcBounds()
	{
		// Without a drawing, the bounds and world shape stay unchanged.
		if (this.dwg == null)
			return;
		this.bounds.x = 0;
		// The rectangle spans y from -height up to 0; a 40 by 25 drawing gives (0, -25, 40, 25),
		// with sizes truncated to int.
		this.bounds.y = -1 * (int) this.dwg.getHeight();
		this.bounds.height = (int) this.dwg.getHeight();
		this.bounds.width = (int) this.dwg.getWidth();
		calcWorldShape(null);
	}

	@Override
	protected void calcWorldShape(Matrix4f matrix4f)
	{
		// Reset to identity so repeated calls do not stack matrices; with a null argument the
		// shape is the bounds under worldSpaceMatrix alone.
		this.worldShapeMatrix.setIdentity();
		if (matrix4f != null)
			this.worldShapeMatrix.mul(matrix4f);
		this.worldShapeMatrix.mul(this.worldSpaceMatrix);
		MathUtilities.setAffineTransform(this.worldShapeTransform, worldShapeMatrix);
		this.worldBoundingShape = MathUtilities.getTransformedShape(this.worldShapeTransform, this.bounds);
	}
}
