/*
 * Draws the outline of a fixed Shape over a Paintable while that paintable is selected, skipping
 * plot graphics. The shape is mapped by the stack matrix, pseudo translation, world-space
 * transform, pseudo rotation and manipulation matrix. There is no pixel scaling, so the shape is
 * given in the paintable's own units. With a stroke the outline is drawn solid in the node's
 * color; without one it goes through the inherited moving-dash painter, and an optional alpha
 * composite dims either.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;

public class Ice2DLightSelectionNode extends Ice2DLightNode
{
	private static final long serialVersionUID = 2267671152505455619L;

	public static final BasicStroke DEFAULT_SELECTION_STROKE = new BasicStroke(2);

	private Shape shape;
	private Stroke stroke;
	private Color color;
	private Composite opacity;

	public Ice2DLightSelectionNode(String name, Paintable paintable, Shape shape)
	{
		this(name, paintable, shape, null);
	}

	public Ice2DLightSelectionNode(String name, Paintable paintable, Shape shape, Stroke stroke)
	{
		super(paintable, name);
		// Fails early because paint and getSelectionShape transform the shape without null checks.
		if (shape == null) { throw new NullPointerException("Cannot paint null Shape"); }
		this.shape = shape;
		this.stroke = stroke;
		this.color = Color.red;
	}

	@Override
	protected void paint(Graphics2D g, Transform3D m, Matrix4f mStack, byte visibility)
	{
		if (!isVisible()) return;
		super.paint(g, m, mStack, visibility);
		// Returns before taking the lock, so unselected nodes cost no matrix work.
		if (!paintable.isSelected() || IceOutputModel.isPlotGraphics(g)) return;
		try
		{
			PAINT_LOCK.lock();
			m.get(PAINT_MATRIX);
			calculatePaintMatrix(mStack);
			Shape bounds = getSelectionShape();
			Rectangle rect = bounds.getBounds();
			// Outlines whose bounding box is 4 pixels or less on its shorter side are skipped, for
			// example one of 30 by 4.
			if (Math.min(rect.width, rect.height) <= 4
					|| !bounds.intersects(g.getClipBounds(CLIP_RECTANGLE))) { return; }
			paintShape(g, bounds);
		}
		finally
		{
			PAINT_LOCK.unlock();
		}
	}

	private final void paintShape(Graphics2D g, Shape shape)
	{
		// Composite and stroke are restored afterwards; the color set on g is not.
		Composite c = g.getComposite();
		if (opacity != null)
		{
			g.setComposite(opacity);
		}
		Stroke s = g.getStroke();
		if (stroke != null)
		{
			g.setStroke(stroke);
			g.setColor(color);
			g.draw(shape);
		}
		else
		{
			paintMovingDashShape(g, shape, null, color);
		}
		g.setStroke(s);
		g.setComposite(c);
	}

	@Override
	public void calculatePaintMatrix(Matrix4f mStack)
	{
		// Base matrix
		PAINT_MATRIX.mul(mStack);

		// Handle special matrix changes
		Vector3f pseudoTranslate = getPseudoTranslate();
		if (pseudoTranslate != null)
		{
			WORK_MATRIX.setIdentity();
			WORK_MATRIX.setTranslation(pseudoTranslate);
			PAINT_MATRIX.mul(WORK_MATRIX);
		}
		PAINT_MATRIX.mul(paintable.getTransformMatrix(Paintable.PaintingTransform.worldSpace));
		
		Vector3f pseudoRotate = getPseudoRotate();
		if (pseudoRotate != null)
		{
			WORK_MATRIX.setIdentity();
			WORK_MATRIX.rotX(pseudoRotate.x);
			PAINT_MATRIX.mul(WORK_MATRIX);
			WORK_MATRIX.rotY(pseudoRotate.y);
			PAINT_MATRIX.mul(WORK_MATRIX);
			WORK_MATRIX.rotZ(pseudoRotate.z);
			PAINT_MATRIX.mul(WORK_MATRIX);
		}

		// Same chain as the image node, but without the pixel scale step.
		if (hasManipulationMatrix()) PAINT_MATRIX.mul(getManiuplationMatrix());
	}

	@Override
	public Shape getSelectionShape()
	{
		MathUtilities.setAffineTransform(TRANSFORM, PAINT_MATRIX);
		return MathUtilities.getTransformedShape(TRANSFORM, shape, WORK_SHAPE);
	}

	public Shape getShape()
	{
		return shape;
	}

	public void setShape(Shape shape)
	{
		this.shape = shape;
	}

	public Stroke getStroke()
	{
		return stroke;
	}

	public void setStroke(Stroke stroke)
	{
		this.stroke = stroke;
	}

	public Color getColor()
	{
		return color;
	}

	public void setColor(Color color)
	{
		this.color = color;
	}

	/**
	 * Builds a SRC_OVER composite; AlphaComposite throws IllegalArgumentException for values
	 * outside 0 to 1.
	 */
	public void setOpacity(float value)
	{
		opacity = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, value);
	}
}
